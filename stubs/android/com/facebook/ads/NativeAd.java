// A stand-in for Facebook Audience Network's NativeAd (com.facebook.ads): the manager stand-in hands out
// none, so no ad is ever loaded and there is nothing to show.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private NativeAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
