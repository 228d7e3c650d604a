// A stand-in for Facebook Audience Network's AdListener (com.facebook.ads); the ad stand-ins only ever
// call onError.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
