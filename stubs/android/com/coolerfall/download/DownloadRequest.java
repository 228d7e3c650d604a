// A replacement for coolerfall's HTTP download manager DownloadRequest (com.coolerfall.download): what to
// download, where to, and whom to tell.
package com.coolerfall.download;

public class DownloadRequest {
    int downloadId;
    String url;
    String destFilePath;
    DownloadCallback callback;

    public DownloadRequest setDownloadId(int downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest setDestFilePath(String destFilePath) {
        this.destFilePath = destFilePath;
        return this;
    }

    public DownloadRequest setDownloadCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }
}
