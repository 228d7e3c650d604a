// A stand-in for the YouTube Android Player API's YouTubeInitializationResult
// (com.google.android.youtube.player): why a player could not start; the stand-in always starts, so
// there is none.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
