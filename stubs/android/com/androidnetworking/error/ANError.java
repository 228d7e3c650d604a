// A replacement for Fast Android Networking's ANError (com.androidnetworking.error): the HTTP status and
// body of a refused request, or the cause of a failed connection or an unreadable body (code 0).
package com.androidnetworking.error;

import org.json.JSONException;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    /** The server answered with an error status. */
    public ANError(int errorCode, String errorBody) {
        super("HTTP " + errorCode);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = "responseFromServerError";
    }

    /** No answer was had, or its body could not be read as asked. */
    public ANError(Throwable cause) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = cause instanceof JSONException ? "parseError" : "connectionError";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
