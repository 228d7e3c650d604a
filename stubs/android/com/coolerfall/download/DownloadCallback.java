// A replacement for coolerfall's HTTP download manager DownloadCallback (com.coolerfall.download): told,
// on the main thread, how a download goes.
package com.coolerfall.download;

public interface DownloadCallback {
    void onStart(int downloadId, long contentLength);

    void onRetry(int downloadId);

    void onProgress(int downloadId, long bytesWritten, long contentLength);

    void onSuccess(int downloadId, String filePath);

    /** statusCode: the HTTP status of a refused download, 0 when no answer was had. */
    void onFailure(int downloadId, int statusCode, String errMsg);
}
