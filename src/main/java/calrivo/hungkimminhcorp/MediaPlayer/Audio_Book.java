/*
 * Shows an audiobook's playable pages in an auto-scrolling pager and drives a separate media
 * player service only through broadcasts for play, pause, forward, back and seek. Pages come from
 * a web request when a book arrives as an intent extra, or from a list cached to file when the
 * activity is reopened with isMain. State shared with the service lives in SharedPreferences and
 * in static Cache fields. In SharedPreferences, CLICK_PLAY false means playing with the pause
 * icon, and MEDIA_URL and CURRENT_DURATION are also kept there. Cache.PosClickListPageAudioBook
 * indexes the current page. One receiver, registered in onCreate, keeps the footer, seek bar and
 * play icon in step with the service and moves to the next page when one completes. A bottom
 * banner slot shows rotating local image ads, AdMob or Facebook, according to a cached ad
 * configuration.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Adapter.ViewPagerAdapter_AudioBook;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.AdV2.AdConfigModel;
import calrivo.hungkimminhcorp.Model.AdV2.AdsAppModel;
import calrivo.hungkimminhcorp.Model.AdV2.LocalAdModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.ObjectPosition;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.Widget.AutoScrollViewPager;
import calrivo.hungkimminhcorp.Widget.InkPageIndicator;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.comments.CommentUtils;
import calrivo.hungkimminhcorp.database.Database;

public class Audio_Book extends YouTubeBaseActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Unlike the mutable action names below, this one is final and never gets the package-name
     * suffix; its broadcast carries the new count in the COMMENT_COUNT extra.
     */
    public static final String ACTION_CHANGE_NUMBER_COMMENT = "ACTION_CHANGE_NUMBER_COMMENT_" + Audio_Book.class.getSimpleName();
    private TextView txtLike, txtComment;
    private ImageView imgLike;
    /**
     * These action names are static and are rewritten in registerReceiver with the package name
     * appended, so other code reading them sees the suffixed names only after that method has run.
     */
    public static String ACTION_UPDATE_UI = "ACTION_UPDATE_UI";
    public static String ACTION_PREPARED = "ACTION_PREPARED";
    public static String ACTION_NOTIFY_RECEIVER = "ACTION_NOTIFY_RECEIVER";
    public static String ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK = "ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK";
    public static String ACTION_HIDE_TOOLBAR_AUDIO = "ACTION_HIDE_TOOLBAR_AUDIO";
    public static String ACTION_SHOW_TOOLBAR_AUDIO = "ACTION_SHOW_TOOLBAR_AUDIO";
    public static String ACTION_COMPLETE_AUDIO = "ACTION_COMPLETE_AUDIO";
    public static String ACTION_REFRESH_ACTIVITY = "ACTION_REFRESH_ACTIVITY";
    public static String ACTION_ERROR_PREPARE_AUDIO_BOOK = "ACTION_ERROR_PREPARE_AUDIO_BOOK";
    /**
     * Set from Settings.Secure.ANDROID_ID in setUpQuangCao; static, so it is shared by every
     * instance of the activity.
     */
    public static String android_id = "";
    Database dbase;
    /**
     * isFinish is set by finishActivity and handed to the adapter in onPause. isMain selects the
     * cached-list path in onCreate. isUI is raised by a prepare error so the next progress update
     * restores the playing state once.
     */
    boolean isFinish = false, isMain = false, isUI = false;
    BroadcastReceiver receiver;
    WebServicesRetrofix wsRef;
    /**
     * arr_pageModel holds every page the server returned. arrPageFilter holds only pages with an
     * audio or video URL. The pager, pause, completion and finish logic all index arrPageFilter
     * with Cache.PosClickListPageAudioBook.
     */
    ArrayList<PageModel> arrPageFilter, arr_pageModel;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    String packageName = "";
    /**
     * Index into Ads for the local banner rotation; setupEpapersmart starts it at -1 so the first
     * timer tick shows item 0.
     */
    int itemNumber;
    InkPageIndicator mIndicator;

    /**
     * Backward and forward only broadcast an action and leave the seeking to the service; play
     * goes through playAudio, which toggles according to CLICK_PLAY.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int key = v.getId();

            switch (key) {
                case R.id.btnBackward:
                    Intent bIntent = new Intent();
                    bIntent.setAction(Media_Player_Service_HubApp.ACTION_BACK_FORWARD);
                    sendBroadcast(bIntent);
                    break;
                case R.id.btnForward:
                    Intent fIntent = new Intent();
                    fIntent.setAction(Media_Player_Service_HubApp.ACTION_FORWARD);
                    sendBroadcast(fIntent);
                    break;
                case R.id.btnPlay:

                    playAudio();
                    break;
            }

        }
    };

    RelativeLayout relaMainAudioBook, relaAdsMob, relaFooter, relaFooter1;
    RelativeLayout toolbar;
    ImageView imgBack, imgCover, btnPlay, btnForward, btnBackward;
    TextView txtTitle, songTotalDurationLabel, songCurrentDurationLabel;
    SeekBar songProgressBar;
    ProgressWheel pwFooter;
    CardView cvCover;
    AutoScrollViewPager viewPager;
    ViewPagerAdapter_AudioBook viewPagerAdapter_audioBook;
    /**
     * Captured when the instance is constructed; used by the snackbar retry to start the service.
     */
    private Context context = Audio_Book.this;
    String description = "";
    BookModel bookModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_book);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        txtLike = (TextView) findViewById(R.id.txtLike);
        txtComment = (TextView) findViewById(R.id.txtComment);
        imgLike = (ImageView) findViewById(R.id.imgLike);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);

        viewPager = (AutoScrollViewPager) findViewById(R.id.viewPagerAudioBook);
        mIndicator = (InkPageIndicator) findViewById(R.id.indicatorAudioBook);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);

        pwFooter = (ProgressWheel) findViewById(R.id.progressBarFooter);
        relaFooter1 = (RelativeLayout) findViewById(R.id.rela_footer);
        relaFooter = (RelativeLayout) findViewById(R.id.player_footer_bg);

        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        btnForward = (ImageView) findViewById(R.id.btnForward);
        btnBackward = (ImageView) findViewById(R.id.btnBackward);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgCover = (ImageView) findViewById(R.id.imgCover);
        cvCover = (CardView) findViewById(R.id.cvImagePage);

        relaMainAudioBook = (RelativeLayout) findViewById(R.id.relaMainAudioBook);

        wsRef = new WebServicesRetrofix(this);
        arr_pageModel = new ArrayList<>();
        dbase = new Database(this);
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        packageName = getApplicationContext().getPackageName();

        registerReceiver();

        songProgressBar.setOnSeekBarChangeListener(this);

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        btnPlay.setOnClickListener(onClick);
        btnBackward.setOnClickListener(onClick);
        btnForward.setOnClickListener(onClick);

        relaFooter.setBackgroundColor(MainActivity.getColorToolbar(getApplicationContext()));
        toolbar.setBackgroundColor(MainActivity.getColorToolbar(getApplicationContext()));
        isMain = getIntent().getBooleanExtra("isMain", false);

        // Sent on every creation, before either page source is loaded.
        Intent in = new Intent();
        in.setAction(Media_Player_Service_HubApp.ACTION_MAIN);
        sendBroadcast(in);
        if (isMain == true) {

            // This file is written by finishActivity when the current page is not MP4, so
            // reopening with isMain rebuilds the same filtered list without a network call.
            Object savedPages = Utilities.loadListFromFile(this, Cache.OBJECT_CACHE);
            // Controls are shown directly and the loading wheel hidden, unlike refreshLayout,
            // which shows the wheel until ACTION_PREPARED arrives.
            relaFooter1.setVisibility(View.VISIBLE);
            relaFooter.setVisibility(View.VISIBLE);
            pwFooter.setVisibility(View.GONE);
            if (savedPages != null) {
                arrPageFilter = (ArrayList<PageModel>) savedPages;
                if (arrPageFilter != null && arrPageFilter.size() > 0) {
                    if (arrPageFilter.size() > 0) {
                        cvCover.setVisibility(View.GONE);
                        viewPager.setOffscreenPageLimit(3);
                        viewPagerAdapter_audioBook = new ViewPagerAdapter_AudioBook(Audio_Book.this,
                                arrPageFilter, description);
                        viewPager.setAdapter(viewPagerAdapter_audioBook);
                        mIndicator.setViewPager(viewPager);

                    } else {
                        cvCover.setVisibility(View.VISIBLE);
                        relaFooter.setVisibility(View.GONE);
                        Glide.with(this)
                                .load(arr_pageModel.get(0).getPageFullSizeUrl())
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .override(sp.getInt(Cache.WIDTH_HINH, 0),
                                        sp.getInt(Cache.HEIGHT_HINH, 0)).into(imgCover);
                    }

                }
            }
        } else {
            // Without isMain the book comes in as a serializable extra; if it is missing, nothing
            // is loaded and only the cached title and play state below apply.
            bookModel = (BookModel) getIntent().getSerializableExtra("bookModel");
            if (bookModel != null) {
                int bookId = bookModel.getBookId();
                // Title and cover go into static Cache fields so they outlive this instance; the
                // title is read back below on both paths.
                Cache.titleBookAudioBook = bookModel.getBookTitle();
                description = bookModel.getDescription();
                Cache.imageCoverAudioBook = bookModel.getCoverSmall();
                // A book id of 0 skips the page request, but the like and comment counts are still
                // requested for it.
                if (bookId != 0) {
                    requestBookPage(bookId);
                }
                // CommentUtils is given the like and comment views so it can fill them for this
                // book id.
                CommentUtils commentUtils = new CommentUtils(this, txtLike, txtComment,
                        imgLike);
                commentUtils.getBookModelInfo(bookModel.getBookId());
            }
        }

        if (!TextUtils.isEmpty(Cache.titleBookAudioBook)) {
            txtTitle.setText(Cache.titleBookAudioBook);
        }

        // CLICK_PLAY false means playing, so the pause icon is shown; true shows the play icon.
        // The default false gives the pause icon when the key was never written.
        if (sp.getBoolean(Cache.CLICK_PLAY, false) == false) {
            btnPlay.setImageResource(R.drawable.btn_pause);
        } else {
            btnPlay.setImageResource(R.drawable.btn_play);
        }
        // Ads are only set up when online; otherwise the banner slot is made invisible.
        if (Utilities.checkInternetConnection(this)) {
            setUpQuangCao();
        } else {
            hideLinearQuangCao();
        }
    }

    /**
     * Fetches the book's pages asynchronously and builds the pager from the playable ones. The
     * callback touches views directly, and the call is cancelled once it has answered or failed.
     */
    private void requestBookPage(final int bookId) {
        final Call<ReturnResult> call = wsRef.initializeRes().getBookPage(bookId);
        call.enqueue(new Callback<ReturnResult>() {

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                if (response.body() != null) {
                    // An empty result string leaves the screen as it is; otherwise wsRef.parse
                    // turns it into a list of PageModel.
                    if (!TextUtils.isEmpty(response.body().getGetBookPageResult())) {
                        ReturnResult returnResult = wsRef.parse(response.body().getGetBookPageResult(), PageModel.class);
                        if (returnResult.getData() != null) {
                            arr_pageModel = (ArrayList<PageModel>) returnResult.getData();
                            if (arr_pageModel.size() > 0) {
                                arrPageFilter = new ArrayList<>();
                                if (arr_pageModel.size() > 0) {
                                    for (int i = 0; i < arr_pageModel.size(); i++) {
                                        // A page is kept when it has an audio or a video URL. Each
                                        // kept page is stamped with the book id, which the pause
                                        // broadcast and the completion handler read back from the
                                        // page. Example: server pages [audio, none, video] give
                                        // arrPageFilter [audio, video] at indices 0 and 1.
                                        if (!TextUtils.isEmpty(arr_pageModel.get(i).getAudioUrl()) || !TextUtils.isEmpty(arr_pageModel.get(i).getVideoUrl())) {
                                            arr_pageModel.get(i).setBooId(bookId);
                                            arrPageFilter.add(arr_pageModel.get(i));
                                        }
                                    }
                                }
                                // With playable pages, the pager is built and CLICK_PLAY is set
                                // false (playing), the same convention refreshLayout uses.
                                if (arrPageFilter.size() > 0) {
                                    cvCover.setVisibility(View.GONE);
                                    viewPager.setOffscreenPageLimit(3);
                                    viewPagerAdapter_audioBook = new ViewPagerAdapter_AudioBook(Audio_Book.this,
                                            arrPageFilter, description);
                                    viewPager.setAdapter(viewPagerAdapter_audioBook);
                                    mIndicator.setViewPager(viewPager);

                                    editor = sp.edit();
                                    editor.putBoolean(Cache.CLICK_PLAY, false);
                                    editor.apply();
                                } else {
                                    // No page is playable: the first server page's full-size image
                                    // is shown as a cover, sized to the cached WIDTH_HINH and
                                    // HEIGHT_HINH, and the footer is hidden.
                                    cvCover.setVisibility(View.VISIBLE);
                                    relaFooter.setVisibility(View.GONE);
                                    Glide.with(Audio_Book.this)
                                            .load(arr_pageModel.get(0).getPageFullSizeUrl())
                                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                            .override(sp.getInt(Cache.WIDTH_HINH, 0),
                                                    sp.getInt(Cache.HEIGHT_HINH, 0)).into(imgCover);
                                }
                            } else {
                                // The server returned an empty list; only the footer is hidden.
                                relaFooter.setVisibility(View.GONE);
                            }
                        }
                    }

                }
                call.cancel();
            }

            @Override
            public void onFailure(Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * The fixed play action is broadcast first whatever the state. When playing (CLICK_PLAY
     * false), the method shows the play icon, broadcasts pause and stores true. When paused, it
     * shows the reconnect snackbar after a service prepare error. Otherwise it resumes the player
     * or rebuilds the pager.
     */
    private void playAudio() {
        Intent intent = new Intent();
        // A literal action string, not one of the package-suffixed names.
        intent.setAction("hubapp.notifycation.congdongmarketervietnam.action.button.play");
        sendBroadcast(intent);

        if (sp.getBoolean(Cache.CLICK_PLAY, false) == false) {
            btnPlay.setImageResource(R.drawable.btn_play);

            Intent intent_pause = new Intent();
            intent_pause.setAction(Media_Player_Service_HubApp.ACTION_PAUSE_MP3);
            // The pause broadcast carries the book id of the current page once the pages are
            // loaded; before that the service keeps the book id it has.
            if (arrPageFilter != null)
                intent_pause.putExtra("bookId", arrPageFilter.get(Cache.PosClickListPageAudioBook).getBooId());
            sendBroadcast(intent_pause);
            editor = sp.edit();
            editor.putBoolean(Cache.CLICK_PLAY, true);
            editor.apply();
        } else {
            if (Media_Player_Service_HubApp.IS_PREPARE_ERROR) {
                showSnackbar(relaMainAudioBook);
            } else {

                // With no player instance, a play broadcast would have no target. refreshLayout
                // rebuilds the loaded pages and sets the button to pause with CLICK_PLAY false.
                if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
                    Intent intent_play = new Intent();
                    intent_play.setAction(Media_Player_Service_HubApp.ACTION_PLAY_MP3);
                    sendBroadcast(intent_play);
                    btnPlay.setImageResource(R.drawable.btn_pause);
                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, false);
                    editor.apply();

                } else if (arrPageFilter != null) {
                    refreshLayout();
                }
            }

        }

    }

    /**
     * An indefinite snackbar with a reconnect action. When online, the action shows the loading
     * wheel, marks the state as playing and restarts the service with the stored MEDIA_URL. When
     * still offline, it calls this method again, so each failed tap builds a new snackbar.
     */
    private void showSnackbar(final View view) {
        Snackbar snackbar = Snackbar.make(view, getText(R.string.internet_not_connected),
                Snackbar.LENGTH_INDEFINITE).setAction(getText(R.string.reconnect),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (Utilities.checkInternetConnection(Audio_Book.this)) {
                            pwFooter.setVisibility(View.VISIBLE);
                            relaFooter1.setVisibility(View.GONE);
                            relaFooter.setVisibility(View.VISIBLE);
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, false);
                            editor.apply();
                            Intent intent = new Intent(Audio_Book.this,
                                    Media_Player_Service_HubApp.class);
                            intent.putExtra("MEDIA_URL",
                                    sp.getString(Cache.MEDIA_URL, ""));
                            MyUtils.startService(context, intent);

                        } else {
                            showSnackbar(view);
                        }
                    }

                });

        // The action and message text are forced to white at size 14 for contrast on the snackbar
        // background.
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        TextView snackTextView = (TextView) snackbarView
                .findViewById(R.id.snackbar_text);
        snackTextView.setTextColor(Color.WHITE);
        snackTextView.setTextSize(14);
        snackbar.show();
    }

    /**
     * A Handler created without a Looper binds to the thread that builds this activity, so
     * handleMessage runs on the main thread. The Timer thread therefore only posts messages here
     * and never touches views itself.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While offline the slot is hidden, but the timer keeps ticking, so the banner returns
            // on a later tick once connectivity is back.
            if (Utilities.checkInternetConnection(Audio_Book.this) == false) {

                relaAdsMob.setVisibility(View.INVISIBLE);
            } else {
                relaAdsMob.setVisibility(View.VISIBLE);
                // The index wraps around the list. With 3 ads it goes -1, 0, 1, 2, 0, and so on.
                if (itemNumber + 1 < Ads.size()) {
                    itemNumber += 1;
                } else {
                    itemNumber = 0;
                }
                final LocalAdModel model = Ads.get(itemNumber);
                if (model != null) {
                    // Only ad type 1 sets an image and a click target; any other type leaves the
                    // previously shown ad in place.
                    if (model.getAdTypeId() == 1) {
                        imageAdsMob.setImageUrl(model.getImageUrl());
                        imageAdsMob.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A click opens the ad's link URL with ACTION_VIEW in whatever app
                                // handles it.
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW, Uri
                                        .parse(model.getLinkUrl()));
                                startActivity(intent);

                            }
                        });
                    }

                }
            }
        }
    };

    /**
     * Runs from the back image and the back key. For a YouTube or MP4 current page, it clears the
     * stored URL and duration, stops the service and resets the position to 0. For any other page,
     * it broadcasts ACTION_MEDIA_PLAYER and writes arrPageFilter to file for the isMain path.
     */
    private void finishActivity() {
        Cache.playNotifycation = false;
        isFinish = true;
        if (arrPageFilter != null && arrPageFilter.size() > 0) {
            if (!TextUtils.isEmpty(arrPageFilter.get(Cache.PosClickListPageAudioBook).getMediaType())) {
                if (arrPageFilter.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE)) {
                    editor = sp.edit();
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.putInt(Cache.CURRENT_DURATION, 0);
                    editor.apply();
                    stopService(new Intent(this, Media_Player_Service_HubApp.class));
                    // The first block can reset the position to 0, so the MP4 check below then
                    // reads page 0's media type rather than the page that was current.
                    Cache.PosClickListPageAudioBook = 0;
                }
            }
        }

        if (arrPageFilter != null && arrPageFilter.size() > 0
                && !TextUtils.isEmpty(arrPageFilter.get(Cache.PosClickListPageAudioBook).getMediaType())
                && arrPageFilter.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)) {
            editor = sp.edit();
            editor.putString(Cache.MEDIA_URL, "");
            editor.putInt(Cache.CURRENT_DURATION, 0);
            editor.apply();
            stopService(new Intent(this, Media_Player_Service_HubApp.class));
            Cache.PosClickListPageAudioBook = 0;
        } else {
            Intent intent = new Intent();
            intent.setAction(Media_Player_Service_HubApp.ACTION_MEDIA_PLAYER);
            sendBroadcast(intent);
            Utilities.writeListToFile(Audio_Book.this, arrPageFilter, Cache.OBJECT_CACHE);

        }

        // This literal finish action is broadcast on every path before the activity closes.
        Intent intent = new Intent();
        intent.setAction("ACTION_FINISH_AUDIO_BOOK");
        sendBroadcast(intent);
        Audio_Book.this.finish();
    }

    /**
     * Rebuilds the pager from arrPageFilter and shows the loading wheel. Creating the adapter is
     * what starts the current page, so CLICK_PLAY is set to false (playing) with the pause icon.
     */
    private void refreshLayout() {
        viewPager.setOffscreenPageLimit(3);
        viewPagerAdapter_audioBook = new ViewPagerAdapter_AudioBook(Audio_Book.this,
                arrPageFilter, description);
        viewPager.setAdapter(viewPagerAdapter_audioBook);
        mIndicator.setViewPager(viewPager);

        // The wheel stays visible and the controls hidden until ACTION_PREPARED swaps them back.
        pwFooter.setVisibility(View.VISIBLE);
        relaFooter1.setVisibility(View.GONE);
        relaFooter.setVisibility(View.VISIBLE);
        editor = sp.edit();
        editor.putBoolean(Cache.CLICK_PLAY, false);
        editor.apply();

        btnPlay.setImageResource(R.drawable.btn_pause);
    }

    private void registerReceiver() {
        // Each action gets the package name appended before the filters are built, so the receiver
        // matches only the suffixed names.
        ACTION_UPDATE_UI = ACTION_UPDATE_UI + packageName;
        ACTION_PREPARED = ACTION_PREPARED + packageName;
        ACTION_HIDE_TOOLBAR_AUDIO = ACTION_HIDE_TOOLBAR_AUDIO + packageName;
        ACTION_REFRESH_ACTIVITY = ACTION_REFRESH_ACTIVITY + packageName;
        ACTION_SHOW_TOOLBAR_AUDIO = ACTION_SHOW_TOOLBAR_AUDIO + packageName;
        ACTION_COMPLETE_AUDIO = ACTION_COMPLETE_AUDIO + packageName;
        ACTION_ERROR_PREPARE_AUDIO_BOOK = ACTION_ERROR_PREPARE_AUDIO_BOOK + packageName;
        ACTION_NOTIFY_RECEIVER = ACTION_NOTIFY_RECEIVER + packageName;
        ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK = ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK + packageName;
        // One receiver dispatches on the action. The comment-count check is a separate if, and the
        // remaining actions form an else-if chain.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = intent.getExtras();
                if (intent.getAction().equals(ACTION_CHANGE_NUMBER_COMMENT)) {
                    if (b != null) {
                        int numberCmt = b.getInt("COMMENT_COUNT", 0);
                        if (bookModel != null) {
                            bookModel.setCommentCount(numberCmt);
                            txtComment.setText(context.getResources().getString(
                                    R.string.number_comments,
                                    bookModel.getCommentCount()));
                        }
                    }

                }

                if (intent.getAction().equals(ACTION_UPDATE_UI)) {

                    // isUI is raised only by ACTION_ERROR_PREPARE_AUDIO_BOOK. The first progress
                    // update after that error restores the pause icon and CLICK_PLAY false, then
                    // clears the flag.
                    if (isUI == true) {
                        btnPlay.setImageResource(R.drawable.btn_pause);
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, false);
                        editor.apply();

                        isUI = false;
                    }

                    String songTotalDurationLabel_UI = intent
                            .getStringExtra("songTotalDurationLabel");

                    String songCurrentDurationLabel_UI = intent
                            .getStringExtra("songCurrentDurationLabel");
                    // Missing extras give null labels and progress 0.
                    int progress_UI = intent.getIntExtra("progress", 0);

                    songTotalDurationLabel.setText(songTotalDurationLabel_UI);
                    songCurrentDurationLabel.setText(songCurrentDurationLabel_UI);
                    songProgressBar.setProgress(progress_UI);

                } else if (intent.getAction().equals(ACTION_PREPARED)) {
                    if (pwFooter != null) {
                        pwFooter.setVisibility(View.GONE);
                    }

                    if (relaFooter1 != null) {
                        relaFooter1.setVisibility(View.VISIBLE);
                    }

                } else if (intent.getAction().equals(ACTION_HIDE_TOOLBAR_AUDIO)) {
                    if (relaFooter != null) {
                        relaFooter.setVisibility(View.GONE);
                    }
                } else if (intent.getAction().equals(ACTION_REFRESH_ACTIVITY)) {
                    // The adapter's YouTube player is paused before the pager is rebuilt, so it
                    // does not keep playing behind the new adapter.
                    if (viewPagerAdapter_audioBook != null && viewPagerAdapter_audioBook.getYoutube() != null) {
                        viewPagerAdapter_audioBook.getYoutube().pause();
                    }
                    refreshLayout();

                } else if (intent.getAction().equals(ACTION_SHOW_TOOLBAR_AUDIO)) {
                    if (relaFooter != null) {
                        relaFooter.setVisibility(View.VISIBLE);
                    }
                } else if (intent.getAction().equals(ACTION_COMPLETE_AUDIO)) {
                    // On completion the service is stopped first. A saved database position for
                    // this book then replaces Cache.PosClickListPageAudioBook. Example with 4
                    // pages and saved position 1: 1+1<4, so the position becomes 2 and the pager
                    // rebuilds. With saved position 3: 3+1<4 fails, so the end branch runs.
                    Intent in = new Intent(Audio_Book.this, Media_Player_Service_HubApp.class);
                    stopService(in);
                    int bookId = arrPageFilter.get(Cache.PosClickListPageAudioBook).getBooId();
                    if (dbase.isExistsBookPlay(bookId)) {
                        Cache.PosClickListPageAudioBook = dbase
                                .getPositionPage(bookId);
                    }
                    if (Cache.PosClickListPageAudioBook + 1 < arrPageFilter.size()) {
                        editor = sp.edit();
                        // The stored URL and duration are cleared so the next page starts from its
                        // beginning; onResume also treats an empty URL as a cue to rebuild.
                        editor.putString(Cache.MEDIA_URL, "");
                        editor.putInt(Cache.CURRENT_DURATION, 0);
                        editor.apply();
                        Cache.PosClickListPageAudioBook = Cache.PosClickListPageAudioBook + 1;
                        // In the foreground the new position is saved and the pager rebuilt. In
                        // the background only audio pages do that. YouTube, MP4 and empty media
                        // types are left for onResume, which rebuilds because MEDIA_URL is now
                        // empty, unless Cache.playNotifycation is true.
                        if (onPause == false) {
                            if (dbase.isExistsBookPlay(bookId)) {
                                ObjectPosition objPos = new ObjectPosition();
                                objPos.setIdBook(bookId);
                                objPos.setPosPage(Cache.PosClickListPageAudioBook);
                                objPos.setTimePlay(0);
                                dbase.updatePositionBookPage(objPos);
                            }
                            refreshLayout();
                        } else {
                            if (!TextUtils.isEmpty(arrPageFilter.get(Cache.PosClickListPageAudioBook).getMediaType())) {
                                if (arrPageFilter.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE)) {

                                } else if (arrPageFilter.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)) {

                                } else {
                                    if (dbase.isExistsBookPlay(bookId)) {
                                        ObjectPosition objPos = new ObjectPosition();
                                        objPos.setIdBook(bookId);
                                        objPos.setPosPage(Cache.PosClickListPageAudioBook);
                                        objPos.setTimePlay(0);
                                        dbase.updatePositionBookPage(objPos);
                                    }
                                    refreshLayout();
                                }
                            }
                        }

                    } else {
                        // Last page finished: the play icon is shown, CLICK_PLAY is set to true,
                        // and a saved book restarts at page 0 with time 0.
                        btnPlay.setImageResource(R.drawable.btn_play);
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, true);
                        editor.apply();
                        if (dbase.isExistsBookPlay(bookId)) {
                            ObjectPosition objPos = new ObjectPosition();
                            objPos.setIdBook(bookId);
                            objPos.setPosPage(0);
                            objPos.setTimePlay(0);
                            dbase.updatePositionBookPage(objPos);
                        }
                    }
                } else if (intent.getAction().equals(ACTION_ERROR_PREPARE_AUDIO_BOOK)) {

                    // Marks the error so the next ACTION_UPDATE_UI restores the playing state, and
                    // shows the paused state meanwhile.
                    isUI = true;

                    btnPlay.setImageResource(R.drawable.btn_play);
                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, true);
                    editor.apply();

                } else if (intent.getAction().equals(ACTION_NOTIFY_RECEIVER)) {
                    // Syncs the icon and CLICK_PLAY with the player's real isPlaying state; with
                    // no player instance the activity just finishes, without the cleanup in
                    // finishActivity.
                    if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
                        if (Media_Player_Service_HubApp.getMp().isPlaying()) {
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
                    } else {
                        Audio_Book.this.finish();
                    }

                } else if (intent.getAction().equals(ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK)) {
                    // After a listener error the stored URL is cleared, so onResume takes the
                    // rebuild path, and the footer is hidden.
                    Toast.makeText(Audio_Book.this, getText(R.string.error_prepare_listener),
                            Toast.LENGTH_LONG).show();
                    editor = sp.edit();
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.apply();
                    relaFooter.setVisibility(View.GONE);
                }
            }
        };
        // Each filter is registered with the Config.PRIVATE_BROADCAST permission, so a broadcast
        // reaches this receiver only from a sender holding it. The null scheduler runs onReceive
        // on the main thread.
        registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_UI), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_PREPARED), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_HIDE_TOOLBAR_AUDIO), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_SHOW_TOOLBAR_AUDIO), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_ACTIVITY), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_COMPLETE_AUDIO), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_ERROR_PREPARE_AUDIO_BOOK), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_NOTIFY_RECEIVER), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_CHANGE_NUMBER_COMMENT), Config.PRIVATE_BROADCAST, null);
    }

    /**
     * Read by the completion handler to decide whether the next page may be started while the
     * activity is not visible.
     */
    boolean onPause = false;

    @Override
    protected void onPause() {
        onPause = true;
        if (viewPagerAdapter_audioBook != null) {
            // The adapter is told whether finishActivity has already run.
            viewPagerAdapter_audioBook.getOnPause(Audio_Book.this, isFinish);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        onPause = false;

        if (viewPagerAdapter_audioBook != null) {
            // With a stored media URL or the notification play flag, the adapter resumes its
            // current page; otherwise the pager is rebuilt, which starts the current page afresh.
            if (!TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, "")) || Cache.playNotifycation == true) {
                viewPagerAdapter_audioBook.getOnResumes(Audio_Book.this);

            } else {
                refreshLayout();
            }
        }


        // The icon is re-synced from CLICK_PLAY, since the service or the notification may have
        // changed it while the activity was paused.
        if (sp.getBoolean(Cache.CLICK_PLAY, false) == false) {
            btnPlay.setImageResource(R.drawable.btn_pause);
        } else {
            btnPlay.setImageResource(R.drawable.btn_play);
        }

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event runs finishActivity, not repeats; the event is still
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Progress changes are ignored here; a seek is only sent when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Tells the service a drag has begun; the matching stop broadcast below carries the final
        // position in getProgress.
        Intent intent = new Intent();
        intent.setAction(Media_Player_Service_HubApp.ACTION_START_PROGRESSBAR);
        sendBroadcast(intent);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intent intent = new Intent();
        intent.setAction(Media_Player_Service_HubApp.ACTION_STOP_PROGRESSBAR);
        intent.putExtra("getProgress", seekBar.getProgress());
        sendBroadcast(intent);
    }

    /**
     * Runs on the Timer's own thread and only posts message 0 to the main-thread handler.
     */
    class ScheduledTaskWithHandler extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Reads the cached ad configuration from the OBJECT_ADS file and fills the banner slot with
     * the chosen network. A missing configuration, missing banner, empty ad list or empty unit id
     * hides the slot. A network id outside the switch leaves the slot as the layout defines it.
     */
    private void setUpQuangCao() {
        android_id = Settings.Secure.getString(Audio_Book.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        AdsAppModel adsAppModel = (AdsAppModel) Utilities.loadListFromFile(
                Audio_Book.this, Cache.OBJECT_ADS);
        if (adsAppModel != null) {
            AdConfigModel banner = adsAppModel.getBanner();
            if (banner != null) {
                // Ad network ids: 0 none, 1 local ads, 2 AdMob, 3 Facebook
                switch (banner.getAdNetworkId()) {
                    case 0:
                        hideLinearQuangCao();
                        break;
                    case 1:
                        ArrayList<LocalAdModel> localAds = banner.getLocalAds();
                        if (localAds != null && localAds.size() > 0) {
                            setupEpapersmart(localAds);
                        } else {
                            hideLinearQuangCao();
                        }
                        break;
                    case 2:
                        // Networks 2 and 3 read their unit id from getExternalAd(), which is
                        // dereferenced without a null check.
                        String admobBannerId = banner.getExternalAd()
                                .getAdUnitId();
                        if (!TextUtils.isEmpty(admobBannerId)) {
                            setupAdmod(admobBannerId);
                        } else {
                            hideLinearQuangCao();
                        }
                        break;
                    case 3:
                        String facebookBannerId = banner.getExternalAd()
                                .getAdUnitId();
                        if (!TextUtils.isEmpty(facebookBannerId)) {
                            setupFacebookAd(facebookBannerId);
                        } else {
                            hideLinearQuangCao();
                        }
                        break;
                }
            } else {
                hideLinearQuangCao();
            }
        } else {
            hideLinearQuangCao();
        }
    }

    private void hideLinearQuangCao() {
        // The slot is looked up here because relaAdsMob is only assigned inside the ad setup
        // methods; the handler relies on one of them having run first.
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.INVISIBLE);
    }

    com.google.android.gms.ads.AdView mAdView;

    private void setupAdmod(final String adsId) {

        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.VISIBLE);
        // The AdMob view is created in code with banner size and added to the slot before loading.
        // The listener is attached after loadAd and only re-shows the slot.
        mAdView = new com.google.android.gms.ads.AdView(Audio_Book.this);
        mAdView.setAdUnitId(adsId);
        mAdView.setAdSize(AdSize.BANNER);
        relaAdsMob.addView(mAdView);
        AdRequest.Builder builder = new AdRequest.Builder();
        final AdRequest request = builder.build();
        mAdView.loadAd(request);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                relaAdsMob.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    private AdView facebookAdView;

    private void setupFacebookAd(final String adsId) {

        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        // The slot is made visible before any result. All four listener callbacks are empty, so a
        // failed load leaves an empty visible slot.
        relaAdsMob.setVisibility(View.VISIBLE);
        // Instantiate an AdView view
        facebookAdView = new AdView(Audio_Book.this, adsId,
                com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        relaAdsMob.addView(facebookAdView);
        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError err) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Load the ad
        facebookAdView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The banners and the ad rotation timer are released before super. The receiver
        // is unregistered afterwards.
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
        // Non-null once registerReceiver has run in onCreate; it is unregistered after
        // super.onDestroy.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }

    /**
     * State for the local ad rotation: the image view, the ads to cycle through and the timer that
     * drives the handler.
     */
    SmartImageView imageAdsMob;
    ArrayList<LocalAdModel> Ads = new ArrayList<>();
    Timer timer;

    /**
     * Builds the local banner as a full-width image view. Its height is the cached HEIGHT_HINH
     * divided by 14 with integer division, for example 1920/14 = 137 px, or 0 when the key was
     * never stored.
     */
    private void setupEpapersmart(final ArrayList<LocalAdModel> localAds) {
        itemNumber = -1;
        Ads = localAds;
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        imageAdsMob = null;
        relaAdsMob.setVisibility(View.VISIBLE);
        relaAdsMob.setBackgroundColor(getResources().getColor(R.color.black));
        imageAdsMob = new SmartImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                sp.getInt(Cache.HEIGHT_HINH, 0) / 14);
        imageAdsMob.setLayoutParams(layoutParams);
        relaAdsMob.addView(imageAdsMob);

        timer = new Timer();
        // The first tick comes after 2 s and then every 5 s. With 3 ads, item 0 shows at 2 s, item
        // 1 at 7 s, item 2 at 12 s and item 0 again at 17 s.
        timer.schedule(new ScheduledTaskWithHandler(), 2000, 5000);

    }

}
