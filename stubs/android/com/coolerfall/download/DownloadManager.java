// A replacement for coolerfall's HTTP download manager (com.coolerfall.download): each request added is
// downloaded over OkHttp on a thread of its own into "<destination>.part", which becomes the destination
// file once whole; a failed connection is retried once. The callback is told on the main thread.
package com.coolerfall.download;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final int RETRIES = 1;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void add(final DownloadRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int attempt = 0; ; attempt++) {
                    try {
                        download(request);
                        return;
                    } catch (final IOException e) {
                        if (attempt == RETRIES) {
                            failure(request, 0, e.toString());
                            return;
                        }
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                request.callback.onRetry(request.downloadId);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void download(final DownloadRequest request) throws IOException {
        final int id = request.downloadId;
        final DownloadCallback callback = request.callback;
        Response response = CLIENT.newCall(new Request.Builder().url(request.url).build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            failure(request, response.code(), response.message());
            return;
        }
        final long length = response.body().contentLength();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(id, length);
            }
        });
        final File destination = new File(request.destFilePath);
        File part = new File(request.destFilePath + ".part");
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[64 * 1024];
            long written = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                written += n;
                final long bytesWritten = written;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(id, bytesWritten, length);
                    }
                });
            }
        } finally {
            out.close();
            in.close();
        }
        if (!part.renameTo(destination)) {
            throw new IOException("cannot move " + part + " to " + destination);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(id, destination.getPath());
            }
        });
    }

    private void failure(final DownloadRequest request, final int statusCode, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                request.callback.onFailure(request.downloadId, statusCode, message);
            }
        });
    }
}
