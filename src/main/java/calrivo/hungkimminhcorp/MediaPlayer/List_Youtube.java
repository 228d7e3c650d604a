/*
 * Shows a book's pages as a list, with a footer that controls the shared media player and a banner
 * ad area. onCreate reads the BookModel from the intent and fetches its pages over Retrofit. Once
 * they arrive, it installs an adapter, measures the toolbar on the next pre-draw and animates it
 * down to the theme's action bar height; the pages reach the adapter only when that animation
 * ends. onResume rebuilds the footer from SharedPreferences and static Cache values, and the
 * footer's buttons talk to Media_Player_Service_HubApp by broadcast. A cached ad config picks the
 * banner, and onDestroy releases the banners, stops the player service and clears the saved
 * playback state.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.geometerplus.android.fbreader.ReaderApplication;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Adapter.LayoutItemYoutubeAdapter;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.AdV2.AdConfigModel;
import calrivo.hungkimminhcorp.Model.AdV2.AdsAppModel;
import calrivo.hungkimminhcorp.Model.AdV2.LocalAdModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

public class List_Youtube extends AppCompatActivity {
    Toolbar toolbar;
    ProgressDialog progressDialog;
    RecyclerView mRecyclerViewYoutube;
    RecyclerView.LayoutManager mLayoutManager;
    LayoutItemYoutubeAdapter mAdapter;
    /**
     * Toolbar height read at the first pre-draw after the pages load; it is the start value of the
     * collapse animation.
     */
    int mContentViewHeight;
    BookModel bookModel;

    TextView txtTitlePhatMP3;
    RelativeLayout relaDangPhat, relaPlayerFooter;
    ImageView imageDangPhat, btnPlay;
    Tracker mTracker;
    /**
     * Starts empty so the size check in onResume is valid before any load; the successful response
     * replaces it with the parsed list.
     */
    ArrayList<PageModel> pageModelArrayList;
    WebServicesRetrofix wsRef;

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Preferences file shared with the player code: MEDIA_URL and HEIGHT_HINH are read here,
        // and onDestroy writes MEDIA_URL, CLICK_PLAY and APP_DESTROY.
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        pageModelArrayList = new ArrayList<>();
        wsRef = new WebServicesRetrofix(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        int colorToolbar = MainActivity.getColorToolbar(getApplicationContext());
        toolbar.setBackgroundColor(colorToolbar);
        TextView txtTitleToolbar = findViewById(R.id.toolbar_title);
        txtTitleToolbar.setVisibility(View.VISIBLE);

        relaPlayerFooter = findViewById(R.id.player_footer_bg);
        relaPlayerFooter.setBackgroundColor(colorToolbar);
        relaDangPhat = findViewById(R.id.relaDangPhat);
        btnPlay = findViewById(R.id.btnPlay);
        imageDangPhat = findViewById(R.id.imageDangPhat);
        txtTitlePhatMP3 = findViewById(R.id.txtTitleDangPhat);

        mTracker = ((ReaderApplication) getApplication()).getDefaultTracker();
        bookModel = (BookModel) getIntent().getSerializableExtra("bookModel");

        // With no BookModel in the intent, no list, footer click listener or ad is set up, though
        // onResume still runs.
        if (bookModel != null) {
            mRecyclerViewYoutube = findViewById(R.id.mRecyclerviewYoutube);
            txtTitleToolbar.setText(bookModel.getBookTitle());

            relaDangPhat.setOnClickListener(onClickListener);
            btnPlay.setOnClickListener(onClickListener);
            // Offline, only an alert is shown and no request is made, so the list stays empty.
            if (Utilities.checkInternetConnection(this)) {
                progressDialog = ProgressDialog.show(this, "", getText(R.string.loading));
                final Call call = wsRef.initializeRes().getBookPage(bookModel.getBookId());
                call.enqueue(new Callback<ReturnResult>() {
                    @Override
                    public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                        // Each branch dismisses the progress dialog, but only a parsed non-null
                        // data list fills the screen; the other paths leave it blank.
                        if (response.body() != null) {
                            ReturnResult result = wsRef.parse(response.body().getGetBookPageResult(), PageModel.class);
                            if (result.getData() != null) {
                                progressDialog.dismiss();
                                pageModelArrayList = (ArrayList<PageModel>) result.getData();
                                mLayoutManager = new LinearLayoutManager(List_Youtube.this, LinearLayoutManager.VERTICAL, false);
                                mRecyclerViewYoutube.setLayoutManager(mLayoutManager);
                                mAdapter = new LayoutItemYoutubeAdapter(List_Youtube.this, bookModel);
                                mRecyclerViewYoutube.setAdapter(mAdapter);
                                call.cancel();
                                // The toolbar has a real height only after layout, so the read
                                // waits for the next pre-draw; the listener removes itself first
                                // so the collapse starts once.
                                toolbar.getViewTreeObserver().addOnPreDrawListener(
                                        new ViewTreeObserver.OnPreDrawListener() {
                                            @Override
                                            public boolean onPreDraw() {
                                                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                                                toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                                // getHeight returns the height from the last layout,
                                                // not the result of the measure call above.
                                                mContentViewHeight = toolbar.getHeight();
                                                collapseToolbar();
                                                return true;
                                            }
                                        });

                            } else {
                                progressDialog.dismiss();
                            }
                        } else {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        progressDialog.dismiss();
                    }
                });


            } else
                Utilities.showAlertDialog(this, getText(R.string.notify).toString(), getText(R.string.internet_not_connected).toString());

            // The network is checked again here, so the ad area is set up or hidden even when the
            // page request above was skipped.
            if (Utilities.checkInternetConnection(this)) {
                setUpQuangCao();
            } else {
                hideLinearQuangCao();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resolves the theme's actionBarSize, whose data is a packed dimension, into pixels for the
     * current display. It then animates the toolbar's layout height from the measured height down
     * to that value. The adapter receives the pages only at the end, so the list fills in after
     * the toolbar has shrunk.
     */
    private void collapseToolbar() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        final int actionBarHeight = typedValue.data;
        final int finalHeight = TypedValue.complexToDimensionPixelSize(actionBarHeight, getResources().getDisplayMetrics());
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mContentViewHeight, finalHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                lp.height = (Integer) animation.getAnimatedValue();
                toolbar.setLayoutParams(lp);
            }
        });
        // The animation advances on later frames, so the end listener added just after start still
        // fires.
        valueAnimator.start();
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAdapter.addAll(pageModelArrayList);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(getClass().getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Returning from another screen redraws rows that may show a changed playing state.
        if (mAdapter != null && pageModelArrayList.size() > 0) {
            mAdapter.notifyDataSetChanged();
            mRecyclerViewYoutube.requestLayout();
        }

        // An empty MEDIA_URL means nothing is loaded in the player, and the footer is hidden;
        // onDestroy writes it empty.
        if (!TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))){
            relaPlayerFooter.setVisibility(View.VISIBLE);
            if (Cache.bitmapCoverBook != null) {
                imageDangPhat.setImageBitmap(Cache.bitmapCoverBook);
            }

            if (!TextUtils.isEmpty(Cache.strNamePage)){
                txtTitlePhatMP3.setText(Cache.strNamePage);
            }

            // The button icon is updated only when the service reports a created player; otherwise
            // it keeps its last image.
            if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
                if (Media_Player_Service_HubApp.isCheckMediaPlay()) {
                    btnPlay.setImageResource(R.drawable.btn_pause);
                } else {
                    btnPlay.setImageResource(R.drawable.btn_play);
                }
            }
        }else {
            relaPlayerFooter.setVisibility(View.GONE);
        }


    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnPlay:
                    // With no created player a tap does nothing. Otherwise it broadcasts pause or
                    // play and flips the icon at once, without waiting for the service to confirm.
                    if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
                        if (Media_Player_Service_HubApp.isCheckMediaPlay()) {
                            Intent intent = new Intent();
                            intent.setAction(Media_Player_Service_HubApp.ACTION_PAUSE_MP3);
                            sendBroadcast(intent);
                            btnPlay.setImageResource(R.drawable.btn_play);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Media_Player_Service_HubApp.ACTION_PLAY_MP3);
                            sendBroadcast(intent);
                            btnPlay.setImageResource(R.drawable.btn_pause);
                        }
                    }
                    break;
                case R.id.relaDangPhat:
                    // Reopens the pager on the page last clicked in the adapter; until the page
                    // list has loaded there is no adapter and no page to reopen.
                    if (mAdapter == null) break;
                    // Opens the pager with the adapter's last clicked page and the isMain flag
                    // set.
                    Intent intent = new Intent(List_Youtube.this, FormatsViewPage.class);
                    intent.putExtra(FormatsViewPage.PAGER_MODEL, mAdapter.getPageModelClick());
                    intent.putExtra("isMain", true);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Filled from Settings.Secure.ANDROID_ID each time setUpQuangCao runs.
     */
    public static String android_id = "";
    com.google.android.gms.ads.AdView mAdView;
    RelativeLayout relaAdsMob;
    private AdView facebookAdView;
    SmartImageView imageAdsMob;
    Timer timer;
    /**
     * Index into Ads of the banner now shown; setupEpapersmart sets it to -1 so the first tick
     * shows index 0.
     */
    int itemNumber;
    ArrayList<LocalAdModel> Ads = new ArrayList<LocalAdModel>();
    /**
     * Created on the main thread as a field of the activity, so messages posted from the timer
     * thread are handled on the UI thread, where views may be changed. With three ads the index
     * goes -1, 0, 1, 2, 0 and so on, one step per tick.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (Utilities.checkInternetConnection(List_Youtube.this)) {
                relaAdsMob.setVisibility(View.VISIBLE);
                if (itemNumber + 1 < Ads.size()) {
                    itemNumber = itemNumber + 1;
                } else {
                    itemNumber = 0;
                }
                final LocalAdModel model = Ads.get(itemNumber);
                // Only type 1 ads put an image in the view; any other type leaves the previous
                // image and click target in place.
                if (model != null && model.getAdTypeId() == 1) {
                    imageAdsMob.setImageUrl(model.getImageUrl());
                    imageAdsMob.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLinkUrl()));
                            startActivity(intent);
                        }
                    });
                }
            } else {
                // Offline ticks hide the area without moving the index, so rotation resumes where
                // it stopped.
                relaAdsMob.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Reads the cached ad config and picks a banner by network id: 0 hides the area, 1 rotates
     * local image ads, 2 loads an AdMob banner and 3 a Facebook banner. Ids 1 to 3 fall back to
     * hiding when they have no ads or no unit id, and any other id leaves the area as the layout
     * defines it.
     */
    private void setUpQuangCao() {
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AdsAppModel adsApp = (AdsAppModel) Utilities.loadListFromFile(this, Cache.OBJECT_ADS);
        if (adsApp != null) {
            AdConfigModel obshelfBanner = adsApp.getBanner();

            if (obshelfBanner != null) {
                switch (obshelfBanner.getAdNetworkId()) {
                    case 0:
                        hideLinearQuangCao();
                        break;
                    case 1:
                        ArrayList<LocalAdModel> lisAdLocal = obshelfBanner.getLocalAds();
                        if (lisAdLocal != null && lisAdLocal.size() > 0) {
                            setupEpapersmart(lisAdLocal);
                        } else {
                            hideLinearQuangCao();
                        }
                        break;
                    case 2:
                        String idAdmod = obshelfBanner.getExternalAd().getAdUnitId();
                        if (!TextUtils.isEmpty(idAdmod)) {
                            setupAdmod(idAdmod);
                        } else {
                            hideLinearQuangCao();
                        }
                        break;
                    case 3:
                        String idFacebook = obshelfBanner.getExternalAd().getAdUnitId();
                        if (!TextUtils.isEmpty(idFacebook)) {
                            setupFacebookAd(idFacebook);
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
        // The view is looked up here because this can run before any setup method has assigned
        // relaAdsMob.
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.INVISIBLE);
    }

    private void setupAdmod(String id) {
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.VISIBLE);
        // The banner is built in code and added to the ad area, so each call adds one more child
        // view.
        mAdView = new com.google.android.gms.ads.AdView(this);
        mAdView.setAdUnitId(id);
        mAdView.setAdSize(AdSize.BANNER);
        relaAdsMob.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The listener is attached after loadAd; a successful load shows the area again.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                relaAdsMob.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }


    private void setupFacebookAd(String id) {
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.VISIBLE);
        // Facebook banner with the SDK's fixed 50 dp height placement, loaded as soon as it is
        // added to the ad area.
        facebookAdView = new AdView(this, id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        relaAdsMob.addView(facebookAdView);
        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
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

        // Request an ad
        facebookAdView.loadAd();
    }
    @Override
    protected void onDestroy() {
        // The banners and the ad rotation timer are released here, so no tick reaches the
        // handler after the activity is gone.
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
        // After the banners are released, the player service is stopped. MEDIA_URL is cleared so
        // the footer stays hidden until playback starts again, APP_DESTROY is stored as a marker,
        // and a finish broadcast is sent for any player screen still open.
        stopService(new Intent(this, Media_Player_Service_HubApp.class));
        editor = sp.edit();
        editor.putString(Cache.APP_DESTROY, Cache.APP_DESTROY);
        editor.putString(Cache.MEDIA_URL, "");
        editor.putBoolean(Cache.CLICK_PLAY, false);
        editor.apply();
        Intent intent = new Intent();
        intent.setAction(Config.ACTION_FINISH_MEDIA_PLAYER_HKM);
        sendBroadcast(intent);
    }

    /**
     * Shows local image ads in one SmartImageView on a black strip inside the ad area.
     */
    private void setupEpapersmart(final ArrayList<LocalAdModel> lisAdLocal) {
        itemNumber = -1;
        Ads = lisAdLocal;
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        imageAdsMob = null;
        relaAdsMob.setVisibility(View.VISIBLE);
        relaAdsMob.setBackgroundColor(getResources().getColor(R.color.black));
        imageAdsMob = new SmartImageView(this);
        // The strip is one fourteenth of the stored HEIGHT_HINH, e.g. 1920 gives 137 px; with no
        // stored value it is 0 px high.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (sp.getInt(Cache.HEIGHT_HINH, 0) / 14));
        imageAdsMob.setLayoutParams(rllp);
        relaAdsMob.addView(imageAdsMob);

        // rotate local banner ads: first after 2s, then every 5s
        timer = new Timer();
        timer.schedule(new ScheduledTaskWithHandler(), 2000, 5000);
    }

    /**
     * Runs on the Timer's own thread, so it only posts an empty message and leaves all view work
     * to the handler.
     */
    class ScheduledTaskWithHandler extends TimerTask {
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }
}
