/*
 * Runs the main hub screen. It takes an AppModel and an optional book list from the launching
 * intent, builds a side drawer with one row per menu entry, and shows the chosen category's books
 * in a staggered grid. The books come from the web service through Retrofit, with the local
 * Database as a fallback when offline. A footer mirrors the media playback service: one
 * BroadcastReceiver takes the service's actions and keeps the SharedPreferences flags (CLICK_PLAY,
 * MEDIA_URL, APP_DESTROY) and the footer views in step. Paging runs on the static LAST_INDEX
 * cursor, and onCreate must set sp before init() and call init() before setActionBar().
 */
package calrivo.hungkimminhcorp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.image.SmartImageView;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.geometerplus.android.fbreader.ReaderApplication;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Adapter.BannerAdapter;
import calrivo.hungkimminhcorp.Adapter.LayoutItemCategoryMenuAdapter;
import calrivo.hungkimminhcorp.Adapter.MainGridViewAdapter;
import calrivo.hungkimminhcorp.Adapter.OnLoadMoreListener;
import calrivo.hungkimminhcorp.BuyCode.WebViewByCode;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Gioi_thieu.Gioi_thieu;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Login.LoginActivity;
import calrivo.hungkimminhcorp.Login.ProfileUser;
import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.List_Youtube;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.AdV2.AdConfigModel;
import calrivo.hungkimminhcorp.Model.AdV2.AdsAppModel;
import calrivo.hungkimminhcorp.Model.AdV2.LocalAdModel;
import calrivo.hungkimminhcorp.Model.AppMenuModel;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.Model.ObjectPosition;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.Setting.Setting;
import calrivo.hungkimminhcorp.Social.SocialWebView;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.Widget.AutoScrollViewPager;
import calrivo.hungkimminhcorp.Widget.InkPageIndicator;
import calrivo.hungkimminhcorp.chat_function.amazon.NotifyClass;
import calrivo.hungkimminhcorp.chat_function.utils.GlideCircleTransform;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.database.Database;
import calrivo.hungkimminhcorp.epub.EpubViewerActivity;
import calrivo.hungkimminhcorp.itemanimator.ItemAnimatorFactory;
import calrivo.hungkimminhcorp.lien_he.LienHeActivity;

