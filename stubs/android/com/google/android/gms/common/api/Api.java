// A stand-in for Google Play services' Api (com.google.android.gms.common.api): names a service that a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {
}
