// A stand-in for Facebook Audience Network's InterstitialAdListener (com.facebook.ads); the interstitial
// stand-in is never displayed, so it only ever calls onError.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
