// A stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): the banner size, which the AdView
// stand-in takes and never fills.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
