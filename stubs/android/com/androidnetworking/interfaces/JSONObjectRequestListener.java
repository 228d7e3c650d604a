// A replacement for Fast Android Networking's JSONObjectRequestListener (com.androidnetworking.interfaces):
// told, on the main thread, the body of a request read as a JSON object, or its error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
