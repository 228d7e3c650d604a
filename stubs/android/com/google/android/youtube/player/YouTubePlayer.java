// A stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player): no
// video is fetched or drawn. It keeps the video it is asked to play and where from, and reports on the
// main thread, as a player would: onLoading, onLoaded, onBuffering(true), onVideoStarted and onPlaying,
// then onVideoEnded once PLAY_MILLIS have passed. pause() stops it first (onPaused).
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

public class YouTubePlayer {
    /** How long the stand-in plays any video. */
    public static final int PLAY_MILLIS = 10000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private String videoId;
    private int startMillis;
    private boolean playing;

    YouTubePlayer() {
    }

    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    /** Why a video failed; the stand-in reports none. */
    public enum ErrorReason {
    }

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            playing = false;
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
        }
    };

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    public void loadVideo(String videoId) {
        loadVideo(videoId, 0);
    }

    public void loadVideo(final String videoId, int timeMillis) {
        main.removeCallbacksAndMessages(null);
        this.videoId = videoId;
        startMillis = timeMillis;
        playing = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(videoId);
                }
                if (playbackListener != null) {
                    playbackListener.onBuffering(true);
                }
                if (!playing) {
                    return;
                }
                if (stateListener != null) {
                    stateListener.onVideoStarted();
                }
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
                main.postDelayed(end, PLAY_MILLIS);
            }
        });
    }

    public void pause() {
        if (playing) {
            playing = false;
            main.removeCallbacks(end);
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        }
    }

    /** Stops the player for good, with nothing more reported. */
    public void release() {
        main.removeCallbacksAndMessages(null);
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The video last asked for (not in the real API: what tests and the host read). */
    public String getVideoId() {
        return videoId;
    }

    /** Where the video last asked for was to start (not in the real API). */
    public int getStartMillis() {
        return startMillis;
    }
}
