// A stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): the analytics service is
// not rebuilt; a hit is only written to the log, under the screen name last set.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", screenName + " " + hit);
    }
}
