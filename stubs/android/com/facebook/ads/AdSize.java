// A stand-in for Facebook Audience Network's AdSize (com.facebook.ads): the banner size, which the AdView
// stand-in takes and never fills.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