/**
 * Implements the search box's query listener itself, so onQueryTextChange filters the grid live,
 * while onQueryTextSubmit does nothing extra.
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Self reference that anonymous classes, Glide and the MyUtils helpers use as their Context or
     * Activity.
     */
    private Activity context = this;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    RecyclerView mRecyclerViewGridView, mRecyclerViewViewItemMenu;
    RecyclerView.LayoutManager mLayoutManagerItemMenu;
    LayoutItemCategoryMenuAdapter mAdapterItemMenu;
    AppModel appModel;
    StaggeredGridLayoutManager mLayoutManager;
    Tracker mTracker;
    /**
     * Page size sent to getBookByBookSet and also the threshold for more pages: load more is only
     * asked for once arrBook holds at least this many books, so with 19 a category returning 12
     * books never requests a second page.
     */
    public static int ITEM_COUNT = 19;
    TextView txtTitle, txtCaiDat, txtUser;
    ImageView image5, imgMenuLogo, imgLogoEpapersmartBlack, imgUser;
    RelativeLayout relaItem5, relaItem6, relaItem8, relaItemShortcut, relaItemNhapMa,
            relaItemLienHe, relaItemCaiDat, relaHuongDan, relaHuongItemBook, relaDrawer, relaPlayerFooter, relaItemDangPhat,
            relaItemMucLuc, relaItemTraoDoi, relaItemChat, relaItemDanhBa, relaMain;
    LinearLayout relaBtnPlay, relaItemCategory, linearUser, relaBanner1;
    /**
     * Books behind the grid. The adapter is built on this same list, so openCategoryId clears it
     * or appends to it rather than replacing it while an adapter exists.
     */
    ArrayList<BookModel> arrBook = new ArrayList<>();
    ArrayList<PageModel> arr_pageModel = new ArrayList<>();
    ImageView btnPlay, btnNext, btnPrevious;
    SmartImageView imageAdsMob;
    ImageView imageHinhPhatMP3;
    /**
     * Default edge of the footer cover in pixels; onCreate replaces it with the
     * cover_bottom_size_width dimension before any image loads.
     */
    int imageHinhPhatMP3Size = 50;
    TextView txtTitlePhatMP3;
    /**
     * Footer title, cover path and MP3 path. onCreate restores them from prefs and the receiver
     * updates them as playback moves on.
     */
    String titlePhat = "", fileHinh = "", pathFileMP3 = "";
    /**
     * Index into arrBook of the book the footer plays; it mirrors the VITRI_BAI preference and is
     * passed to the player screen as "position".
     */
    int posBaiHat = 0;
    ProgressWheel pwFooter;
    /**
     * Menu logo decoded at 200 by 200 in onCreate; openMenuItem compresses it to PNG bytes for the
     * contact screen, and sends null bytes if it has not loaded yet.
     */
    Bitmap mBitmap;
    /**
     * Launcher-sized logo loaded by initBitmapForShortcut; createShortcut uses the app icon
     * resource while this is still null.
     */
    private Bitmap shortcutBitmap;
    /**
     * Shared toolbar colour string. onCreate sets it from the menu colour and the exit cleanup
     * sets it to empty, which makes getColorToolbar fall back to the colour resource.
     */
    private static String COLOR_TOOLBAR = "#16406A";
    /**
     * Returns the colour other screens should paint their toolbar. An empty string or one
     * Color.parseColor rejects, such as "#12", falls back to R.color.color_toolbar; "#16406A"
     * parses to that RGB with full alpha.
     */
    public static int getColorToolbar(Context context) {
        int colorToolbar;
        try {
            if(TextUtils.isEmpty(COLOR_TOOLBAR)) {
                colorToolbar = context.getResources().getColor(R.color.color_toolbar);
            } else {
                colorToolbar = Color.parseColor(COLOR_TOOLBAR);
            }
        } catch (Exception e) {
            colorToolbar = context.getResources().getColor(R.color.color_toolbar);
            e.printStackTrace();
        }
        return colorToolbar;
    }
    /**
     * Start offset of the next drawer slide animation; onDrawerSlide stores each end offset here
     * so the next frame starts where the last one stopped.
     */
    float lastTranslate = 1.0f;
    NestedScrollView nestScrollView;

    SwipeRefreshLayout swipeRefreshLayout;
    private ReturnResult resultGetAppInfor;
    WebServicesRetrofix wsRef;
    ProgressBar progressBar;
    /**
     * The null check covers calls made before init() has looked up progressLoading.
     */
    private void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Toolbar height read just before a redraw in showBook; collapseToolbar animates from this
     * value down to the action bar size.
     */
    int mContentViewHeight;
    MainGridViewAdapter mAdapter;
    Database db;
    /**
     * Intent extra keys: ARR_BOOK holds a serialized book list, APP_MODEL the serialized AppModel
     * read in onCreate.
     */
    public static String ARR_BOOK = "ARR_BOOK";
    public static String APP_MODEL = "APP_MODEL";
    /**
     * Paging cursor shared by all instances because it is static. "0" means the next
     * openCategoryId call fetches the first page and replaces arrBook; showBook then sets it to
     * the last book's index so the following call continues from there.
     */
    public static String LAST_INDEX = "0";
    public static String lat = "";
    public static String lon = "";
    public static final String ACTION_BUTTON_PLAY = "ACTION_BUTTON_PLAY";
    public static final String ACTION_BUFFERING_UPDATE = "ACTION_BUFFERING_UPDATE";
    public static final String ACTION_FINISH_DOWNLOAD = "ACTION_FINISH_DOWNLOAD";
    /**
     * The string value differs from the constant's name, so senders must use the constant; the
     * receiver finishes this activity when it arrives.
     */
    public static final String ACTION_FINISH_MAIN = "ACTION_RECREATE_ACTIVITY";
    public static final String ACTION_REFREST_UI = "ACTION_REFREST_UI";
    public static final String ACTION_COMPLETION_LISTENER_MAIN = "ACTION_COMPLETION_LISTENER_MAIN";
    public static final String ACTION_PREPARED_MAIN = "ACTION_PREPARED_MAIN";
    public static String ACTION_ERROR_PREPARE_MAIN = "ACTION_ERROR_PREPARE_MAIN";
    public static final String ACTION_ITEM_MENU = "ACTION_ITEM_MENU";
    public static final String ACTION_HEIGHT_ITEM_MENU = "ACTION_HEIGHT_ITEM_MENU";
    public static final String ACTION_SET_IMAGE_PLAY = "ACTION_SET_IMAGE_PLAY";
    public static final String ACTION_NOTIFY_RECEIVER = "ACTION_NOTIFY_RECEIVER";
    public static final String ACTION_FINISH_SETTING = "ACTION_FINISH_SETTING";
    public static final String ACTION_FINISH_AUDIO_BOOK = "ACTION_FINISH_AUDIO_BOOK";
    public static final String ACTION_TOOLBAR_MEDIA = "ACTION_TOOLBAR_MEDIA";
    public static final String ACTION_REFRESH_AVATAR_VISIBLE = "ACTION_REFRESH_AVATAR_VISIBLE";
    /**
     * positionItemMenu is the menu index whose category the grid shows; posMenu is the index last
     * picked from the drawer or a notification, which openMenuItem copies into positionItemMenu
     * for category entries.
     */
    int positionItemMenu = 0, posMenu = 0;
    /**
     * Index into arr_pageModel used by the completion handler to find the next page to play;
     * checkUrl_Mp3Mp4Youtube reads this field directly.
     */
    int iArr_pageModel = 1;
    int widthScreen = 0, timeCurrent = 0;
    /**
     * isSwipeRefreshLayout marks a pull-to-refresh in progress and is cleared when the load ends
     * or fails; isErrorMediaPlayer makes the type-2 play button restart the service instead of
     * sending a resume broadcast.
     */
    boolean isSwipeRefreshLayout = false, isRefreshServer = false, isErrorMediaPlayer = false;
    /**
     * Private preferences file "MyFileRef". CLICK_PLAY true means the footer shows the play icon,
     * i.e. paused or stopped; a non-empty MEDIA_URL means the footer has something to show.
     */
    SharedPreferences sp;
    /**
     * Reassigned before each batch of writes. apply() updates the in-memory values at once and
     * writes the file later, so a read right after apply() sees the new value.
     */
    SharedPreferences.Editor editor;
    DecimalFormat decimalFormat = new DecimalFormat("#.######");
    BannerAdapter bannerAdapter;
    AutoScrollViewPager autoScrollViewPager;
    InkPageIndicator inkPageIndicator;
    Call<ReturnResult> call;
    /**
     * True between onStart and onStop; it is static so other classes can check whether this screen
     * is visible.
     */
    public static boolean isExits;
    Utilities utilities;
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mRecyclerViewGridView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerViewGridView.setVisibility(View.GONE);
        }
        // mTracker is assigned in onCreate, which always runs before the first onResume, so it is
        // set here.
        mTracker.setScreenName(getClass().getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (call != null) {
            call.cancel();
        }
        // Marks the start time again each time the screen comes to the front; onPause clears it.
        Cache.TimeCurrentStart = Utilities.getTimeCurrent();
        // Hides the footer when the service has no player instance, e.g. after it was stopped
        // while another screen was in front.
        if (!Media_Player_Service_HubApp.isMediaPlayerCreate()) {
            relaPlayerFooter.setVisibility(View.GONE);
        }

        // The customer object cached on disk decides whether the drawer shows the user row with a
        // round avatar and the customer's name.
        CustomerModel customerModel = (CustomerModel) Utilities.loadListFromFile(this, Cache.CUSTOMER);
        if (customerModel == null) {
            linearUser.setVisibility(View.GONE);
            // Closes the screen only when no customer is cached, the Utilities instance reports
            // code 100, and this activity has been paused at least once, since onPause is set in
            // onPause and nothing shown resets it.
            if (utilities.getErrorCode() == 100 && onPause) {
                finish();
            }
        } else {
            mRecyclerViewGridView.setVisibility(View.VISIBLE);
            linearUser.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(R.drawable.ic_user_login)
                    .override(40, 40)
                    .fitCenter()
                    .crossFade()
                    .transform(new GlideCircleTransform(context))
                    .into(imgUser);
            txtUser.setText(customerModel.getCustomerName());
        }

        // Non-portal builds hide the grid and fetch the app info on every resume; the success path
        // shows the grid again through showBook.
        if (!Config.IS_APP_PORTAL) {
            mRecyclerViewGridView.setVisibility(View.GONE);
            requestGetAppInfor(appModel.AppCode);
        }
    }

    /**
     * Set by the first onPause; onResume reads it to tell a first resume from a return to this
     * screen.
     */
    boolean onPause = false;
    @Override
    protected void onPause() {
        super.onPause();
        if (call != null) {
            call.cancel();
        }
        // Clears the start mark while the screen is not in front; onResume and opening a category
        // set it again.
        Cache.TimeCurrentStart = "";
        onPause = true;
    }

    /**
     * Fetches the app's info for appCode and this device's id, then routes by the result's error
     * code. Code 0 with data shows the books. Codes 100, 102 and 103 go to login or to
     * WebViewByCode and close this screen. Code 101 shows the server message in a dialog.
     */
    private void requestGetAppInfor(String appCode) {
        showProgressBar();
        // Offline, only the connection notice appears and no request is sent.
        if (MyUtils.checkInternetConnection(context)) {
            final Call<ReturnResult> call = wsRef.initializeRes().getAppInfo(appCode, Utilities.getUserDeviceID(this));
            call.enqueue(new Callback<ReturnResult>() {
                @Override
                public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        // The raw result string is parsed into a ReturnResult whose data, when
                        // present, is an AppModel.
                        resultGetAppInfor = wsRef.parse(response.body().getGetAppInfoResult(), AppModel.class);
                        hideProgressBar();
                        // Success replaces the field appModel and Config.APP_CODE, so later menu
                        // and category lookups use the fresh model.
                        if (resultGetAppInfor.getErrorCode() == 0 && resultGetAppInfor.getData() != null) {
                            appModel = (AppModel) resultGetAppInfor.getData();
                            Config.APP_CODE = appModel.getAppCode();
                            if(appModel != null) {
                                mRecyclerViewGridView.setVisibility(View.VISIBLE);
                                try {
                                    showBook();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                call.cancel();
                            }
                        } else if (resultGetAppInfor.getErrorCode() == 100 || resultGetAppInfor.getErrorCode() == 102 || resultGetAppInfor.getErrorCode() == 103){
                            CustomerModel customerModel = (CustomerModel) Utilities.loadListFromFile(MainActivity.this, Cache.CUSTOMER);
                            // This local shadows the field: the response data supplies the id for
                            // WebViewByCode, else this screen's hub, the one asked about.
                            AppModel appModel = resultGetAppInfor.getData() != null ? (AppModel) resultGetAppInfor.getData() : MainActivity.this.appModel;
                            if (customerModel == null) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this, WebViewByCode.class);
                                intent.putExtra("appID", appModel.getAppId());
                                startActivity(intent);
                            }
                            finish();
                        } else if (resultGetAppInfor.getErrorCode() == 101) {
                            showDialogError(resultGetAppInfor.getErrorMessage(), MainActivity.this);
                        }
                        // This checks the field, not the local in the branch above, so a success
                        // without data or an error code leaves this screen open only if a model
                        // was already set.
                        if(appModel == null) {
                            MyUtils.showToast(context, R.string.not_found_app_model);
                            finish();
                        }
                    }
                }

                // The request is cancelled and a not-found toast shown before the screen closes.
                @Override
                public void onFailure(Throwable t) {
                    call.cancel();
                    // On a network failure the activity is closed.
                    MyUtils.showToast(context, R.string.not_found_app_model);
                    finish();
                }
            });
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Builds a dialog with the message and a single Close button; the empty listener is enough
     * because a positive button dismisses an AlertDialog on its own.
     */
    private void showDialogError(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getText(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * One listener shared by the drawer rows. It dispatches on view id; rows registered without a
     * case, such as relaDrawer and relaItem5, fall to default and do nothing.
     */
    public View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.relaItem6:
                    // Sharing and rating both close the drawer and then restore the dark
                    // background, white icon and white text of the settings row through
                    // layoutCaiDat_Black.
                    Utilities.share(MainActivity.this);
                    drawerLayout.closeDrawers();
                    layoutCaiDat_Black();
                    break;
                case R.id.relaItem8:
                    Utilities.openRate(MainActivity.this);
                    drawerLayout.closeDrawers();
                    layoutCaiDat_Black();
                    break;
                case R.id.relaItemCaiDat: {
                    Intent intent = new Intent(MainActivity.this, Setting.class);
                    startActivity(intent);
                    drawerLayout.closeDrawers();
                    break;
                }
                case R.id.relaItemLienHe: {
                    Intent intent = new Intent(MainActivity.this, LienHeActivity.class);
                    startActivity(intent);
                    drawerLayout.closeDrawers();
                    break;
                }
                // Clears the cached ads, stops the playback service and resets the player
                // preferences. It then broadcasts ACTION_FINISH_MAIN, which this activity's own
                // receiver answers by finishing, so the screen closes through the receiver rather
                // than by a direct call.
                case R.id.relaItemNhapMa: {
                    Utilities.writeListToFile(MainActivity.this, null, Cache.OBJECT_ADS);
                    Intent intentService = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                    stopService(intentService);
                    editor = sp.edit();
                    editor.putInt(Cache.POSITION_SCROLL_VIEW, 0);
                    editor.putString(Cache.APP_DESTROY, "");
                    editor.putBoolean(Cache.CLICK_PLAY, false);
                    editor.putString(Cache.MEDIA_URL_YOUTUBE, "");
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.putBoolean(Cache.AUDIO, false);
                    editor.apply();
                    Intent intentRecreate = new Intent();
                    intentRecreate.setAction(ACTION_FINISH_MAIN);
                    sendBroadcast(intentRecreate);
                    break;
                }
                // Adds a launcher shortcut using the logo loaded earlier, or the app icon when
                // that load has not finished.
                case R.id.relaItemShortcut:
                    createShortcut();
                    drawerLayout.closeDrawers();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: layout, then preferences, then view lookups in init(), then the
        // drawer toggle, and only then the intent data that fills those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Full-screen window flags hide the status bar for this activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // sp must exist before init(), which reads WIDTH_HINH from it at its end.
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        // Pixel size for the footer cover, used for every later Glide load into imageHinhPhatMP3
        // except the receiver's fixed 100 by 100 loads.
        imageHinhPhatMP3Size = getResources().getDimensionPixelSize(R.dimen.cover_bottom_size_width);
        utilities = new Utilities(this);
        init();

        // The drawer toggle needs drawerLayout, toolbar, relaDrawer and relaMain, so it can only
        // be built after init() has found them.
        setActionBar();

        isRefreshServer = true;
        if (getIntent() != null) {
            appModel = (AppModel) getIntent().getSerializableExtra(APP_MODEL);

            if (appModel != null) {
                String logoURL = appModel.getLayout().getLogoUrl();
                // The logo is requested at twice the drawer width with a 2:1 ratio; a 280 px
                // drawer gives 560 by 280.
                int width = 2 * getResources().getDimensionPixelOffset(R.dimen.wigth_drawer);
                int height = (int) ((1.0 * width) / 2);
                if (appModel.getLayout() != null && !TextUtils.isEmpty(logoURL)) {
                    if (imgMenuLogo != null) {
                        Glide.with(context).load(logoURL).override(width, height).into(imgMenuLogo);
                    }
                } else {
                    if (imgMenuLogo != null) {
                        Glide.with(context).load(R.drawable.ic_logo_epapersmart).override(width, height).into(imgMenuLogo);
                    }
                }
                // A non-empty menu colour paints both the toolbar and the footer, and is kept in
                // COLOR_TOOLBAR so getColorToolbar hands the same colour to other screens.
                if (appModel != null && appModel.getLayout() != null) {
                    if (!TextUtils.isEmpty(appModel.getLayout().getMenuColor())) {
                        toolbar.setBackgroundColor(Color.parseColor(appModel.getLayout().getMenuColor()));
                        COLOR_TOOLBAR = appModel.getLayout().getMenuColor();
                        relaPlayerFooter.setBackgroundColor(Color.parseColor(appModel.getLayout().getMenuColor()));
                    } else {
                        toolbar.setBackgroundResource(R.color.toolBar);
                        relaPlayerFooter.setBackgroundResource(R.color.toolBar);
                    }
                    if (!TextUtils.isEmpty(appModel.getLayout().getBackgroundColor())) {
                        relaMain.setBackgroundColor(Color.parseColor(appModel.getLayout().getBackgroundColor()));
                    } else {
                        relaMain.setBackgroundResource(R.color.background_nen);
                    }
                }

                if (appModel != null) {
                    // Builds the drawer only when the model has menu entries; with none, the
                    // table-of-contents area and the grid stay hidden.
                    if (appModel.getMenus().size() > 0) {
                        mRecyclerViewGridView.setVisibility(View.VISIBLE);
                        // The toolbar title comes from the list's first entry as it arrives,
                        // before the sort below reorders the list.
                        txtTitle.setText(appModel.getMenus().get(0).getItemName());
                        // Sorts ascending by sortId through subtraction, e.g. ids 3, 1, 2 become
                        // 1, 2, 3. Every later index (tags, posMenu, positionItemMenu) refers to
                        // this sorted order.
                        Collections.sort(appModel.getMenus(), new Comparator<AppMenuModel>() {
                            @Override
                            public int compare(AppMenuModel s1, AppMenuModel s2) {
                                return (s1.getSortId() - s2.getSortId());
                            }
                        });
                        // Loads the logo as a 200 by 200 bitmap into mBitmap in the background;
                        // error(...) only sets a placeholder image and does not fail the load.
                        if (!TextUtils.isEmpty(appModel.getLayout().getLogoUrl())) {
                            Glide.with(this).load(appModel.getLayout().getLogoUrl()).asBitmap().error(R.drawable.ic_image_error).into(new SimpleTarget<Bitmap>(200, 200) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    mBitmap = resource;
                                }
                            });
                        }
                        // Inflates one category row per menu entry. The row's tag is its sorted
                        // index, so a tap can find the entry again with
                        // appModel.getMenus().get(tag).
                        for (int i = 0; i < appModel.getMenus().size(); i++) {
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflater.inflate(R.layout.layout_item_category, null);

                            final RelativeLayout relaItem = (RelativeLayout) view.findViewById(R.id.relaItem5);
                            TextView txtCategory = (TextView) view.findViewById(R.id.txtCategory);
                            ImageView imgIcon = (ImageView) view.findViewById(R.id.imag5);

                            View vSeparator = view.findViewById(R.id.vSeparator);
                            txtCategory.setTag(i);
                            txtCategory.setText(appModel.getMenus().get(i).getItemName());

                            relaItem.setTag(i);
                            // Types 1 and 4 show one logo, type 2 another, type 3 a social icon
                            // chosen by socialType, and type 0 adds a hidden row with only the
                            // separator visible. Other types get no row added, though a click
                            // listener is still set on their detached view.
                            if (appModel.getMenus().get(i).getItemType() == 1) {
                                imgIcon.setImageResource(R.drawable.ic_logo_epapersmart);
                                imgIcon.setVisibility(View.VISIBLE);
                                vSeparator.setVisibility(View.GONE);
                                relaItem.setVisibility(View.VISIBLE);
                                relaItemCategory.addView(view);
                            }
                            else if (appModel.getMenus().get(i).getItemType() == 2) {
                                imgIcon.setImageResource(R.drawable.ic_logo_myxteam);
                                imgIcon.setVisibility(View.VISIBLE);
                                vSeparator.setVisibility(View.GONE);
                                relaItem.setVisibility(View.VISIBLE);
                                relaItemCategory.addView(view);
                            }
                            else if (appModel.getMenus().get(i).getItemType() == 4) {
                                imgIcon.setImageResource(R.drawable.ic_logo_epapersmart);
                                imgIcon.setVisibility(View.VISIBLE);
                                vSeparator.setVisibility(View.GONE);
                                relaItem.setVisibility(View.VISIBLE);
                                relaItemCategory.addView(view);
                            }
                            else if (appModel.getMenus().get(i).getItemType() == 3) {
                                vSeparator.setVisibility(View.GONE);
                                // Chat and contact entries also store their social link, parsed as
                                // an int, into Config.PROJECT_ID; a link that is not a number
                                // throws NumberFormatException out of onCreate.
                                if (appModel.getMenus().get(i).getSocialType().equals(Config.MY_X_TEAM_CHAT) ||
                                        appModel.getMenus().get(i).getSocialType().equals(Config.MY_X_TEAM_CONTACT)) {
                                    if (appModel.getMenus().get(i).getSocialType().equals(Config.MY_X_TEAM_CHAT)) {
                                        imgIcon.setImageResource(R.drawable.ic_chat);
                                    } else if (appModel.getMenus().get(i).getSocialType().equals(Config.MY_X_TEAM_CONTACT)) {
                                        imgIcon.setImageResource(R.drawable.ic_contact);
                                    }
                                    Config.PROJECT_ID = Integer.parseInt(appModel.getMenus().get(i).getSocialLink());
                                } else {
                                    if (appModel.getMenus().get(i).getSocialType().equals(Config.FACEBOOK)) {
                                        imgIcon.setImageResource(R.drawable.ic_facebook);
                                    } else if (appModel.getMenus().get(i).getSocialType().equals(Config.YOUTUBE)) {
                                        imgIcon.setImageResource(R.drawable.ic_youtube);
                                    } else if (appModel.getMenus().get(i).getSocialType().equals(Config.ARTICLE)) {
                                        imgIcon.setImageResource(R.drawable.ic_gioi_thieu);
                                    } else if (appModel.getMenus().get(i).getSocialType().equals(Config.MAP)) {
                                        imgIcon.setImageResource(R.drawable.ic_map);
                                    }
                                }
                                relaItemCategory.addView(view);
                            }
                            else if (appModel.getMenus().get(i).getItemType() == 0) {
                                imgIcon.setVisibility(View.GONE);
                                vSeparator.setVisibility(View.VISIBLE);
                                relaItem.setVisibility(View.GONE);
                                relaItemCategory.addView(view);
                            }

                            // A drawer tap stores the chosen index in prefs, resets the click
                            // counter and paging cursor so the category starts from its first
                            // page, then opens the entry.
                            relaItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // widthScreen is refreshed from WIDTH_HINH on each tap, as
                                    // some other screen may have updated it.
                                    widthScreen = sp.getInt(Cache.WIDTH_HINH, 0);
                                    posMenu = (int) relaItem.getTag();
                                    editor = sp.edit();
                                    editor.putInt(Config.POSITION_CLICK_ITEM_MENU, posMenu);
                                    editor.apply();
                                    Cache.mCountClickItem = 0;
                                    isSwipeRefreshLayout = false;
                                    LAST_INDEX = "0";
                                    openMenuItem(appModel, appModel.getMenus().get(posMenu));
                                    drawerLayout.closeDrawers();
                                }
                            });
                        }
                    } else {
                        relaItemMucLuc.setVisibility(View.GONE);
                        relaItemCategory.setVisibility(View.GONE);
                        mRecyclerViewGridView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // A non-empty book list passed in the intent is shown at once; otherwise the grid is
        // hidden, the logo is shown, and the first menu entry is acted on directly.
        arrBook = (ArrayList<BookModel>) getIntent().getSerializableExtra(ARR_BOOK);
        if (arrBook != null && arrBook.size() > 0) {
            mRecyclerViewGridView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            imgLogoEpapersmartBlack.setVisibility(View.GONE);
            try {
                showBook();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Cache.TimeCurrentStart = Utilities.getTimeCurrent();
        } else {
            mRecyclerViewGridView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);
            imgLogoEpapersmartBlack.setVisibility(View.VISIBLE);
            if (appModel.getMenus().size() > 0) {
                // With no books passed in, a first entry of type 4 opens that book; one with a
                // social link opens the article screen for ARTICLE and the social web view for any
                // other social type.
                if (appModel.getMenus().get(0).getItemType() == 4) {
                    GetBookInfo(appModel.getMenus().get(0).getReferenceItemId().intValue());
                } else if (!TextUtils.isEmpty(appModel.getMenus().get(0).getSocialLink())) {
                    if (appModel.getMenus().get(0).getSocialType().equals(Config.ARTICLE)) {
                        Intent intent = new Intent(this, Gioi_thieu.class);
                        intent.putExtra(Gioi_thieu.WEB_VIEW, appModel.getMenus().get(0).getSocialLink());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, SocialWebView.class);
                        intent.putExtra(SocialWebView.URL_SOCIAL, appModel.getMenus().get(0).getSocialLink());
                        startActivity(intent);
                    }
                } else if (!TextUtils.isEmpty(String.valueOf(appModel.getMenus().get(posMenu).getItemType()))) {
                    appModel.getMenus().get(posMenu).getItemType();
                } else if (!TextUtils.isEmpty(appModel.getMenus().get(posMenu).getSocialType())) {
                    if (appModel.getMenus().get(posMenu).getSocialType().equals(Config.MAP)) {
                        Intent intent = new Intent(this, LienHeActivity.class);
                        intent.putExtra(LienHeActivity.IMG_LOGO, appModel.getLayout().getLogoUrl());
                        intent.putExtra(LienHeActivity.TITLE, appModel.getMenus().get(posMenu).getItemName());
                        intent.putExtra(LienHeActivity.APP_MENU, appModel.getMenus().get(posMenu));
                        startActivity(intent);
                    } else if (appModel.getMenus().get(posMenu).getSocialType().equals(Config.ARTICLE)) {
                        Intent intent = new Intent(this, Gioi_thieu.class);
                        intent.putExtra(Gioi_thieu.WEB_VIEW, appModel.getMenus().get(posMenu).getSocialLink());
                        startActivity(intent);
                    }
                }
            }
        }
        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Registers one receiver for all player and menu actions; its callbacks run on the main
        // thread after onCreate returns, so the views looked up further below exist by then.
        registerReceiver();

        // Banner ads are only set up online; offline the banner area is made invisible but keeps
        // its space.
        if (Utilities.checkInternetConnection(this)) {
            setUpQuangCao();
        } else {
            hideLinearQuangCao();
        }
        // Google Analytics
        mTracker = ((ReaderApplication) getApplication()).getDefaultTracker();
        // A non-empty MEDIA_URL means playback state survived from an earlier session, so the
        // footer is shown with the saved title, cover and track position; an empty cover path
        // falls back to the logo drawable.
        if (!TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))) {
            relaPlayerFooter.setVisibility(View.VISIBLE);
            titlePhat = sp.getString(Cache.TITLE_MP3, "");
            fileHinh = sp.getString(Cache.HINH_PLAYING_BOTTOM_BAR, "");
            posBaiHat = sp.getInt(Cache.VITRI_BAI, 0);
            txtTitlePhatMP3.setText(titlePhat);
            if (sp.getString(Cache.HINH_PLAYING_BOTTOM_BAR, "").equals("")) {
                Glide.with(this).load(R.drawable.ic_logo_epapersmart).override(imageHinhPhatMP3Size, imageHinhPhatMP3Size).crossFade().into(imageHinhPhatMP3);
            } else {
                Glide.with(this).load(sp.getString(Cache.HINH_PLAYING_BOTTOM_BAR, "")).override(imageHinhPhatMP3Size, imageHinhPhatMP3Size).crossFade().into(imageHinhPhatMP3);
            }
        } else {
            relaPlayerFooter.setVisibility(View.GONE);
        }

        // These three views are looked up here rather than in init(), so only code after this
        // point may use them directly.
        relaItemDangPhat = (RelativeLayout) findViewById(R.id.relaDangPhat);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        swipeRefreshLayout.setColorSchemeResources(R.color.toolBar, R.color.mantis, R.color.orange_700);
        // Pull-to-refresh reloads the current category from its first page; offline it stops the
        // spinner and shows the reconnect snackbar instead.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utilities.checkInternetConnection(MainActivity.this)) {
                    isSwipeRefreshLayout = true;
                    LAST_INDEX = "0";
                    openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    isSwipeRefreshLayout = false;
                    showSnackbar(relaMain);
                }
            }
        });
        // Registered once: each listener adds every dy to mCurrentScroll.
        mRecyclerViewGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mCurrentScroll += dy;
                // Refresh is enabled only when the first span's first visible item is position 0
                // and the summed scroll is exactly 0; scrolling down 40 then up 40 returns the sum
                // to 0 and enables it again.
                int firstItemPos = mLayoutManager.findFirstVisibleItemPositions(null)[0];
                if (firstItemPos == 0 && mCurrentScroll == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
        // The footer play button. It always sends the notification play broadcast, then acts on
        // Cache.ViewType (1 for book pages, 2 for audiobooks) and on CLICK_PLAY: false means
        // playing, so the tap pauses; true means paused, so the tap resumes or restarts the
        // service.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("hubapp.notifycation.congdongmarketervietnam.action.button.play");
                sendBroadcast(intent);

                // For book pages, pausing only broadcasts pause; resuming prefers a live player,
                // then a restart from MEDIA_URL online, then a restart from a local file found in
                // the database.
                if (Cache.ViewType == 1) {
                    if (!sp.getBoolean(Cache.CLICK_PLAY, false)) {
                        btnPlay.setImageResource(R.drawable.btn_play);
                        Intent intent2 = new Intent();
                        intent2.setAction(Media_Player_Service_HubApp.ACTION_PAUSE_MP3);
                        sendBroadcast(intent2);
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, true);
                        editor.apply();
                    } else {
                        // Because APP_DESTROY was just cleared and apply() updates the in-memory
                        // values at once, the check below turns on CURRENT_DURATION alone: a saved
                        // position above 0 tries to resume.
                        editor = sp.edit();
                        editor.putString(Cache.APP_DESTROY, "");
                        editor.apply();
                        if (sp.getInt(Cache.CURRENT_DURATION, 0) > 0 && TextUtils.isEmpty(sp.getString(Cache.APP_DESTROY, ""))) {
                            // With a live player a resume broadcast is enough; otherwise the
                            // service is started again with the saved URL and the spinner replaces
                            // the buttons until ACTION_PREPARED_MAIN arrives.
                            if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
                                btnPlay.setImageResource(R.drawable.btn_pause);
                                Intent intent2 = new Intent();
                                intent2.setAction(Media_Player_Service_HubApp.ACTION_PLAY_MP3);
                                sendBroadcast(intent2);
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, false);
                                editor.apply();
                            } else if (Utilities.checkInternetConnection(MainActivity.this)) {
                                Intent intent2 = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                intent2.putExtra("MEDIA_URL", sp.getString(Cache.MEDIA_URL, ""));
                                MyUtils.startService(context, intent2);
                                editor = sp.edit();
                                editor.putString(Cache.APP_DESTROY, "");
                                editor.apply();
                                pwFooter.setVisibility(View.VISIBLE);
                                relaBtnPlay.setVisibility(View.GONE);
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, false);
                                editor.apply();
                            } else {
                                Utilities.showAlertDialog(MainActivity.this, getText(R.string.notify).toString(), getText(R.string.internet_not_connected).toString());
                            }
                        } else {
                            // With no saved position, online playback restarts from MEDIA_URL.
                            // Offline, it restarts only if the database has a local copy for that
                            // URL; without one the button returns to the play icon and CLICK_PLAY
                            // is set back to true.
                            if (Utilities.checkInternetConnection(MainActivity.this)) {
                                Intent intent2 = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                intent2.putExtra("MEDIA_URL", sp.getString(Cache.MEDIA_URL, ""));
                                MyUtils.startService(context, intent2);
                                editor = sp.edit();
                                editor.putString(Cache.APP_DESTROY, "");
                                editor.apply();
                                pwFooter.setVisibility(View.VISIBLE);
                                relaBtnPlay.setVisibility(View.GONE);
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, false);
                                editor.apply();
                            } else if (db.getLocalMediaUrlPage(sp.getString(Cache.MEDIA_URL, "")).equals("")) {
                                Utilities.showAlertDialog(MainActivity.this, getText(R.string.notify).toString(), getText(R.string.internet_not_connected).toString());
                                btnPlay.setImageResource(R.drawable.btn_play);
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, true);
                                editor.apply();
                            } else {
                                Intent intent2 = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                intent2.putExtra("MEDIA_URL", sp.getString(Cache.MEDIA_URL, ""));
                                MyUtils.startService(context, intent2);
                                editor = sp.edit();
                                editor.putString(Cache.APP_DESTROY, "");
                                editor.apply();
                                pwFooter.setVisibility(View.VISIBLE);
                                relaBtnPlay.setVisibility(View.GONE);
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, false);
                                editor.apply();
                            }
                        }
                    }
                } else if (Cache.ViewType == 2) {
                    // Audiobooks follow the same pause path. Resuming shows the pause icon at
                    // once, before the service confirms.
                    if (!sp.getBoolean(Cache.CLICK_PLAY, false)) {
                        btnPlay.setImageResource(R.drawable.btn_play);
                        Intent intent2 = new Intent();
                        intent2.setAction(Media_Player_Service_HubApp.ACTION_PAUSE_MP3);
                        sendBroadcast(intent2);
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, true);
                        editor.apply();
                    } else {
                        btnPlay.setImageResource(R.drawable.btn_pause);
                        if (isErrorMediaPlayer) {
                            Intent intent2 = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                            intent2.putExtra("MEDIA_URL", sp.getString(Cache.MEDIA_URL, ""));
                            MyUtils.startService(context, intent2);
                        } else {
                            Intent intent2 = new Intent();
                            intent2.setAction(Media_Player_Service_HubApp.ACTION_PLAY_MP3);
                            sendBroadcast(intent2);
                        }
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, false);
                        editor.apply();
                    }
                }
            }
        });
        // Tapping the footer opens the full player for what is playing; for book pages the book
        // comes from arrBook at VITRI_BAI, and nothing opens when that index is past the list's
        // end.
        relaItemDangPhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Cache.ViewType == 1) {
                    if (Utilities.checkInternetConnection(MainActivity.this)) {
                        BookModel bookModel;
                        int pos = sp.getInt(Cache.VITRI_BAI, 0);
                        if (arrBook != null && arrBook.size() > pos) {
                            bookModel = arrBook.get(pos);
                            Intent intent = new Intent(MainActivity.this, Media_Player_HubApp.class);
                            intent.putExtra("main", "main");
                            intent.putExtra("titleBook", titlePhat);
                            intent.putExtra("position", posBaiHat);
                            intent.putExtra("bookModel", bookModel);
                            MainActivity.this.startActivity(intent);
                        }
                    } else {
                        // Offline, the player opens only when a local copy of MEDIA_URL exists. An
                        // empty APP_DESTROY means the service still runs and is told ACTION_MAIN;
                        // otherwise the service is started again from the saved URL.
                        if (db.getLocalMediaUrlPage(sp.getString(Cache.MEDIA_URL, "")).equals("")) {
                            Utilities.showAlertDialog(MainActivity.this, getText(R.string.notify).toString(), getText(R.string.internet_not_connected).toString());
                        } else {
                            Intent intent = new Intent(MainActivity.this, Media_Player_HubApp.class);
                            intent.putExtra("main", "main");
                            intent.putExtra("titleBook", titlePhat);
                            intent.putExtra("position", posBaiHat);
                            intent.putExtra("arrBook", arrBook);
                            MainActivity.this.startActivity(intent);
                            if (sp.getString(Cache.APP_DESTROY, "").equals("")) {
                                Intent intent5 = new Intent();
                                intent5.setAction(Media_Player_Service_HubApp.ACTION_MAIN);
                                sendBroadcast(intent5);
                            } else {
                                Intent intent2 = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                intent2.putExtra("MEDIA_URL", sp.getString(Cache.MEDIA_URL, ""));
                                MyUtils.startService(context, intent2);
                                editor = sp.edit();
                                editor.putString(Cache.APP_DESTROY, "");
                                editor.apply();
                            }
                        }
                    }
                } else if (Cache.ViewType == 2) {
                    // Audiobooks open Audio_Book only when the cached page list exists, the device
                    // is online and the saved page index is inside the list; YouTube and MP4 pages
                    // then hide the footer.
                    ArrayList<PageModel> arr_page_book = (ArrayList<PageModel>) Utilities.loadListFromFile(MainActivity.this, Cache.OBJECT_CACHE);
                    if (arr_page_book != null && Utilities.checkInternetConnection(MainActivity.this) &&
                            (Cache.PosClickListPageAudioBook <= arr_page_book.size() - 1)) {
                        Intent intent = new Intent(MainActivity.this, Audio_Book.class);
                        intent.putExtra("isMain", true);
                        MainActivity.this.startActivity(intent);
                        if (arr_page_book != null &&
                                !TextUtils.isEmpty(arr_page_book.get(Cache.PosClickListPageAudioBook).getMediaType())) {
                            if (arr_page_book.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE) ||
                                    arr_page_book.get(Cache.PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)) {
                                relaPlayerFooter.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

        // Wires the shared drawer listener; the dispatch on view id decides what each row does.
        relaDrawer.setOnClickListener(onClick);
        relaItem5.setOnClickListener(onClick);
        relaItem6.setOnClickListener(onClick);
        relaItem8.setOnClickListener(onClick);
        relaItemLienHe.setOnClickListener(onClick);
        relaItemNhapMa.setOnClickListener(onClick);
        relaItemShortcut.setOnClickListener(onClick);
        relaItemCaiDat.setOnClickListener(onClick);
        drawerLayout.closeDrawers();

        // Must run after appModel is read from the intent, since it returns at once when appModel
        // is null.
        initBitmapForShortcut();
        try {
            /***********thông báo từ điện thoại*************/
            Bundle extras = getIntent().getExtras();
            // A notification launch carries a NotifyClass. Target type 3 opens the menu entry
            // whose item id matches the target, and type 4 opens the book with that id; a target
            // that is not a number is caught below.
            if (extras != null) {
                notify = (NotifyClass) extras.getSerializable("NOTIFY_CLASS");
                if(notify != null) {
                    switch (notify.getTargetType()) {
                        case 3:
                            // Only the first menu entry with a matching item id is opened, and
                            // posMenu is set first because openMenuItem copies posMenu for
                            // category entries.
                            int menuID = Integer.parseInt(notify.getTarget());
                            if(appModel != null) {
                                for (int i = 0; i < appModel.getMenus().size(); i++) {
                                    AppMenuModel appMenuModel = appModel.getMenus().get(i);
                                    if (appMenuModel.getItemId() == menuID) {
                                        LAST_INDEX = "0";
                                        posMenu = i;
                                        openMenuItem(appModel, appMenuModel);
                                        break;
                                    }
                                }
                            }
                            break;
                        case 4:
                            GetBookInfo(Integer.parseInt(notify.getTarget()));
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a menu entry by its type: 4 fetches one book, 1 loads a category into the grid, and 3
     * opens a social, map or article screen. Chat and contact entries do nothing here, and any
     * exception is only printed.
     */
    private void openMenuItem(AppModel model, AppMenuModel menuModel) {
        if (model == null || menuModel == null) {
            return;
        }
        try {
            if (menuModel.getItemType() == 4) {
                GetBookInfo(menuModel.getReferenceItemId().intValue());
            } else if (menuModel.getItemType() == 1) {
                // Category entries take their index from posMenu, not from menuModel, so callers
                // must set posMenu to the entry's sorted index first.
                positionItemMenu = posMenu;
                txtTitle.setText(model.getMenus().get(positionItemMenu).getItemName());
                openCategoryId(model.getMenus().get(positionItemMenu).getReferenceItemId());
                // The search item exists only after onCreateOptionsMenu, so it is shown again here
                // only if the menu is already built.
                if (menuItemSearch != null) {
                    menuItemSearch.setVisible(true);
                    searchView.setVisibility(View.VISIBLE);
                }
                Cache.PosMenuEpaperSmart = posMenu;
                Cache.TimeCurrentStart = Utilities.getTimeCurrent();
            } else if (menuModel.getItemType() == 3) {
                if (!menuModel.getSocialType().equals(Config.MY_X_TEAM_CHAT) &&
                        !menuModel.getSocialType().equals(Config.MY_X_TEAM_CONTACT)) {
                    // Facebook and YouTube links open in a web view and hide the search box; an
                    // empty link opens nothing.
                    if (menuModel.getSocialType().equals(Config.FACEBOOK) || menuModel.getSocialType().equals(Config.YOUTUBE)) {
                        if (!TextUtils.isEmpty(menuModel.getSocialLink())) {
                            Intent intent = new Intent(this, SocialWebView.class);
                            intent.putExtra(SocialWebView.URL_SOCIAL, menuModel.getSocialLink());
                            startActivity(intent);
                            if (searchView != null) {
                                if (menuItemSearch != null) {
                                    menuItemSearch.setVisible(false);
                                    searchView.setVisibility(View.GONE);
                                }
                                searchView.setVisibility(View.GONE);
                            }
                        }
                    } else if (menuModel.getSocialType().equals(Config.MAP)) {
                        // The logo travels as PNG bytes at full quality; if mBitmap has not
                        // loaded, the contact screen receives null.
                        byte[] imageByteArray = null;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        if (mBitmap != null) {
                            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            imageByteArray = stream.toByteArray();
                        }
                        Intent intent = new Intent(this, LienHeActivity.class);
                        intent.putExtra(LienHeActivity.IMG_LOGO, imageByteArray);
                        intent.putExtra(LienHeActivity.TITLE, menuModel.getItemName());
                        intent.putExtra(LienHeActivity.APP_MENU, menuModel);
                        startActivity(intent);
                    } else if (menuModel.getSocialType().equals(Config.ARTICLE)) {
                        Intent intent = new Intent(this, Gioi_thieu.class);
                        intent.putExtra(Gioi_thieu.WEB_VIEW, menuModel.getSocialLink());
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one book and opens a screen by its view type: 3 opens the YouTube list, 1 the media
     * player, 4 the EPUB viewer. Any other type hides the spinner and opens nothing.
     */
    private void GetBookInfo(Integer BookId) {
        showProgressBar();
        final Call<ReturnResult> call = wsRef.initializeRes().getBookInfo(BookId);
        call.enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                if (response.body() != null) {
                    ReturnResult rr = wsRef.parse(response.body().getGetBookInfoResult(), BookModel.class);
                    if (rr.getData() != null) {
                        BookModel bookModel = (BookModel) rr.getData();
                        hideProgressBar();
                        // Named view type ids as the server sends them; every handled branch also
                        // sets Cache.ViewType to 1 for the footer logic.
                        final int defaultViewId = 1;
                        final int videoListViewId = 3;
                        final int epubViewId = 4;
                        if (bookModel.getViewTypeId() == videoListViewId) {
                            Cache.ViewType = 1;
                            Intent intent2 = new Intent(MainActivity.this, List_Youtube.class);
                            intent2.putExtra("bookModel", bookModel);
                            startActivity(intent2);
                        } else if (bookModel.getViewTypeId() == defaultViewId) {
                            // The media player path stops the playback service and clears
                            // MEDIA_URL first, so the footer does not show a track from another
                            // book.
                            Cache.ViewType = 1;
                            /***********Dừng media player************/
                            Intent intent2 = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                            stopService(intent2);

                            editor = sp.edit();
                            editor.putString(Cache.MEDIA_URL, "");
                            editor.apply();

                            Intent intent = new Intent(MainActivity.this, Media_Player_HubApp.class);
                            intent.putExtra("bookModel", bookModel);
                            MainActivity.this.startActivity(intent);
                        } else if (bookModel.getViewTypeId() == epubViewId) {
                            // The EPUB path stops the service and broadcasts ACTION_TOOLBAR_MEDIA,
                            // which this activity's receiver handles by hiding the footer and
                            // clearing MEDIA_URL.
                            Cache.ViewType = 1;
                            Intent intent2 = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                            stopService(intent2);
                            Intent intent = new Intent(MainActivity.this.context, EpubViewerActivity.class);
                            intent.putExtra("BOOK_MODEL", bookModel);
                            MainActivity.this.context.startActivity(intent);
                            Intent intent5 = new Intent();
                            intent5.setAction(MainActivity.ACTION_TOOLBAR_MEDIA);
                            MainActivity.this.context.sendBroadcast(intent5);
                        }
                        call.cancel();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                // A failure shows the connection notice; the user taps the entry again to retry.
                hideProgressBar();
                MyUtils.showThongBao(context);
            }
        });
    }

    /**
     * Fills shortcutBitmap from the logo path the database holds for this app code, at the
     * launcher's large icon size. The load runs only online and only when that path is non-empty,
     * so offline the shortcut gets the default icon.
     */
    private void initBitmapForShortcut() {
        if (appModel != null) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            int iconSize = activityManager.getLauncherLargeIconSize();
            AppModel appModelDB = db.getAppInfo(appModel.getAppCode());
            if(appModelDB != null) {
                String localImageLogo = appModelDB.getLocalImageLogo();
                if (!TextUtils.isEmpty(localImageLogo)) {
                    if(MyUtils.checkInternetConnection(context)) {
                        Glide.with(context)
                                .load(localImageLogo)
                                .asBitmap()
                                .centerCrop()
                                .into(new SimpleTarget<Bitmap>(iconSize, iconSize) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                        shortcutBitmap = resource;
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Broadcasts the launcher's install-shortcut action with an intent that reopens SplassScreen
     * for this app code as a new task. The success toast is shown right after the broadcast,
     * whatever the launcher does with it.
     */
    private void createShortcut() {
        if(appModel == null) {
            return;
        }
        Intent shortcutIntent = new Intent(getApplicationContext(), SplassScreen.class);
        shortcutIntent.putExtra("APP_CODE", appModel.getAppCode());
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.setAction("android.intent.action.MAIN");
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appModel.AppName);
        // The "duplicate" extra set to false asks launchers that honour it not to add a second
        // shortcut with the same name.
        addIntent.putExtra("duplicate", false);
        if (shortcutBitmap != null) {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutBitmap);
        } else {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));
        }
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
        MyUtils.showToast(context, R.string.create_shortcut_success);
    }

    /**
     * syncState after the activity's state is restored keeps the drawer indicator matching whether
     * the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }

    /**
     * The toggle must hear configuration changes, or its indicator drawable keeps the old
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the drawer toggle. It slides the main content along with the drawer and, for the app
     * id equal to Config.FAMIEDU_APP_ID, swaps the hamburger for a home icon that opens the
     * drawer.
     */
    private void setActionBar() {
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Content offset is drawer width times slide fraction: a 300 px drawer half open
                // moves relaMain 150 px.
                float moveFactor = relaDrawer.getWidth() * slideOffset;
                // A zero-length animation with fillAfter jumps the content from the last offset to
                // the new one and holds it there, moving only its drawing, not its layout.
                TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                relaMain.startAnimation(anim);
                lastTranslate = moveFactor;
            }
        };

        if(Config.APP_ID.equals(Config.FAMIEDU_APP_ID)) {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            actionBarDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_home_white);
            actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.START);
                }
            });
        }

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Posting syncState delays it until the drawer has been laid out.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                actionBarDrawerToggle.syncState();
            }
        });
    }

    /**
     * Converts dp to pixels rounded to nearest: at density 2.0, 16.3 dp gives 32.6 + 0.5 = 33.1,
     * cast to 33.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);

    }

    private BroadcastReceiver receiver;
    /**
     * Last media URL and position sent with ACTION_BUTTON_PLAY.
     */
    int currentPosition;
    String mediaUrl;
    /**
     * Search action item; it stays null until onCreateOptionsMenu runs, which is why users
     * null-check it.
     */
    MenuItem menuItemSearch;

    /**
     * Creates one receiver and registers it once per action, each with Config.PRIVATE_BROADCAST as
     * the sender permission, so only senders holding that permission reach it. onDestroy's single
     * unregisterReceiver removes every one of these registrations.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The full player closed: the footer is rebuilt from prefs, with its visibility
                // from MEDIA_URL, its icon from CLICK_PLAY, and its title from Cache.bookName.
                if (intent.getAction().equals(Config.ACTION_FINISH_MEDIA_PLAYER_HKM)) {
                    if (mAdapter != null) {
                        mAdapter.showFullBanner();
                    }
                    pwFooter.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))) {
                        relaPlayerFooter.setVisibility(View.VISIBLE);
                    } else {
                        relaPlayerFooter.setVisibility(View.GONE);
                    }
                    if (sp.getBoolean(Cache.CLICK_PLAY, false)) {
                        btnPlay.setImageResource(R.drawable.btn_play);
                    } else {
                        btnPlay.setImageResource(R.drawable.btn_pause);
                    }
                    // Reads VITRI_BAI and writes the same value straight back.
                    posBaiHat = sp.getInt(Cache.VITRI_BAI, 0);
                    editor = sp.edit();
                    editor.putInt(Cache.VITRI_BAI, posBaiHat);
                    editor.apply();

                    titlePhat = Cache.bookName;
                    txtTitlePhatMP3.setText(titlePhat);
                    fileHinh = sp.getString(Cache.HINH_PLAYING_BOTTOM_BAR, "");
                    Glide.with(MainActivity.this).load(fileHinh).override(100, 100).crossFade().into(imageHinhPhatMP3);
                    // Next and previous buttons stay hidden in both cases; only play is shown, and
                    // only when there is a media URL.
                    if (TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))) {
                        btnPlay.setVisibility(View.GONE);
                        btnNext.setVisibility(View.GONE);
                        btnPrevious.setVisibility(View.GONE);
                    } else {
                        btnPlay.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.GONE);
                        btnPrevious.setVisibility(View.GONE);
                        if (Media_Player_Service_HubApp.isCheckMediaPlay()) {
                            btnPlay.setBackgroundResource(R.drawable.btn_pause);
                        } else {
                            btnPlay.setBackgroundResource(R.drawable.btn_play);
                        }
                    }
                } else if (intent.getAction().equals(ACTION_FINISH_MAIN)) {
                    finish();
                    LAST_INDEX = "0";
                } else if (intent.getAction().equals(ACTION_BUTTON_PLAY)) {
                    mediaUrl = intent.getStringExtra("MediaUrl");
                    currentPosition = intent.getIntExtra("currentPosition", 0);
                } else if (intent.getAction().equals(ACTION_BUFFERING_UPDATE)) {
                    timeCurrent = intent.getIntExtra("BufferingUpdate", 0);
                } else if (intent.getAction().equals(MainActivity.ACTION_REFREST_UI)) {
                    MenuItemCompat.collapseActionView(menuItemSearch);
                } else if (intent.getAction().equals(MainActivity.ACTION_COMPLETION_LISTENER_MAIN)) {
                    // Playback finished: move on to the next page that has media
                    Intent intent2 = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                    stopService(intent2);

                    // For book pages the next page comes from the database copy of the current
                    // book's pages; when that copy is empty, the cached page list on disk is used
                    // instead.
                    if (Cache.ViewType == 1) {
                        posBaiHat = sp.getInt(Cache.VITRI_BAI, 0);
                        editor = sp.edit();
                        editor.putInt(Cache.CURRENT_DURATION, 0);
                        editor.apply();
                        // arrBook.get(posBaiHat) needs VITRI_BAI to point inside the current book
                        // list.
                        arr_pageModel = db.getListPageBookDB(String.valueOf(arrBook.get(posBaiHat).getBookId()));
                        if (arr_pageModel.size() > 0) {
                            // Next candidate is the saved page plus one: with 6 pages and saved
                            // page 2, the search starts at 3; if page 3 has no local media URL and
                            // page 5 does, page 5 is played. When the saved page is the last one,
                            // nothing plays and the footer is left as it is.
                            iArr_pageModel = db.getPositionPage(arr_pageModel.get(0).getBooId());
                            iArr_pageModel++;
                            if (iArr_pageModel < arr_pageModel.size()) {
                                // The search stops at the first later page that has a local media
                                // URL. If none has one, iArr_pageModel keeps the next index and
                                // that page is still tried.
                                for (int i = iArr_pageModel; i < arr_pageModel.size(); i++) {
                                    if (!TextUtils.isEmpty(arr_pageModel.get(i).getLocalMediaUrl())) {
                                        iArr_pageModel = i;
                                        break;
                                    }
                                }
                                // The new page index is saved both in prefs and in the database,
                                // with play time 0, so reopening the book resumes there.
                                editor = sp.edit();
                                editor.putInt(Cache.POSITION_SCROLL_VIEW, iArr_pageModel);
                                editor.apply();
                                ObjectPosition objectPosition = new ObjectPosition();
                                objectPosition.setIdBook(arr_pageModel.get(iArr_pageModel).getBooId());
                                objectPosition.setPosPage(iArr_pageModel);
                                objectPosition.setTimePlay(0);
                                db.updatePositionBookPage(objectPosition);
                                pwFooter.setVisibility(View.VISIBLE);
                                relaBtnPlay.setVisibility(View.GONE);
                                // The spinner stays up until the service sends
                                // ACTION_PREPARED_MAIN or an error.
                                checkUrl_Mp3Mp4Youtube(arr_pageModel, iArr_pageModel);
                                titlePhat = arrBook.get(posBaiHat).getBookTitle();
                                txtTitlePhatMP3.setText(titlePhat);
                                Glide.with(MainActivity.this).load(arrBook.get(posBaiHat).getCoverSmall()).override(imageHinhPhatMP3Size, imageHinhPhatMP3Size).crossFade().into(imageHinhPhatMP3);
                            }
                        } else {
                            // Fallback list from the cache file; the start index is the field
                            // iArr_pageModel, so it depends on the last completion handled.
                            arr_pageModel = (ArrayList<PageModel>) Utilities.loadListFromFile(MainActivity.this, Cache.CACHE_HINH);
                            if (arr_pageModel != null && arr_pageModel.size() > 0 && iArr_pageModel < arr_pageModel.size()) {
                                iArr_pageModel = db.getPositionPage(arr_pageModel.get(iArr_pageModel).getBooId());
                                iArr_pageModel++;
                                // At the end of the list, playback stops, the footer hides,
                                // CLICK_PLAY is set back to true, and the book's saved page is
                                // reset to 0 so it starts over next time.
                                if (iArr_pageModel < arr_pageModel.size()) {
                                    editor = sp.edit();
                                    editor.putInt(Cache.POSITION_SCROLL_VIEW, iArr_pageModel);
                                    editor.apply();
                                    checkUrl_Mp3Mp4Youtube(arr_pageModel, iArr_pageModel);
                                } else {
                                    Intent intent3 = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                    stopService(intent3);
                                    btnPlay.setImageResource(R.drawable.btn_play);
                                    editor = sp.edit();
                                    editor.putBoolean(Cache.CLICK_PLAY, true);
                                    editor.putInt(Cache.CURRENT_DURATION, 0);
                                    editor.putString(Cache.APP_DESTROY, "");
                                    editor.apply();
                                    relaPlayerFooter.setVisibility(View.GONE);
                                    // Steps back to the last valid index so the book id lookup
                                    // below stays inside the list.
                                    iArr_pageModel--;

                                    boolean isBookExists = db.isExistsBookPlay(arr_pageModel.get(iArr_pageModel).getBooId());
                                    if (isBookExists) {
                                        ObjectPosition objectPosition = new ObjectPosition();
                                        objectPosition.setIdBook(arr_pageModel.get(iArr_pageModel).getBooId());
                                        objectPosition.setPosPage(0);
                                        objectPosition.setTimePlay(0);
                                        db.updatePositionBookPage(objectPosition);
                                    }
                                }
                            }
                        }
                    } else if (Cache.ViewType == 2) {
                        // Audiobooks use the page list cached under OBJECT_CACHE and the global
                        // page index in Cache.PosClickListPageAudioBook.
                        ArrayList<PageModel> arr_page_book = (ArrayList<PageModel>) Utilities.loadListFromFile(MainActivity.this, Cache.OBJECT_CACHE);
                        // The index restarts from the page saved in the database for this book,
                        // plus one.
                        Cache.PosClickListPageAudioBook = db.getPositionPage(arr_page_book.get(Cache.PosClickListPageAudioBook).getBooId());
                        Cache.PosClickListPageAudioBook++;

                        if (Cache.PosClickListPageAudioBook <= arr_page_book.size() - 1) {
                            String pathMp3 = arr_page_book.get(Cache.PosClickListPageAudioBook).getAudioUrl();
                            // The next page starts only when it has an audio URL and the player is
                            // not already playing; otherwise the footer hides and MEDIA_URL is
                            // cleared.
                            if (!TextUtils.isEmpty(pathMp3) && !Media_Player_Service_HubApp.getMp().isPlaying()) {
                                Intent intent4 = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                                intent4.putExtra("MEDIA_URL", arr_page_book.get(Cache.PosClickListPageAudioBook).getAudioUrl());
                                intent4.putExtra("bookId", arr_page_book.get(Cache.PosClickListPageAudioBook).getBooId());
                                MyUtils.startService(context, intent4);
                                Cache.titlePageAudioBook = arr_page_book.get(Cache.PosClickListPageAudioBook).getPageName();
                                titlePhat = Cache.titlePageAudioBook;
                                txtTitlePhatMP3.setText(titlePhat);

                                boolean isBookExists = db.isExistsBookPlay(arr_page_book.get(Cache.PosClickListPageAudioBook).getBooId());
                                if (isBookExists) {
                                    ObjectPosition objectPosition = new ObjectPosition();
                                    objectPosition.setIdBook(arr_page_book.get(Cache.PosClickListPageAudioBook).getBooId());
                                    objectPosition.setPosPage(Cache.PosClickListPageAudioBook);
                                    objectPosition.setTimePlay(0);
                                    db.updatePositionBookPage(objectPosition);
                                }
                            } else {
                                btnPlay.setImageResource(R.drawable.btn_play);
                                editor = sp.edit();
                                editor.putBoolean(Cache.CLICK_PLAY, true);
                                editor.putString(Cache.MEDIA_URL, "");
                                editor.apply();
                                relaPlayerFooter.setVisibility(View.GONE);
                            }
                        } else {
                            // Past the last page the index steps back by one so it stays valid,
                            // the book's saved page is reset to 0, and the footer hides in the
                            // paused state.
                            Cache.PosClickListPageAudioBook--;
                            boolean isBookExists = db.isExistsBookPlay(arr_page_book.get(Cache.PosClickListPageAudioBook).getBooId());
                            if (isBookExists) {
                                ObjectPosition objectPosition = new ObjectPosition();
                                objectPosition.setIdBook(arr_page_book.get(Cache.PosClickListPageAudioBook).getBooId());
                                objectPosition.setPosPage(0);
                                objectPosition.setTimePlay(0);
                                db.updatePositionBookPage(objectPosition);
                            }

                            btnPlay.setImageResource(R.drawable.btn_play);
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, true);
                            editor.apply();
                            relaPlayerFooter.setVisibility(View.GONE);
                        }
                    }
                } else if (intent.getAction().equals(MainActivity.ACTION_PREPARED_MAIN)) {
                    pwFooter.setVisibility(View.GONE);
                    relaBtnPlay.setVisibility(View.VISIBLE);
                    btnPlay.setImageResource(R.drawable.btn_pause);
                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, false);
                    editor.apply();
                } else if (intent.getAction().equals(MainActivity.ACTION_ITEM_MENU)) {
                    widthScreen = sp.getInt(Cache.WIDTH_HINH, 0);

                    mRecyclerViewViewItemMenu.getAdapter().notifyDataSetChanged();
                    positionItemMenu = intent.getExtras().getInt(Config.ITEM_POSITION);
                    editor = sp.edit();
                    editor.putInt(Config.POSITION_CLICK_ITEM_MENU, positionItemMenu);
                    editor.apply();
                    // positionItemMenu is taken from the extras unchecked, so senders must pass an
                    // index inside the sorted menu list.
                    txtTitle.setText(appModel.getMenus().get(positionItemMenu).getItemName());
                    isSwipeRefreshLayout = false;
                    boolean isExists = db.isExistsBook_CategoryID(String.valueOf(appModel.getMenus().get(positionItemMenu).getReferenceItemId()));
                    if (isExists) {
                        arrBook = db.getListBookDB_CategoryID(String.valueOf(appModel.getMenus().get(positionItemMenu).getReferenceItemId()));
                        try {
                            showBook();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
                    }
                    drawerLayout.closeDrawers();
                } else if (intent.getAction().equals(MainActivity.ACTION_HEIGHT_ITEM_MENU)) {
                    int height = intent.getExtras().getInt(Config.HEIGHT_ITEM_MENU);
                    height *= appModel.getMenus().size();
                    mRecyclerViewViewItemMenu.getLayoutParams().height = height;
                    mRecyclerViewViewItemMenu.requestLayout();
                } else if (intent.getAction().equals(MainActivity.ACTION_SET_IMAGE_PLAY)) {
                    btnPlay.setImageResource(R.drawable.btn_play);
                } else if (intent.getAction().equals(ACTION_ERROR_PREPARE_MAIN)) {
                    btnPlay.setImageResource(R.drawable.btn_play);
                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, true);
                    editor.apply();
                } else if (intent.getAction().equals(ACTION_NOTIFY_RECEIVER)) {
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
                    }
                } else if (intent.getAction().equals(MainActivity.ACTION_FINISH_SETTING)) {
                    drawerLayout.closeDrawers();
                    recreate();
                } else if (intent.getAction().equals(MainActivity.ACTION_TOOLBAR_MEDIA)) {
                    relaPlayerFooter.setVisibility(View.GONE);
                    editor = sp.edit();
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.apply();
                } else if (intent.getAction().equals(MainActivity.ACTION_FINISH_AUDIO_BOOK)) {
                    relaItemDangPhat.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))) {
                        relaPlayerFooter.setVisibility(View.VISIBLE);
                    } else {
                        relaPlayerFooter.setVisibility(View.GONE);
                    }
                    btnPlay.setVisibility(View.VISIBLE);
                    if (sp.getBoolean(Cache.CLICK_PLAY, false)) {
                        btnPlay.setImageResource(R.drawable.btn_play);
                    } else {
                        btnPlay.setImageResource(R.drawable.btn_pause);
                    }
                    titlePhat = Cache.titlePageAudioBook;
                    txtTitlePhatMP3.setText(titlePhat);
                    Glide.with(MainActivity.this).load(Cache.imageCoverAudioBook).override(100, 100).crossFade().into(imageHinhPhatMP3);
                }
            }
        };

        // Each registration carries one action; any action not handled by the if-chain above is
        // received and ignored.
        registerReceiver(receiver, new IntentFilter(Config.ACTION_FINISH_MEDIA_PLAYER_HKM), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_BUTTON_PLAY), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_BUFFERING_UPDATE), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH_DOWNLOAD), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_REFREST_UI), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_COMPLETION_LISTENER_MAIN), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_PREPARED_MAIN), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_ITEM_MENU), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_HEIGHT_ITEM_MENU), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_SET_IMAGE_PLAY), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_AVATAR_VISIBLE), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH_MAIN), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH_SETTING), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_TOOLBAR_MEDIA), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH_AUDIO_BOOK), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_ERROR_PREPARE_MAIN), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_NOTIFY_RECEIVER), Config.PRIVATE_BROADCAST, null);
    }

    private void layoutCaiDat_White() {
        relaItem5.setBackgroundResource(R.color.white);
        image5.setImageResource(R.drawable.ic_setting_black);
        txtCaiDat.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Restores the settings row's dark background, white icon and white text.
     */
    private void layoutCaiDat_Black() {
        relaItem5.setBackgroundResource(R.color.background_menu);
        image5.setImageResource(R.drawable.ic_setting);
        txtCaiDat.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Reports whether the playback service appears among the running services; on newer platform
     * versions the list only holds this app's own services, which is enough here.
     */
    public boolean checkService() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if ("calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp".equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This reads the page at the field iArr_pageModel, not at the position argument; the callers
     * pass that same value. Video-text pages and pages without audio stop the footer and mark
     * playback paused.
     */
    public void checkUrl_Mp3Mp4Youtube(ArrayList<PageModel> arrPage, int position) {
        // Order of checks: video-text pages and pages without audio both stop and hide the footer;
        // only a page with an audio URL starts the service.
        if (arrPage.get(iArr_pageModel).getPageType().equals(PageModel.PAGE_TYPE_VIDEO_TEXT)) {
            relaPlayerFooter.setVisibility(View.GONE);
            editor = sp.edit();
            editor.putString(Cache.MEDIA_URL, "");
            editor.putBoolean(Cache.CLICK_PLAY, true);
            editor.putString(Cache.APP_DESTROY, "");
            editor.apply();
        } else if (TextUtils.isEmpty(arrPage.get(iArr_pageModel).getAudioUrl())) {
            relaPlayerFooter.setVisibility(View.GONE);
            editor = sp.edit();
            editor.putString(Cache.MEDIA_URL, "");
            editor.putBoolean(Cache.CLICK_PLAY, true);
            editor.putString(Cache.APP_DESTROY, "");
            editor.apply();
        } else {
            // The page's audio URL and book id go to the service as a plain, non-YouTube link.
            Intent intent = new Intent(this, Media_Player_Service_HubApp.class);
            intent.putExtra("IS_YOUTUBE_LINK", false);
            intent.putExtra("MEDIA_URL", arrPage.get(iArr_pageModel).getAudioUrl());
            intent.putExtra("bookId", arrPage.get(iArr_pageModel).getBooId());
            MyUtils.startService(context, intent);
        }
    }

    /**
     * Loads a page of books for a category. Online it asks the server with ITEM_COUNT and
     * LAST_INDEX, saves the page in the database and merges it into arrBook. Offline it shows the
     * database copy, and without one the reconnect snackbar.
     */
    private void openCategoryId(int categoryId) {
        // wsRef is created in init(), so a call before init() does nothing.
        if (wsRef != null) {
            if (Utilities.checkInternetConnection(this)) {
                // Example: the first call sends LAST_INDEX "0" and gets 19 books; showBook then
                // sets LAST_INDEX to the 19th book's index, and the next load-more call sends that
                // index and appends the books it returns.
                final Call<ReturnResult> call = wsRef.initializeRes().getBookByBookSet(categoryId, ITEM_COUNT, LAST_INDEX);
                call.enqueue(new Callback<ReturnResult>() {
                    @Override
                    public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                        if (response.body() != null) {
                            ReturnResult rr = wsRef.parse(response.body().getGetBookByBookSetResult(), BookModel.class);
                            if (rr.getData() != null) {
                                // The fresh page is kept in listBookTemp; showBook hands it to the
                                // adapter when a search has been opened.
                                listBookTemp = new ArrayList<>();
                                listBookTemp.addAll((ArrayList<BookModel>) rr.getData());
                                // Every page is stored under the category id, so the offline
                                // branch and ACTION_ITEM_MENU can show it later.
                                db.insertBooks(String.valueOf(categoryId), listBookTemp);
                                if (arrBook != null) {
                                    // On a first-page load (cursor "0") the old books are cleared
                                    // in place, so a refresh or category change replaces the list
                                    // instead of extending it.
                                    if (arrBook.size() > 0 && LAST_INDEX.equals("0")) {
                                        arrBook.clear();
                                    }
                                } else {
                                    arrBook = new ArrayList<>();
                                }
                                // A non-empty page is appended and shown. An empty page ends
                                // paging, and shows the logo instead of the grid when no books are
                                // left at all.
                                if (listBookTemp.size() > 0) {
                                    for (BookModel bookModel : listBookTemp) {
                                        arrBook.add(bookModel);
                                    }
                                    // Both branches stop the adapter's loading state; the next
                                    // load-more is decided in the listener set in showBook.
                                    if (arrBook.size() < ITEM_COUNT) {
                                        if (mAdapter != null) {
                                            mAdapter.setDisLoaded();
                                        }
                                    } else if (mAdapter != null) {
                                        mAdapter.setDisLoaded();
                                    }
                                    // Only reachable with a non-empty list, so the no-publications
                                    // dialog below does not show on this path.
                                    if (arrBook != null && arrBook.size() > 0) {
                                        mRecyclerViewGridView.setVisibility(View.VISIBLE);
                                        try {
                                            showBook();
                                            call.cancel();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        hideProgressBar();
                                        swipeRefreshLayout.setRefreshing(false);
                                        isSwipeRefreshLayout = false;
                                    } else {
                                        mRecyclerViewGridView.setVisibility(View.GONE);
                                        hideProgressBar();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setMessage(getText(R.string.no_publications_category));
                                        builder.setPositiveButton(getText(R.string.close), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        builder.create().show();
                                    }
                                } else {
                                    if (mAdapter != null) {
                                        mAdapter.setDisLoaded();
                                    }
                                    if (arrBook != null && arrBook.size() == 0) {
                                        mRecyclerViewGridView.setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.GONE);
                                        txtTitle.setVisibility(View.GONE);
                                        imgLogoEpapersmartBlack.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            hideProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On failure the spinners stop and the reconnect snackbar shows, as
                        // offline; its reconnect asks for the category again.
                        hideProgressBar();
                        swipeRefreshLayout.setRefreshing(false);
                        isSwipeRefreshLayout = false;
                        showSnackbar(relaMain);
                    }
                });
            } else if (db.isExistsBook_CategoryID(String.valueOf(categoryId))) {
                arrBook = db.getListBookDB_CategoryID(String.valueOf(categoryId));
                try {
                    showBook();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                showSnackbar(relaMain);
            }
        }
    }

    /**
     * Looks up the views and creates the service, database and preferences-backed state. It must
     * run after sp is set and before setActionBar and any code that reads these fields.
     */
    private void init() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        wsRef = new WebServicesRetrofix(this);
        db = Database.getInstance(this);
        // Fresh lists here are replaced in onCreate by the intent's book list, which may be null.
        arrBook = new ArrayList<>();
        arr_pageModel = new ArrayList<>();
        Cache.mCountClickItem = 0;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar with an up button and no title text; the title is
        // drawn by toolbar_title instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        txtTitle = (TextView) findViewById(R.id.toolbar_title);
        txtTitle.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(null);
        mRecyclerViewGridView = (RecyclerView) findViewById(R.id.mRecyclerviewGridView);
        mRecyclerViewGridView.setVisibility(View.VISIBLE);
        relaDrawer = (RelativeLayout) findViewById(R.id.relaDrawer);
        relaItemNhapMa = (RelativeLayout) findViewById(R.id.relaItemNhapMa);
        progressBar = (ProgressBar) findViewById(R.id.progressLoading);
        // The drawer row for the code entry stays hidden, so its case in the shared listener is
        // not reached from the drawer.
        relaItemNhapMa.setVisibility(View.GONE);
        linearUser = (LinearLayout) findViewById(R.id.linearUser);
        imgUser = (ImageView) findViewById(R.id.imgUser);
        txtUser = (TextView) findViewById(R.id.txtUser);
        // A cached customer shows the signed-in row with a round avatar and the name; tapping the
        // row opens the profile screen.
        Object customer = Utilities.loadListFromFile(this, Cache.CUSTOMER);
        if (customer != null) {
            CustomerModel customerModel = (CustomerModel) customer;
            if (customerModel == null) {
                linearUser.setVisibility(View.GONE);
            } else {
                linearUser.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.drawable.ic_user_login)
                        .override(40, 40)
                        .fitCenter()
                        .crossFade()
                        .transform(new GlideCircleTransform(context))
                        .into(imgUser);
                txtUser.setText(customerModel.getCustomerName());
            }
        }
        linearUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ProfileUser.class);
                startActivity(intent);
                drawerLayout.closeDrawers();
            }
        });
        imageHinhPhatMP3 = (ImageView) findViewById(R.id.imageDangPhat);
        txtTitlePhatMP3 = (TextView) findViewById(R.id.txtTitleDangPhat);
        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        pwFooter = (ProgressWheel) findViewById(R.id.progressBarFooter);
        relaPlayerFooter = (RelativeLayout) findViewById(R.id.player_footer_bg);
        relaBtnPlay = (LinearLayout) findViewById(R.id.relaBtnPlay);
        relaMain = (RelativeLayout) findViewById(R.id.relaMain);
        nestScrollView = (NestedScrollView) findViewById(R.id.nestScrollView);
        mRecyclerViewViewItemMenu = (RecyclerView) findViewById(R.id.my_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swRefLay);
        relaHuongDan = (RelativeLayout) findViewById(R.id.relaHuongDanMenu);
        relaHuongItemBook = (RelativeLayout) findViewById(R.id.relaHuongItemBook);
        imgLogoEpapersmartBlack = (ImageView) findViewById(R.id.imgLogoEpapersmartBlack);
        relaItemCaiDat = (RelativeLayout) findViewById(R.id.relaItemCaiDat);
        relaItemShortcut = (RelativeLayout) findViewById(R.id.relaItemShortcut);
        // Only portal builds offer the launcher shortcut row.
        if (!Config.IS_APP_PORTAL) {
            relaItemShortcut.setVisibility(View.GONE);
        }
        relaItem5 = (RelativeLayout) findViewById(R.id.relaItem5);
        relaItem6 = (RelativeLayout) findViewById(R.id.relaItem6);
        relaItem8 = (RelativeLayout) findViewById(R.id.relaItem8);
        image5 = (ImageView) findViewById(R.id.imag5);
        txtCaiDat = (TextView) findViewById(R.id.txtCaiDat);
        imgMenuLogo = (ImageView) findViewById(R.id.imgMenuLogo);
        relaItemMucLuc = (RelativeLayout) findViewById(R.id.relaItemMucLuc);
        relaItemCategory = (LinearLayout) findViewById(R.id.relaItemCategory);
        relaItemTraoDoi = (RelativeLayout) findViewById(R.id.relaItemTraoDoi);
        relaItemChat = (RelativeLayout) findViewById(R.id.relaItemChat);
        relaItemDanhBa = (RelativeLayout) findViewById(R.id.relaItemDanhBa);
        autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.pager);
        inkPageIndicator = (InkPageIndicator) findViewById(R.id.indicator);
        TextView txtCategory = (TextView) findViewById(R.id.txtCategory);
        TextView txtOther = (TextView) findViewById(R.id.txtOther);
        txtCategory.setText(getText(R.string.category));
        txtOther.setText(getText(R.string.other));
        relaItemChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        relaItemDanhBa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        relaItemLienHe = (RelativeLayout) findViewById(R.id.relaItemLienHe);
        // Reads sp, which onCreate must have set before calling init().
        widthScreen = sp.getInt(Cache.WIDTH_HINH, 0);
    }

    /**
     * Shows an indefinite no-connection snackbar whose Reconnect action reloads the current
     * category when online, or shows the snackbar again.
     */
    private void showSnackbar(final View v) {
        Snackbar snackbar = Snackbar.make(v, getText(R.string.internet_not_connected), Snackbar.LENGTH_INDEFINITE)
                .setAction(getText(R.string.reconnect), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utilities.checkInternetConnection(MainActivity.this)) {
                            openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
                        } else {
                            showSnackbar(v);
                        }
                    }
                });
        snackbar.setActionTextColor(Color.BLUE);
        // snackbar_text is the design library's id for the message view; its colour and size are
        // set here directly.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14.0f);
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Finds the search action and its SearchView; this class receives the query changes.
        menuItemSearch = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(true);
        // Expanding the search disables pull-to-refresh and marks a search as started; collapsing
        // restores the full list and enables refresh again.
        MenuItemCompat.setOnActionExpandListener(menuItemSearch,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        searchView.setQuery("", false); // cleared now, so the view's own clearing after this doesn't filter again
                        if (mAdapter != null) {
                            mAdapter.setFilter(arrBook);
                        }
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                        return true; // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        isSearch = true;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(false);
                        }
                        return true; // Return true to expand action view
                    }
                });

        // Search is offered only while books are loaded; openMenuItem shows it again for category
        // entries.
        if (arrBook != null && arrBook.size() > 0) {
            if (menuItemSearch != null) {
                menuItemSearch.setVisible(true);
            }
            if(searchView != null) {
                searchView.setVisibility(View.VISIBLE);
            }
        } else  {
            if (menuItemSearch != null) {
                menuItemSearch.setVisible(false);
            }
            if(searchView != null) {
                searchView.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Returns the books whose title, lowercased and passed through Utilities.getUnsignedString,
     * contains the keyword treated the same way. An empty or null keyword, or an empty source,
     * yields an empty list, not the full one.
     */
    private ArrayList<BookModel> filter(ArrayList<BookModel> arrays, String keyword) {
        ArrayList<BookModel> arrSearch = new ArrayList<>();
        BookModel bookModel;
        if (arrays != null && arrays.size() > 0) {
            if (!TextUtils.isEmpty(keyword)) {
                String strSearch = Utilities.getUnsignedString(keyword.toLowerCase());
                String strBookName;
                for (int i = 0; i < arrays.size(); i++) {
                    bookModel = arrays.get(i);
                    if (!TextUtils.isEmpty(bookModel.getBookTitle())) {
                        strBookName = Utilities.getUnsignedString(bookModel.getBookTitle().toLowerCase());
                        if (strBookName.contains(strSearch)) {
                            arrSearch.add(bookModel);
                        }
                    }
                }
            }
        }
        return arrSearch;
    }

    /**
     * Set on the first search expand and not cleared anywhere shown; from then on, later pages
     * reach the adapter through setDataChange with the latest page.
     */
    boolean isSearch = false;
    /**
     * Index of the local ad on screen; -1 means none yet, so the first rotation shows index 0.
     */
    int itemNumber = -1;

    /**
     * Last page of books received from the server.
     */
    ArrayList<BookModel> listBookTemp;

    /**
     * Shows arrBook in the grid. On a first page (cursor "0") it builds a new layout manager and a
     * new adapter; on later pages it only notifies the adapter. It then advances LAST_INDEX and
     * animates the toolbar height.
     */
    private void showBook() throws InterruptedException {
        if (LAST_INDEX.equals("0")) {
            // Screens of 6 inches or more, by the INCH preference, get 3 columns; smaller ones get
            // 2.
            if (sp.getFloat(Cache.INCH, 0) >= 6.0f) {
                mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerViewGridView.setLayoutManager(mLayoutManager);
            } else {
                mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerViewGridView.setLayoutManager(mLayoutManager);
            }
            mCurrentScroll = 0; // the new layout manager puts the grid at its top
            // Clears the old children only when the previous adapter had items.
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                mRecyclerViewGridView.removeAllViews();
            }
            mRecyclerViewGridView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            imgLogoEpapersmartBlack.setVisibility(View.GONE);
            // The adapter receives the current menu entry's banners, so positionItemMenu must
            // point inside a non-empty menu list.
            mAdapter = new MainGridViewAdapter(MainActivity.this, mRecyclerViewGridView,
                    arrBook, appModel.getMenus().get(positionItemMenu).getBanners(), mLayoutManager);
            mRecyclerViewGridView.setAdapter(mAdapter);
            mRecyclerViewGridView.setItemAnimator(ItemAnimatorFactory.slidein());
            // Load more is only requested when arrBook holds at least ITEM_COUNT books; a shorter
            // list means the last page is already in.
            mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (arrBook.size() < ITEM_COUNT) {
                        mAdapter.setDisLoaded();
                    } else {
                        mAdapter.setLoaded();
                        openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
                    }
                }
            });
        } else {
            if (mAdapter != null) {
                // The Loaded/DisLoaded call follows the same size rule as the listener above.
                if (isSearch) {
                    mAdapter.setDataChange(listBookTemp);
                } else {
                    mAdapter.setnotifyDataSetChanged();
                }
                if (arrBook.size() < ITEM_COUNT) {
                    mAdapter.setDisLoaded();
                } else {
                    mAdapter.setLoaded();
                }
            }
        }

        // Covers a later page arriving before any adapter exists, e.g. after an offline load that
        // kept a non-zero cursor.
        if (mAdapter == null) {
            if (sp.getFloat(Cache.INCH, 0) >= 6.0f) {
                mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerViewGridView.setLayoutManager(mLayoutManager);
            } else {
                mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerViewGridView.setLayoutManager(mLayoutManager);
            }
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                mRecyclerViewGridView.removeAllViews();
            }
            mRecyclerViewGridView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            imgLogoEpapersmartBlack.setVisibility(View.GONE);
            mAdapter = new MainGridViewAdapter(MainActivity.this, mRecyclerViewGridView,
                    arrBook, appModel.getMenus().get(positionItemMenu).getBanners(), mLayoutManager);
            mRecyclerViewGridView.setAdapter(mAdapter);
            mRecyclerViewGridView.setItemAnimator(ItemAnimatorFactory.slidein());
            mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (arrBook.size() < ITEM_COUNT) {
                        mAdapter.setDisLoaded();
                    } else {
                        mAdapter.setLoaded();
                        openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
                    }
                }
            });
        }

        // The cursor becomes the last book's index, so the next openCategoryId request starts
        // after it.
        if (arrBook != null && arrBook.size() > 0) {
            LAST_INDEX = arrBook.get(arrBook.size() - 1).getBookIndex();
        }
        // The listener removes itself on first use, so the toolbar is measured and collapsed once
        // per showBook call, just before the next draw.
        toolbar.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        toolbar.measure(widthSpec, heightSpec);
                        mContentViewHeight = toolbar.getHeight();

                        collapseToolbar();

                        return true;
                    }
                });
    }

    int mCurrentScroll = 0;

    /**
     * Animates the toolbar's layout height from mContentViewHeight to the theme's action bar size,
     * e.g. 168 px to 112 px, by setting new layout params on each frame.
     */
    private void collapseToolbar() {
        // animate collapse
        TypedValue tv = new TypedValue();
        // The action bar height is resolved from the theme attribute and converted to pixels with
        // the screen's metrics.
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        ValueAnimator animator = ValueAnimator.ofInt(mContentViewHeight,
                actionBarHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                toolbar.setLayoutParams(lp);
            }
        });
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Returning true consumes the submit; results already follow each keystroke through
     * onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * Filters the full arrBook on every change and replaces the adapter's items with the matches.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<BookModel> modelArrayList = filter(arrBook, newText);
        if(mAdapter != null) {
            mAdapter.setFilter(modelArrayList);
        }
        return true;
    }

    SearchView searchView;

    /**
     * Returns the back arrow tinted white. mutate() gives the drawable its own state, so the tint
     * does not spread to other users of the same resource.
     */
    public static Drawable getColoredArrow(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        Drawable wrapped = DrawableCompat.wrap(drawable);

        if (drawable != null && wrapped != null) {
            drawable.mutate();
            DrawableCompat.setTint(wrapped, Color.WHITE);
        }
        return wrapped;
    }

    /**
     * Notification payload read from the launch intent in onCreate.
     */
    private NotifyClass notify;

    /**
     * Back is routed to exit(); if exit() throws, the default back handling runs instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                exit();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back from a category other than the first, with books loaded, returns to the first menu
     * entry. Otherwise back closes the drawer if it is open, or leaves the app after a yes in
     * non-portal builds and at once in portal builds.
     */
    private void exit() {
        if(positionItemMenu != 0 && arrBook != null && arrBook.size() > 0) {
            isSwipeRefreshLayout = false;
            positionItemMenu = 0;
            posMenu = 0;
            Cache.TimeCurrentStart = Utilities.getTimeCurrent();
            Cache.PosMenuEpaperSmart = posMenu;
            if (!isSwipeRefreshLayout) {
                showProgressBar();
            }
            LAST_INDEX = "0";
            // When the first entry is a single book (type 4) there is no category to return to, so
            // the screen closes.
            if (appModel != null && appModel.getMenus() != null && appModel.getMenus().get(0).getItemType() == 4) {
                finish();
            } else if (appModel != null && appModel.getMenus() != null){
                txtTitle.setText(appModel.getMenus().get(positionItemMenu).getItemName());
                openCategoryId(appModel.getMenus().get(positionItemMenu).getReferenceItemId());
            }
            drawerLayout.closeDrawers();
        } else {
            // This cleanup runs only when the app really leaves (yes to the confirmation, or the
            // portal build's back): it stops playback, empties the caches and resets the toolbar
            // color.
            final Runnable leave = new Runnable() {
                @Override
                public void run() {
                    COLOR_TOOLBAR = "";
                    Utilities.writeListToFile(MainActivity.this, null, Cache.OBJECT_ADS);
                    Utilities.writeListToFile(MainActivity.this, null, Cache.OBJECT_CACHE);
                    Utilities.writeListToFile(MainActivity.this, null, "OBJECT_BOOK");
                    Utilities.writeListToFile(MainActivity.this, null, Cache.CACHE_HINH);
                    Intent intentService = new Intent(MainActivity.this, Media_Player_Service_HubApp.class);
                    stopService(intentService);
                    editor = sp.edit();
                    editor.putInt(Cache.POSITION_SCROLL_VIEW, 0);
                    editor.putString(Cache.APP_DESTROY, "");
                    editor.putBoolean(Cache.CLICK_PLAY, false);
                    editor.putString(Cache.MEDIA_URL_YOUTUBE, "");
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.putBoolean(Cache.AUDIO, false);
                    editor.apply();
                    Cache.TimeCurrentStart = "";
                    Cache.mCountClickItem = 0;
                }
            };
            // Non-portal builds confirm before leaving; the No button only closes the dialog.
            if(!Config.IS_APP_PORTAL) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawers();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            MainActivity.this);
                    builder.setMessage(getText(R.string.exit_application));
                    builder.setPositiveButton(getText(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    leave.run();
                                    finish();
                                    LAST_INDEX = "0";
                                }
                            }
                    );

                    builder.setNegativeButton(getText(R.string.no_exit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder.create().show();
                }
            } else {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawers();
                }  else {
                    leave.run();
                    finish();
                    LAST_INDEX = "0";
                }
            }
        }
    }

    /**
     * Reads the cached ad config and sets up its banner by network id: 1 rotates local ads, 2
     * shows an AdMob banner, 3 a Facebook banner, and 0 hides the area. Other ids leave the area
     * as the layout defines it.
     */
    private void setUpQuangCao() {
        AdsAppModel ads = (AdsAppModel) Utilities.loadListFromFile(this, Cache.OBJECT_ADS);
        if(ads != null) {
            AdConfigModel item = ads.getBanner();
            // A missing banner config or network id 0 hides the area.
            if (item != null && item.getAdNetworkId() != 0) {
                switch (item.getAdNetworkId()) {
                    case 1: {
                        ArrayList<LocalAdModel> localAds = item.getLocalAds();
                        if (localAds != null && localAds.size() > 0) {
                            setupEpapersmart(localAds);
                        } else {
                            hideLinearQuangCao();
                        }
                        break;
                    }
                    case 2: {
                        // getExternalAd() is used without a null check, so network ids 2 and 3
                        // need an external ad in the config.
                        String adUnitID = item.getExternalAd().getAdUnitId();
                        if (!TextUtils.isEmpty(adUnitID)) {
                            setupAdmod(adUnitID);
                        } else {
                            hideLinearQuangCao();
                        }
                        break;
                    }
                    case 3: {
                        String adUnitID = item.getExternalAd().getAdUnitId();
                        if (!TextUtils.isEmpty(adUnitID)) {
                            setupFacebookAd(adUnitID);
                        } else {
                            hideLinearQuangCao();
                        }
                        break;
                    }
                    case 0:
                        hideLinearQuangCao();
                        break;
                    default:
                        break;
                }
            } else {
                hideLinearQuangCao();
            }
        } else {
            hideLinearQuangCao();
        }
    }

    RelativeLayout relaAdsMob;
    /**
     * INVISIBLE keeps the banner area's space, so the layout does not shift.
     */
    private void hideLinearQuangCao() {
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.INVISIBLE);
    }

    /****************Quảng cáo Admob****************/
    AdView admobAdView;
    /**
     * Adds a standard-size AdMob banner for the given unit id to the banner area and requests an
     * ad; the area is made visible before the ad loads and again when it arrives.
     */
    private void setupAdmod(String sAdUnitId) {
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.VISIBLE);
        admobAdView = new AdView(this);
        admobAdView.setAdUnitId(sAdUnitId);
        admobAdView.setAdSize(AdSize.BANNER);
        relaAdsMob.addView(admobAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        admobAdView.loadAd(adRequest);

        admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                relaAdsMob.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /****************Quảng cáo FaceBook****************/
    private com.facebook.ads.AdView facebookAdView;
    /**
     * Adds a 50-dp-high Facebook banner for the given placement id and loads it; the listener's
     * callbacks do nothing.
     */
    private void setupFacebookAd(String sAdUnitId) {
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        relaAdsMob.setVisibility(View.VISIBLE);
        facebookAdView = new com.facebook.ads.AdView(this, sAdUnitId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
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
        facebookAdView.loadAd();
    }

    /**
     * Releases both ad views, the adapter's ads and the local ad timer before the usual teardown.
     */
    @Override
    public void onDestroy() {
        if(facebookAdView != null) {
            facebookAdView.destroy();
        }
        if(admobAdView != null) {
            admobAdView.destroy();
        }
        if(mAdapter != null) {
            mAdapter.destroyAds();
        }
        if(timer != null) {
            timer.cancel();
        }
        super.onDestroy();
        // One call removes all of the receiver's registrations made in registerReceiver.
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
        // Leaves the footer state paused, so a new instance shows the play icon.
        btnPlay.setImageResource(R.drawable.btn_play);
        editor = sp.edit();
        editor.putBoolean(Cache.CLICK_PLAY, true);
        editor.apply();

        // Tells the service to leave the foreground state, as nothing shows this footer any more.
        Intent intentService = new Intent();
        intentService.setAction(Media_Player_Service_HubApp.ACTION_STOP_FOREGROUND);
        sendBroadcast(intentService);

        // Only a hint; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onStart() {
        isExits = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isExits = false;
        super.onStop();
    }

    /****************Quảng cáo epapersmart****************/
    final Handler handler = new Handler() {
        // Created on the main thread with the no-argument constructor, so these messages run on
        // the main thread and may touch views.
        @Override
        public void handleMessage(Message msg) {
            if (Utilities.checkInternetConnection(context)) {
                relaAdsMob.setVisibility(View.VISIBLE);
                // Advances the index cyclically: with 3 ads it goes -1, 0, 1, 2, 0. Only ads of
                // type 1 are shown; other types leave the previous image in place.
                if (itemNumber + 1 < Ads.size()) {
                    itemNumber++;
                } else {
                    itemNumber = 0;
                }
                final LocalAdModel item = Ads.get(itemNumber);
                if (item != null && item.getAdTypeId() == 1) {
                    imageAdsMob.setImageUrl(item.getImageUrl());
                    imageAdsMob.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the image opens the ad's link in whatever app handles a view
                            // intent for it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLinkUrl()));
                            startActivity(intent);
                        }
                    });
                }
            } else {
                // Offline, the area is hidden on each tick and shows again on the first tick back
                // online.
                relaAdsMob.setVisibility(View.INVISIBLE);
            }
        }
    };
    ArrayList<LocalAdModel> Ads = new ArrayList<>();
    /**
     * Sets up local banner rotation: the list and index are reset, and an image view is added with
     * height HEIGHT_HINH / 14, e.g. 1920 / 14 = 137 px (integer division).
     */
    private void setupEpapersmart(ArrayList<LocalAdModel> ads) {
        itemNumber = -1;
        Ads = ads;
        relaAdsMob = (RelativeLayout) findViewById(R.id.relaAdmod);
        imageAdsMob = null;
        relaAdsMob.setVisibility(View.VISIBLE);
        relaAdsMob.setBackgroundColor(getResources().getColor(R.color.black));
        imageAdsMob = new SmartImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sp.getInt(Cache.HEIGHT_HINH, 0) / 14);
        imageAdsMob.setLayoutParams(layoutParams);
        relaAdsMob.addView(imageAdsMob);

        // Fixed-delay timer: first tick after 100 ms, then one every 5000 ms until onDestroy
        // cancels it.
        timer = new Timer();
        timer.schedule(new ScheduledTaskWithHandler(), 100, 5000);//Rotate the ad every 5 seconds
    }

    Timer timer;
    /**
     * Runs on the Timer's background thread, so it only posts an empty message and lets the
     * main-thread handler change the views.
     */
    class ScheduledTaskWithHandler extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }
}
