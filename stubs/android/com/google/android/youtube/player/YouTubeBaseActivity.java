// A stand-in for the YouTube Android Player API's YouTubeBaseActivity (com.google.android.youtube.player):
// the plain Activity that hosts a YouTubePlayerFragment.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
