// A stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the stand-in
// services are always there, so the only result is SUCCESS.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
