// A stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads): never loaded and never
// shown; like the AdView stand-in it holds, every load reports on the main thread that no ad was had.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdView view;

    public InterstitialAd(Context context) {
        view = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        view.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        view.loadAd(request);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
