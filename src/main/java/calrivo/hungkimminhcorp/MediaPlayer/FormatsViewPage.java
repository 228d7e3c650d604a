/*
 * Shows one page, passed in the launching intent, full screen and links it to a background audio
 * service. onCreate reads the page and picks a layout by its type: either an image with optional
 * pop-up HTML text, or HTML text shown inline. When the page has an audio URL and no player exists
 * yet, onCreate also starts the service. The service's progress, ready and completion broadcasts
 * reach the receiver built in registerReceiver, which updates the footer and play button. The
 * buttons and seek bar send broadcasts back to the service, and shared preferences record the
 * play-button state under Cache.CLICK_PLAY.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class FormatsViewPage extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Page read from the PAGER_MODEL intent extra; when it is null, onCreate skips all page setup
     * and the layout keeps its defaults.
     */
    PageModel pageModel;
    SubsamplingScaleImageView imgMedia;
    WebView webViewText;
    ImageView imgBack, imgText;
    TextView txtTitlePage;
    ImageView btnPlay, btnForward, btnBackward;

    RelativeLayout relaBack, relaContenMediaItem, relaFooter, relaFooter1;
    //Song Progress Bar
    TextView songTotalDurationLabel, songCurrentDurationLabel;
    SeekBar songProgressBar;
    ProgressWheel pwFooter;
    Handler handler;

    /**
     * Base action names; registerReceiver appends the package name before building its filters, so
     * only broadcasts using the suffixed names reach this screen.
     */
    public static String ACTION_UPDATE_UI = "ACTION_UPDATE_UI";
    public static String ACTION_PREPARED = "ACTION_PREPARED";
    public static String ACTION_COMPLETE_AUDIO = "ACTION_COMPLETE_AUDIO";
    public static String ACTION_NOTIFY_RECEIVER="ACTION_NOTIFY_RECEIVER";
    private BroadcastReceiver receiver;
    /**
     * Intent extra key under which the launching code must put a Serializable PageModel.
     */
    public static String PAGER_MODEL = "PAGER_MODEL";

    /**
     * Preferences file "MyFileRef": supplies the stored image width and height at start-up and
     * receives the CLICK_PLAY flag from the receiver.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Stored image size; each stays 0 when the preference was never written, and width sets the
     * Glide target width in setImage.
     */
    int width = 0;
    int height = 0;
    String packageName = "";
    /**
     * CSS placed before each HTML page by setWebView, so images shrink to the WebView width while
     * keeping their aspect ratio.
     */
    String head="<head> <style>img{display: inline;height: auto;max-width:   100%;}</style> <style>body {font-family: 'Roboto';  }</style></head>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_media_player_item);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);



        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        // Must be set before registerReceiver runs, because the action names are suffixed with it.
        packageName = getApplicationContext().getPackageName();

        width = sp.getInt(Cache.WIDTH_HINH, 0);
        height = sp.getInt(Cache.HEIGHT_HINH, 0);

        handler = new Handler();
        // Registered before the views below are looked up. This works because onReceive runs on
        // the main thread and cannot fire until onCreate has returned.
        registerReceiver();

        imgMedia = (SubsamplingScaleImageView) findViewById(R.id.imageMediaItem);
        imgText = (ImageView) findViewById(R.id.imgText);

        relaContenMediaItem = (RelativeLayout) findViewById(R.id.relaContenMediaItem);
        relaContenMediaItem.setBackgroundResource(R.color.black);

        webViewText = (WebView) findViewById(R.id.wvTextPage);
        webViewText.setBackgroundResource(R.color.grey_300);
        relaBack = (RelativeLayout) findViewById(R.id.relaBack);
        relaBack.setVisibility(View.VISIBLE);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitlePage = (TextView) findViewById(R.id.txtTitlePage);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);

        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        btnForward = (ImageView) findViewById(R.id.btnForward);
        btnBackward = (ImageView) findViewById(R.id.btnBackward);
        pwFooter = (ProgressWheel) findViewById(R.id.progressBarFooter);
        relaFooter = (RelativeLayout) findViewById(R.id.player_footer_bg);
        relaFooter1 = (RelativeLayout) findViewById(R.id.rela_footer);

        btnPlay.setOnClickListener(onClickListener);
        btnForward.setOnClickListener(onClickListener);
        btnBackward.setOnClickListener(onClickListener);
        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this);

        int colorToolbar = MainActivity.getColorToolbar(getApplicationContext());
        relaFooter.setBackgroundColor(colorToolbar);

        // Returns null when the extra is absent, which skips the whole branch below.
        pageModel = (PageModel) getIntent().getSerializableExtra(PAGER_MODEL);
        if (pageModel != null) {
            setImage(pageModel, this, imgMedia, height, width);
            imgMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            if(!TextUtils.isEmpty(pageModel.getPageName())){
                txtTitlePage.setText(pageModel.getPageName());
            }
            // getPageType() must not be null, since equals is called on it.
            if(pageModel.getPageType().equals(PageModel.PAGE_TYPE_HINH_TEXT_AUDIO)){
                // Image page: the inline WebView is hidden, and the text is reached through
                // imgText, which appears only when the page has HTML.
                webViewText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(pageModel.getHTML())) {
                    imgText.setVisibility(View.VISIBLE);
                } else {
                    imgText.setVisibility(View.GONE);
                }
                // The service starts only when no player exists, so a player that is already
                // running keeps playing instead of restarting.
                if (!TextUtils.isEmpty(pageModel.getAudioUrl())) {
                    relaFooter1.setVisibility(View.VISIBLE);
                    if (!Media_Player_Service_HubApp.isMediaPlayerCreate()) {
                        Intent in = new Intent(FormatsViewPage.this, Media_Player_Service_HubApp.class);
                        in.putExtra("MEDIA_URL", pageModel.getAudioUrl());
                        in.putExtra("bookId", pageModel.getBooId());
                        MyUtils.startService(context, in);
                    }
                } else {
                    // INVISIBLE keeps the footer's space in the layout, unlike the GONE used for
                    // text pages below.
                    relaFooter.setVisibility(View.INVISIBLE);
                }

                imgText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Full-screen dialog with a transparent window, its own WebView and a back
                        // button that closes only the dialog.
                        final Dialog dialog = new Dialog(FormatsViewPage.this, R.style.Dialog_Fullscreen);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setContentView(R.layout.layout_text_page_item);
                        WebView wvTextPage = (WebView) dialog.findViewById(R.id.wvTextPage);
                        ImageView imgBack = (ImageView) dialog.findViewById(R.id.imgBack);
                        imgBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // The page HTML is read when the button is clicked, not when the listener
                        // is created.
                        setWebView(pageModel.getHTML(), wvTextPage);
                        dialog.show();
                    }
                });

            }else if (pageModel.getPageType().equals(PageModel.PAGE_TYPE_TEXT_AUDIO)){
                // Text page: image, title and the text button are hidden, and the HTML is shown
                // inline.
                webViewText.setVisibility(View.VISIBLE);
                imgText.setVisibility(View.GONE);
                imgMedia.setVisibility(View.GONE);
                txtTitlePage.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(pageModel.getAudioUrl())) {
                    relaFooter.setVisibility(View.VISIBLE);
                    // With a player already present, the spinner is hidden and the controls appear
                    // at once. Otherwise the service is started, and the ACTION_PREPARED broadcast
                    // later hides the spinner and shows the controls.
                    if(Media_Player_Service_HubApp.isMediaPlayerCreate()){
                        pwFooter.setVisibility(View.GONE);
                        relaFooter1.setVisibility(View.VISIBLE);
                    }else{
                        Intent in = new Intent(FormatsViewPage.this, Media_Player_Service_HubApp.class);
                        in.putExtra("MEDIA_URL", pageModel.getAudioUrl());
                        in.putExtra("bookId", pageModel.getBooId());
                        MyUtils.startService(context, in);
                    }
                } else {
                    relaFooter.setVisibility(View.GONE);

                }

                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // zooms.
                webViewText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        event.getAction();
                        return false;
                    }
                });
                setWebView(pageModel.getHTML(), webViewText);



            } else {
                // For any other page type the footer is removed; the image was still requested by
                // setImage above.
                relaFooter.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Loads the page's full-size image as a bitmap into the zoomable view. The target height is
     * the page ratio times the width.
     */
    private void setImage(PageModel pageModel, Context pagerActivity, final SubsamplingScaleImageView imageView, int
            heightRaw, int widthRaw) {
        if (pageModel != null) {
            // The cast truncates the result. For example, ratio 1.33 and width 720 give 957.6,
            // which becomes 957.
            int scaledHeight = (int) (pageModel.getRatio() * widthRaw);
            Glide
                    .with( pagerActivity )
                    .load(pageModel.getPageFullSizeUrl())
                    .asBitmap()
                    .diskCacheStrategy( DiskCacheStrategy.ALL )
                    .error( R.drawable.ic_warning_white )
                    .placeholder( R.drawable.ic_image_holder_grey )
                    .into(new SimpleTarget<Bitmap>(widthRaw, scaledHeight   ) {
                        @Override
                        public void onLoadFailed( Exception e, Drawable errorDrawable ) {

                        }

                        @Override
                        public void onResourceReady( Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation ) {
                            // Wrapping the bitmap in an ImageSource lets the view pan and zoom it.
                            imageView.setImage( ImageSource.bitmap( bitmap ) );
                        }
                    } );
        }
    }

    /**
     * Wraps the HTML fragment in html and body tags, adds the CSS header and loads it into the
     * given WebView. It is used both for the inline view and for the dialog's WebView.
     */
    private void setWebView(String pageText, final WebView mWebViewMain) {
        String htmlText = "<html><body>" + pageText + "</body></html>";

        mWebViewMain.setWebViewClient( new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                // Returning false keeps followed links inside this WebView instead of handing them
                // to another app.
                return false;
            }
        } );

        ( mWebViewMain.getSettings() ).setJavaScriptEnabled( true );
        ( mWebViewMain.getSettings() ).setTextZoom( 124 );
        mWebViewMain.getSettings().setSupportZoom( true );
        mWebViewMain.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN );
        // With a null base URL, relative links in the page resolve against about:blank.
        mWebViewMain.loadDataWithBaseURL( null, head + htmlText, "text/html", "UTF-8", null );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One unregister call removes all four filters, because the same receiver object was
        // registered with each.
        if(receiver!= null){
            unregisterReceiver(receiver);
        }
    }


    /**
     * Builds one receiver that handles four actions and registers it once per action. Each
     * registration requires the Config.PRIVATE_BROADCAST permission, so only senders holding it
     * are delivered.
     */
    private void registerReceiver() {
        ACTION_UPDATE_UI = ACTION_UPDATE_UI + packageName;
        ACTION_PREPARED = ACTION_PREPARED + packageName;
        ACTION_COMPLETE_AUDIO = ACTION_COMPLETE_AUDIO + packageName;
        ACTION_NOTIFY_RECEIVER=ACTION_NOTIFY_RECEIVER + packageName;
         receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Progress update: the two labels and the bar come from the broadcast extras, and
                // progress defaults to 0 when missing.
                if (intent.getAction().equals(ACTION_UPDATE_UI)) {
                    String totalDuration = intent.getStringExtra("songTotalDurationLabel");
                    String currentDuration = intent.getStringExtra("songCurrentDurationLabel");
                    int progress = intent.getIntExtra("progress", 0);
                    songTotalDurationLabel.setText(totalDuration);
                    songCurrentDurationLabel.setText(currentDuration);
                    songProgressBar.setProgress(progress);
                } else if (intent.getAction().equals(ACTION_PREPARED)) {
                    // Player ready: the spinner is replaced by the controls. The pause icon is
                    // shown because playback is running, and the bar is reset to the start.
                    pwFooter.setVisibility(View.GONE);
                    relaFooter.setVisibility(View.VISIBLE);
                    relaFooter1.setVisibility(View.VISIBLE);
                    btnPlay.setImageResource(R.drawable.btn_pause);
                    songProgressBar.setProgress(0);
                    songProgressBar.requestLayout();
                } else if (intent.getAction().equals(ACTION_COMPLETE_AUDIO)) {
                    // Track finished: the service is stopped, the play icon is shown and
                    // CLICK_PLAY is stored as true.
                    stopService(new Intent(FormatsViewPage.this, Media_Player_Service_HubApp.class));
                    btnPlay.setImageResource(R.drawable.btn_play);
                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, true);
                    editor.apply();
                }else if (intent.getAction().equals(ACTION_NOTIFY_RECEIVER)){
                    //check khi đang read sach ma play tu notify
                    if(Media_Player_Service_HubApp.isMediaPlayerCreate()){
                        // Play or pause from the notification: the icon and CLICK_PLAY follow the
                        // real player state. CLICK_PLAY is true exactly when the play icon is
                        // shown.
                        if(Media_Player_Service_HubApp.getMp().isPlaying()){
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, false);
                            editor.apply();
                            btnPlay.setImageResource(R.drawable.btn_pause);
                        } else {
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, true);
                            editor.apply();
                            btnPlay.setImageResource(R.drawable.btn_play);
                        }
                    }
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_UI), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_PREPARED), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_COMPLETE_AUDIO), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_NOTIFY_RECEIVER), Config.PRIVATE_BROADCAST, null);
    }

    /**
     * Handles the three footer buttons. Forward and backward send bare actions to the service
     * without extras, so the step size is decided on the service side.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnPlay:
                    playAudio();
                    break;
                case R.id.btnForward:
                    Intent intentForward = new Intent();
                    intentForward.setAction(Media_Player_Service_HubApp.ACTION_FORWARD);
                    sendBroadcast(intentForward);

                    break;
                case R.id.btnBackward:
                    Intent intentBack = new Intent();
                    intentBack.setAction(Media_Player_Service_HubApp.ACTION_BACK_FORWARD);
                    sendBroadcast(intentBack);
                    break;

            }
        }
    };
    /**
     * Set when the activity is constructed, so it is already this activity when onCreate passes it
     * to MyUtils.startService.
     */
    private Context context = this;

    /**
     * Every tap first sends the notification's play-button action. When a player exists, the tap
     * toggles it based on isCheckMediaPlay: a playing track gets a pause broadcast and the play
     * icon, otherwise a play broadcast and the pause icon. Without a player, the service is
     * started with the page audio, and the icon changes only when ACTION_PREPARED arrives.
     */
    private void playAudio() {
        Intent intentPlay = new Intent();
        intentPlay.setAction("hubapp.notifycation.congdongmarketervietnam.action.button.play");
        sendBroadcast(intentPlay);

        if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
            if (Media_Player_Service_HubApp.isCheckMediaPlay()) {
                Intent intent = new Intent();
                intent.setAction(Media_Player_Service_HubApp.ACTION_PAUSE_MP3);
                FormatsViewPage.this.sendBroadcast(intent);

                // The icon is set right after sending, without waiting for the service to confirm.
                btnPlay.setImageResource(R.drawable.btn_play);
            } else {
                Intent intent = new Intent();
                intent.setAction(Media_Player_Service_HubApp.ACTION_PLAY_MP3);
                FormatsViewPage.this.sendBroadcast(intent);

                btnPlay.setImageResource(R.drawable.btn_pause);
            }

        } else {
            Intent in = new Intent(FormatsViewPage.this, Media_Player_Service_HubApp.class);
            in.putExtra("MEDIA_URL", pageModel.getAudioUrl());
            in.putExtra("bookId", pageModel.getBooId());
            MyUtils.startService(context, in);

        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the icon back in line with the service state on each resume. When no player
        // exists, the icon keeps whatever was last set.
        if(Media_Player_Service_HubApp.isMediaPlayerCreate()){
            if (Media_Player_Service_HubApp.isCheckMediaPlay()) {
                btnPlay.setImageResource(R.drawable.btn_pause);
            } else {
                btnPlay.setImageResource(R.drawable.btn_play);
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches not handled by any view unconsumed at the activity level.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Tells the service that a drag on the bar has begun.
        Intent intent = new Intent();
        intent.setAction(Media_Player_Service_HubApp.ACTION_START_PROGRESSBAR);
        sendBroadcast(intent);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intent intent = new Intent();
        intent.setAction(Media_Player_Service_HubApp.ACTION_STOP_PROGRESSBAR);
        // The final bar position is sent under the extra "getProgress" when the finger lifts.
        intent.putExtra("getProgress", seekBar.getProgress());
        sendBroadcast(intent);
    }
}
