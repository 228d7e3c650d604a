// A stand-in for pwittchen's swipe library Swipe (com.github.pwittchen.swipe.library): the app holds a
// field of this type and calls nothing on it.
package com.github.pwittchen.swipe.library;

public class Swipe {
}
