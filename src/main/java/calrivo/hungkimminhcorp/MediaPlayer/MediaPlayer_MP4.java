/*
 * Plays a page's video in a VideoView, or shows its full-size image through Glide when the page
 * has no video URL, and hands playback to Media_Player_Service_HubApp when the screen is left
 * while the video plays. onCreate reads the PageModel and an optional BookModel from the launching
 * intent, wires the back, text and full-screen buttons, and registers a receiver for comment-count
 * updates; onResume then starts the video or loads the image. onPause and onPrepared coordinate
 * with the service through the MEDIA_URL preference and the static Cache.playNotifycation flag: a
 * non-empty MEDIA_URL means the service holds a position this screen can resume from. isFinish
 * marks deliberate exits so onPause does not restart the service.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.comments.CommentUtils;

public class MediaPlayer_MP4 extends AppCompatActivity {
    /**
     * Read once in onCreate; when null, the buttons are left unwired and onResume returns without
     * loading anything.
     */
    PageModel pageModel;

    ImageView imageView;
    /**
     * Set by the back button and back key before finish, so the onPause that follows skips the
     * service handoff.
     */
    boolean isFinish = false;

    ProgressWheel progressBarMp4;
    VideoView videoView;

    ImageView imgFullScreen, imgText;
    /**
     * Tracks which orientation was last requested from imgFullScreen, true meaning landscape.
     */
    boolean isFullScreen = false;
    private RelativeLayout.LayoutParams defaultVideoViewParams;

    private int defaultScreenOrientationMode;

    /**
     * Opens the "MyFileRef" file that NotifycationReceiver_HubApp also opens, which is how
     * MEDIA_URL is shared between them.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    private Context context = this;
    private TextView txtLike, txtComment;
    private ImageView imgLike;

    private BookModel bookModel;

    /**
     * Built from the simple class name, so the action is
     * "ACTION_CHANGE_NUMBER_COMMENT_MediaPlayer_MP4".
     */
    public static final String ACTION_CHANGE_NUMBER_COMMENT = "ACTION_CHANGE_NUMBER_COMMENT_" +
            MediaPlayer_MP4.class.getSimpleName();
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_player_mp4);

        // FLAG_FULLSCREEN hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        // Cache.ViewType is static and read by NotifycationReceiver_HubApp to pick the screen its
        // notification reopens; that receiver builds an intent only for 1, 2 and 3.
        Cache.ViewType = 4;
        imageView = (ImageView) findViewById(R.id.imgNen);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the exit first keeps the onPause that runs during finish from restarting
                // the service stopped just below.
                isFinish = true;
                Cache.playNotifycation = false;


                Intent intent = new Intent(MediaPlayer_MP4.this, Media_Player_Service_HubApp.class);
                stopService(intent);
                // Unlike the back key, this clears MEDIA_URL too and uses commit, which writes
                // synchronously before finish.
                editor = sp.edit();
                editor.putString(Cache.MEDIA_URL_YOUTUBE, "");
                editor.putString(Cache.MEDIA_URL, "");
                editor.commit();
                MediaPlayer_MP4.this.finish();
            }
        });

        imgText = (ImageView) findViewById(R.id.imgText);

        videoView = (VideoView) findViewById(R.id.videoViewPlayer);
        progressBarMp4 = (ProgressWheel) findViewById(R.id.progressBarMp4);
        TextView txtTitlePage = (TextView) findViewById(R.id.txtTitlePage);
        imgFullScreen = (ImageView) findViewById(R.id.imgFullScreen);

        // Stays hidden until onPrepared shows it, so full screen cannot be toggled before the
        // video is ready.
        imgFullScreen.setVisibility(View.GONE);
        Intent intent = getIntent();
        // A missing extra leaves pageModel null, which skips the title and every button set below.
        pageModel = (PageModel) intent.getSerializableExtra(FormatsViewPage.PAGER_MODEL);
        if (pageModel != null) {
            txtTitlePage.setText(pageModel.getPageName());
            // The text button is only wired up when the page carries HTML.
            if (!TextUtils.isEmpty(pageModel.getHTML())) {
                imgText.setVisibility(View.VISIBLE);
                imgText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds a new full-screen dialog with its own WebView; its back
                        // image dismisses it.
                        final Dialog dialog = new Dialog(MediaPlayer_MP4.this, R.style.Dialog_Fullscreen);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                        dialog.setContentView(R.layout.layout_text_page_item);
                        WebView wvText = (WebView) dialog.findViewById(R.id.wvTextPage);
                        ImageView btnBackDialog = (ImageView) dialog.findViewById(R.id.imgBack);
                        btnBackDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        setWebView(pageModel.getHTML(), wvText);
                        dialog.show();
                    }
                });


            }

            imgFullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is swapped to match the orientation just requested.
                    if (!isFullScreen) {
                        makeVideoFullScreen();
                        imgFullScreen.setImageResource(R.drawable.ic_exit_full_screen);
                        isFullScreen = true;
                    } else {
                        exitVideoFullScreen();
                        imgFullScreen.setImageResource(R.drawable.ic_full_screen);
                        isFullScreen = false;
                    }

                }
            });
        }

        txtLike = (TextView) findViewById(R.id.txtLike);
        txtComment = (TextView) findViewById(R.id.txtComment);
        imgLike = (ImageView) findViewById(R.id.imgLike);

        // Likes and comments load only when a book was passed, and the comment-count receiver also
        // updates only while bookModel is set.
        bookModel = (BookModel) getIntent().getSerializableExtra("bookModel");
        if (bookModel != null) {
            CommentUtils commentUtils = new CommentUtils(this, txtLike, txtComment, imgLike);
            commentUtils.getBookModelInfo(bookModel.getBookId());
        }

        // Registered for the activity's whole lifetime; onDestroy unregisters it.
        registerReceiver();
    }

    /**
     * Receives the page's HTML fragment, wraps it in a page whose head scales images to the view
     * width and sets the font, and loads the result as data.
     */
    private void setWebView(String stringLink, WebView wv) {

        final String page = "<html><body>" + stringLink + "</body></html>";
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps clicked links loading inside this WebView.
                return false;
            }
        });
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Text is scaled to 124 percent of its normal size.
        webSettings.setTextZoom(124);

        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        String head = "<head> " +
                "<style>img{display: inline;height: auto;max-width:   100%;}</style> " +
                "<style>body {font-family: 'Roboto';  }</style>" + "</head>";
        // With a null base URL the WebView uses about:blank as the page's base.
        wv.loadDataWithBaseURL(null, head + page, "text/html", "UTF-8", null);


    }

    /**
     * Only requests landscape orientation; the VideoView's layout parameters are left as they are.
     */
    private void makeVideoFullScreen() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    /**
     * Only requests portrait orientation, which returns the screen to its non-full-screen shape.
     */
    private void exitVideoFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }


    /**
     * The back key stops the service and clears only MEDIA_URL_YOUTUBE, leaving MEDIA_URL as it
     * is, then finishes; the event still goes to super for its default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isFinish = true;
            Cache.playNotifycation = false;
            stopService(new Intent(this, Media_Player_Service_HubApp.class));
            editor = sp.edit();
            editor.putString(Cache.MEDIA_URL_YOUTUBE, "");
            editor.apply();
            this.finish();

        }


        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (!isFinish) {

            // A playing video sets the static flag false and a paused one sets it true; the
            // notification receiver and the buffering listener read the same flag.
            if (videoView.isPlaying())
                Cache.playNotifycation = false;
            else
                Cache.playNotifycation = true;
            // Example: a video that is playing with MEDIA_URL empty starts the service at the
            // current position; a paused video, or a stored MEDIA_URL, instead stops the service
            // and clears MEDIA_URL.
            if ((TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))) && Cache.playNotifycation == false) {

                if (pageModel != null) {
                    Intent intent = new Intent(this, Media_Player_Service_HubApp.class);
                    intent.putExtra("MEDIA_URL", pageModel.getVideoUrl());
                    intent.putExtra("IS_YOUTUBE_LINK", true);
                    // getCurrentPosition gives milliseconds, which the service receives as
                    // positionPlay.
                    intent.putExtra("positionPlay", videoView.getCurrentPosition());


                    MyUtils.startService(context, intent);
                }
            } else {
                stopService(new Intent(this, Media_Player_Service_HubApp.class));
                editor = sp.edit();
                editor.putString(Cache.MEDIA_URL, "");
                editor.apply();

            }
        }
    }

    /**
     * Runs on first show and on every return, so the controller and video source are set up again
     * each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (pageModel == null) {
            return;
        }

        if (!TextUtils.isEmpty(pageModel.getVideoUrl())) {
            // The spinner shows until onPrepared hides it.
            progressBarMp4.setVisibility(View.VISIBLE);
            progressBarMp4.spin();
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // The controller is created hidden and only shown once the media is prepared.
            final MediaController mc = new MediaController(this);

            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            mc.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mc.setVisibility(View.GONE);

            Uri video = Uri.parse(pageModel.getVideoUrl());
            videoView.setMediaController(mc);
            videoView.setVideoURI(video);
            videoView.setKeepScreenOn(true);
            videoView.requestFocus();
            // VideoView holds this start until preparation finishes; the listener set next then
            // starts or seeks the player.
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {


                public void onPrepared(final MediaPlayer mp) {


                    imgFullScreen.setVisibility(View.VISIBLE);
                    progressBarMp4.setVisibility(View.GONE);

                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);


                    // Empty MEDIA_URL means there is no service session to take over, so playback
                    // begins from the start.
                    if (TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, "")))
                        mp.start();
                    else {
                        // Continue from where the background service left off
                        Media_Player_Service_HubApp.getMp().pause();

                        // The service player is paused before the seek, so the two do not play at
                        // once; the position is in milliseconds.
                        mp.seekTo(Media_Player_Service_HubApp.getMp().getCurrentPosition());
                        mp.start();


                    }
                    // Every buffering update stops the service and clears MEDIA_URL; the pause
                    // applies only while playNotifycation is true and MEDIA_URL is still set, so
                    // after the first update clears it, later updates never pause.
                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer player, int percent) {

                            if (Cache.playNotifycation == true && (!TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))))
                                mp.pause();
                            Intent intent = new Intent(MediaPlayer_MP4.this, Media_Player_Service_HubApp.class);
                            stopService(intent);
                            editor = sp.edit();
                            editor.putString(Cache.MEDIA_URL, "");
                            editor.apply();


                        }
                    });

                    progressBarMp4.setVisibility(View.GONE);
                    mc.setVisibility(View.VISIBLE);
                    // The controller stays visible for 20000 ms, 20 seconds, before hiding.
                    mc.show(20000);
                }

            });

        } else {
            // Without a video URL the full-size page image is shown instead, with Glide caching
            // both the source and the resized image on disk.
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            progressBarMp4.setVisibility(View.GONE);
            Glide.with(this)
                    .load(pageModel.getPageFullSizeUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Only senders holding the Config.PRIVATE_BROADCAST permission reach this receiver; each
     * update sets the book's comment count from COMMENT_COUNT, or 0 when that key is absent.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                String action = intent.getAction();

                if (action.equals(ACTION_CHANGE_NUMBER_COMMENT)) {
                    if (extras != null) {
                        int commentCount = extras.getInt("COMMENT_COUNT", 0);
                        if (bookModel != null) {
                            bookModel.setCommentCount(commentCount);
                            // Formats R.string.number_comments with the stored count, so the label
                            // matches bookModel.
                            txtComment.setText(context.getResources().
                                    getString(R.string.number_comments, bookModel.getCommentCount()));

                        }
                    }
                }
            }
        };

        registerReceiver(receiver, new IntentFilter(ACTION_CHANGE_NUMBER_COMMENT), Config.PRIVATE_BROADCAST, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before registration in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
