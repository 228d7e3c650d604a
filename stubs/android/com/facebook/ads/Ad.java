// A stand-in for Facebook Audience Network's Ad (com.facebook.ads): what an ad listener is told about.
package com.facebook.ads;

public interface Ad {
}
