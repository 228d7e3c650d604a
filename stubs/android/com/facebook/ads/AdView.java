// A stand-in for Facebook Audience Network's AdView (com.facebook.ads): an empty banner; every load
// reports onError with NO_FILL on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final AdError.Load load = new AdError.Load(this);

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        load.listener = listener;
    }

    public void loadAd() {
        load.start();
    }

    public void destroy() {
        load.listener = null;
    }
}
