// A replacement for Fast Android Networking's ANRequest and its builder (com.androidnetworking.common):
// real HTTP through OkHttp on a background thread; the body or the error is handed to the listener on
// the main thread. A status outside 2xx, a failed connection or a body that is not the JSON asked for
// goes to onError.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

public class ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public static class Builder {
        private final String method;
        private final Request.Builder request;
        private FormEncodingBuilder form;

        public Builder(String method, String url) {
            this.method = method;
            request = new Request.Builder().url(url);
        }

        public Builder addHeaders(String name, String value) {
            request.header(name, value);
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            return this;
        }

        /** A form field of a POST body. */
        public Builder addBodyParameter(String name, String value) {
            if (form == null) {
                form = new FormEncodingBuilder();
            }
            form.add(name, value);
            return this;
        }

        /**
         * The priority is ignored in this stub, whereas Fast Android Networking uses it to order
         * its queued requests.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            RequestBody body = null;
            if (method.equals("POST")) {
                body = form != null ? form.build() : RequestBody.create(null, new byte[0]);
            }
            return new ANRequest(request.method(method, body).build());
        }
    }

    public void getAsString(final StringRequestListener listener) {
        enqueue(new Delivery() {
            @Override
            public void onResponse(String body) {
                listener.onResponse(body);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        enqueue(new Delivery() {
            @Override
            public void onResponse(String body) throws JSONException {
                listener.onResponse(new JSONObject(body));
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    private interface Delivery {
        void onResponse(String body) throws JSONException;

        void onError(ANError error);
    }

    private void enqueue(final Delivery delivery) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        delivery.onError(new ANError(e));
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final int code = response.code();
                final String body = response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code < 200 || code >= 300) {
                            delivery.onError(new ANError(code, body));
                            return;
                        }
                        try {
                            delivery.onResponse(body);
                        } catch (JSONException e) {
                            delivery.onError(new ANError(e));
                        }
                    }
                });
            }
        });
    }
}
