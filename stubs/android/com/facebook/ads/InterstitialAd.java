// A stand-in for Facebook Audience Network's InterstitialAd (com.facebook.ads): never loaded and never
// shown; every load reports onError with NO_FILL on the main thread.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final AdError.Load load = new AdError.Load(this);

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        load.listener = listener;
    }

    public void loadAd() {
        load.start();
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
        load.listener = null;
    }
}
