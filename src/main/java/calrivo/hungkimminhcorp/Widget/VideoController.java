package calrivo.hungkimminhcorp.Widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.Utils.Cache;

/**
 * Plays a video URL in a VideoView. The wheel spins until the video is prepared; the first item
 * of a list starts by itself. The controls are those given, if any.
 */
public class VideoController {
    private final Context context;
    private final VideoView videoView;
    private boolean isItemFirst;
    private int lastPosition;

    public VideoController(Context context, Activity activity, VideoView videoView, MediaController mediaController,
                           final ProgressWheel progressWheel, String videoUrl, boolean isItemFirst) {
        this.context = context;
        this.videoView = videoView;
        this.isItemFirst = isItemFirst;
        if (mediaController != null) {
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
                if (VideoController.this.isItemFirst) {
                    VideoController.this.videoView.start();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(videoUrl));
    }

    /** Where the video is, in ms; also kept to resume from. */
    public int getCurrentPosition() {
        lastPosition = videoView.getCurrentPosition();
        return lastPosition;
    }

    /**
     * False when the video takes over again on return to the screen: it goes on from where the
     * player service left it (CURRENT_DURATION) while the service played it, else from where it was.
     */
    public void setIsItemFirst(boolean isItemFirst) {
        this.isItemFirst = isItemFirst;
        if (!isItemFirst) {
            SharedPreferences sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
            int position = TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, "")) ? lastPosition : sp.getInt(Cache.CURRENT_DURATION, lastPosition);
            videoView.seekTo(position);
            videoView.start();
        }
    }
}
