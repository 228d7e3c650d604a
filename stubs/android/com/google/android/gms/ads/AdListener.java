// A stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): told of an ad's load, failure
// and close; the ad stand-ins only ever report onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
