// A stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): the ad service is not
// rebuilt, so every request ends in "no fill".
package com.google.android.gms.ads;

public class AdRequest {
    static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
