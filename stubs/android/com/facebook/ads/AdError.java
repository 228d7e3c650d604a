// A stand-in for Facebook Audience Network's AdError (com.facebook.ads): the ad service is not rebuilt,
// so every load ends in NO_FILL, reported on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    static final AdError NO_FILL = new AdError();

    private AdError() {
    }

    /** Posts a banner's or interstitial's load; on the main thread it tells the listener set by then. */
    static class Load implements Runnable {
        private final Ad ad;
        AdListener listener;

        Load(Ad ad) {
            this.ad = ad;
        }

        void start() {
            new Handler(Looper.getMainLooper()).post(this);
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onError(ad, NO_FILL);
            }
        }
    }
}
