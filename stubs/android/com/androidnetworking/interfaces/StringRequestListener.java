// A replacement for Fast Android Networking's StringRequestListener (com.androidnetworking.interfaces):
// told, on the main thread, the body of a request or its error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
