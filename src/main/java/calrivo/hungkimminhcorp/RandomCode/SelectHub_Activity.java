/*
 * Runs the start screen where the user enters a code or picks a listed app, looks the code up on
 * the server, and hands the resulting AppModel to SplassScreen. onCreate wires the views, stores
 * screen metrics through TypeScreen, registers one broadcast receiver, and fills lineAppPublish
 * with up to two sections: a horizontal carousel of apps saved in the local Database
 * (CallAppDatabase, at index 0) and a grid of public apps fetched over the network
 * (CallGetPublicAppList into addAppPublish). Codes from the text box, notifications and broadcasts
 * all go through actionRequestServer, which opens the app, shows its about dialog first, or routes
 * to login or WebViewByCode depending on the error code. onResume reloads the signed-in customer
 * from the file cache, which drives the avatar and the user menu. A background CheckVersionTask
 * compares the store version with the installed one and can show an update prompt.
 */
package calrivo.hungkimminhcorp.RandomCode;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Adapter.ItemAppPublishAdapter;
import calrivo.hungkimminhcorp.Adapter.ItemAppPublishAdapter_Linear;
import calrivo.hungkimminhcorp.BuyCode.WebViewByCode;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Login.HubViewedActivity;
import calrivo.hungkimminhcorp.Login.LoginActivity;
import calrivo.hungkimminhcorp.Login.ProfileUser;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.Widget.CircleTransform;
import calrivo.hungkimminhcorp.chat_function.amazon.NotifyClass;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.check_update.MarketVersionChecker;
import calrivo.hungkimminhcorp.database.Database;
import calrivo.hungkimminhcorp.database.TinyDB;
import calrivo.hungkimminhcorp.search.SearchActivity;

public class SelectHub_Activity extends AppCompatActivity {

    /**
     * Animation timings in milliseconds used when the QR area is dismissed: relaLayout slides back
     * to its resting position after STARTUP_DELAY and takes ANIM_ITEM_DURATION to get there.
     */
    public static final int ANIM_ITEM_DURATION = 1000;
    public static final int ITEM_DELAY = 300;
    public static final int STARTUP_DELAY = 300;
    /**
     * Actions sent from other screens: a tapped AppModel (extra APP_MODEL) and a typed code (extra
     * APP_CODE). The receiver looks both up on the server.
     */
    public static final String ACTION_CLICK_APP_MODEL = "ACTION_CLICK_APP_MODEL";
    public static final String ACTION_INPUT_CODE = "ACTION_INPUT_CODE";
    /**
     * Not final because registerReceiver appends the package name to this action and to
     * ACTION_REFRESH_ACTIVITY. Any sender must build the same suffixed string or the receiver will
     * not match it.
     */
    public static String ACTION_FINISH_ACTIVITY = "ACTION_FINISH_ACTIVITY";
    public static String ACTION_REFRESH_ACTIVITY = "ACTION_REFRESH_ACTIVITY";
    /**
     * Handled by restarting this activity. The sign-out menu entry sends it.
     */
    public static final String ACTION_RECREATE_ACTIVITY = "ACTION_RECREATE_ACTIVITY";
    private static final int MY_REQUEST_CODE_CAMERA = 10;
    WebServicesRetrofix wsRef;
    Database db;
    Utilities utilities;
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Web view used only to load the session re-assignment page for the signed-in customer on each
     * onResume.
     */
    WebView wvReAssignSession;
    ImageView imgInfo, imgLightLed;
    ImageView img1, img2, img3, imgDeleteQRCode, imgUser, imgHelp;
    ImageView imgDoneCode;
    LinearLayout lineAppPublish;
    EditText edCode;
    RelativeLayout relaLayout_Random, viewQrCode;
    NestedScrollView relaRandom;
    RelativeLayout relaLayout, relaNhapCode;
    ViewGroup container;
    View viewSpace;
    /**
     * Grid adapter for the public-app section. It stays null until addAppPublish first renders a
     * non-empty list. The receiver uses that null check to choose between clicking through the
     * adapter and looking the code up directly.
     */
    ItemAppPublishAdapter mAdapter;
    /**
     * Notification prompt kept so checkNotification can dismiss an earlier one before building
     * another. Without this, repeated onResume calls would stack prompts.
     */
    private AlertDialog dialog;
    /**
     * Version check task kept between calls so checkVersionUpdate can tell whether one is still
     * pending or running.
     */
    private CheckVersionTask task;
    private TinyDB tinyDB;
    /**
     * Request headers from MyUtils.getHeader. They are attached to the token update request.
     */
    private Map<String, String> headers;
    private NotifyClass notify;
    private AppCompatActivity context = this;
    /**
     * Only flips the flash button's icon; nothing else in this code reads it.
     */
    boolean isLightOn = false;
    private String packageName = "";
    /**
     * Paging state for the saved-apps carousel. nextApp is the index the arrow buttons scroll to.
     * first and last hold the visible range from the latest scroll event. The defaults 0 to 3
     * match four items shown at start.
     */
    int nextApp = 3;
    int first = 0;
    int last = 3;
    /**
     * Last value read from the TinyDB key IS_SHOW_DIALOG. It becomes false once the user picks the
     * don't-show-again button.
     */
    private boolean isShow = true;
    private BroadcastReceiver receiver;
    /**
     * Signed-in customer loaded from the file cache; null means nobody is signed in. When null,
     * the user icon opens LoginActivity and error codes 100, 102 and 103 from a lookup also lead
     * to login.
     */
    CustomerModel customerModel;
    /**
     * Last public app list, from either the splash intent or the server. actionRequestServer
     * redraws the grid from it instead of fetching again when it is non-empty.
     */
    public ArrayList<AppModel> arrayListAppPublishModel = new ArrayList<>();
    /**
     * Shared click handler for the user and help icons. The user icon opens LoginActivity when
     * customerModel is null and the account popup otherwise. Help passes a fixed room id to
     * openRoom.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            switch (view.getId()) {

                case R.id.imgUser:

                    if (customerModel == null) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        showPopupMenu();
                    }

                    break;

                case R.id.imgHelp:
                    SelectHub_Activity.openRoom(SelectHub_Activity.this, "examplesupport");
                    break;
            }

        }

    };


    /**
     * Order matters here. sp is assigned before TypeScreen, which writes through it. packageName
     * is set before registerReceiver, which appends it to action names. Saved apps are drawn
     * before the public list, so the grid can take the slot after them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_random_code);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        tinyDB = new TinyDB(this);
        edCode = (EditText) findViewById(R.id.edCode);
        container = (ViewGroup) findViewById(R.id.container);
        relaRandom = (NestedScrollView) findViewById(R.id.relaRandom);
        relaLayout_Random = (RelativeLayout) findViewById(R.id.relaLayout_Random);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        lineAppPublish = (LinearLayout) findViewById(R.id.lineAppPublish);
        imgDeleteQRCode = (ImageView) findViewById(R.id.imgDeleteQRCode);
        imgLightLed = (ImageView) findViewById(R.id.imgLightLed);
        viewQrCode = (RelativeLayout) findViewById(R.id.viewQrCode);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swRefLayHubs);
        relaLayout = (RelativeLayout) findViewById(R.id.relaLayout);
        imgDoneCode = (ImageView) findViewById(R.id.imageDoneCode);
        relaNhapCode = (RelativeLayout) findViewById(R.id.relaNhapCode);
        imgUser = (ImageView) findViewById(R.id.imgUser);
        imgHelp = (ImageView) findViewById(R.id.imgHelp);
        imgInfo = (ImageView) findViewById(R.id.imgInfo);
        viewSpace = findViewById(R.id.viewSpace);

        // Config.IS_SHOW_FULL_LOGO hides the spacer view when set and shows it otherwise.
        if (!Config.IS_SHOW_FULL_LOGO) {
            viewSpace.setVisibility(View.VISIBLE);
        } else {
            viewSpace.setVisibility(View.GONE);
        }

        // Starts the store version check early; checkVersionUpdate does nothing when offline.
        checkVersionUpdate();

        wvReAssignSession = (WebView) findViewById(R.id.wvReAssignSession);
        wsRef = new WebServicesRetrofix(context);
        headers = MyUtils.getHeader(context);
        db = Database.getInstance(context);
        utilities = new Utilities(context);
        sp = this.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        TypeScreen();
        packageName = this.getApplicationContext().getPackageName();
        this.registerReceiver();
        // Pixel size of the screen, used below to size both background images.
        int screenWidth = MyUtils.getScreenWidth(context);
        int screenHeight = MyUtils.getScreenHeight(context);
        // The hub build shows no full-screen background. Other builds load bg_2 at screen size and
        // force img1's layout to exactly the screen's width and height.
        if (Config.APP_ID == Config.HUB_APP_ID) {
            img1.setImageDrawable(null);
        } else {
            Glide.with(context)
                    .load(R.drawable.bg_2)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(screenWidth + 4, screenHeight + 4)
                    .into(img1);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) img1.getLayoutParams();
            layoutParams1.width = screenWidth;
            layoutParams1.height = screenHeight;
            img1.setLayoutParams(layoutParams1);
        }
        // Read here and again in onResume, so coming back from login or profile screens refreshes
        // it.
        customerModel = (CustomerModel) Utilities.loadListFromFile(context, Cache.CUSTOMER);
        // Config.isNhapCode decides whether the code entry row is shown at all.
        if (Config.isNhapCode) {
            relaNhapCode.setVisibility(View.VISIBLE);
        } else {
            relaNhapCode.setVisibility(View.GONE);
        }

        // Upper-cases text as it enters the box, so the code sent to the server is upper case.
        edCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Search icon that the text watcher puts back on the left of the box.
        final Drawable dl = getResources().getDrawable(R.drawable.ic_search_grey_500_24dp);


        // Handles taps on the box's compound drawables. getCompoundDrawables returns left, top,
        // right, bottom, so index 2 is the right icon and index 0 the left. A release within the
        // right icon's width from the right edge clears the text; for a 600 px box with a 48 px
        // icon, that means x of 552 or more. A release over the left icon returns true, which
        // consumes it, so the click listener that opens SearchActivity does not fire.
        edCode.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    final int DRAWABLE_RIGHT = 2;
                    Drawable clearQuery = edCode.getCompoundDrawables()[DRAWABLE_RIGHT];

                    if (clearQuery != null && event.getX() >= (edCode.getWidth() - clearQuery.getBounds().width())) {
                        edCode.setText("");
                    }

                    final int DRAWABLE_LEFT = 0;
                    Drawable voiceSearch = edCode.getCompoundDrawables()[DRAWABLE_LEFT];

                    if (voiceSearch != null && event.getX() <= voiceSearch.getBounds().width()) {
                        return true;
                    }
                }
                return false;
            }
        });


        // The icon follows the text. onTextChanged sets ic_code and shows the done button only
        // when there is text. beforeTextChanged and afterTextChanged both set the search icon, so
        // after each edit the search icon is the one left showing.
        edCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edCode.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Drawable dr = getResources().getDrawable(R.drawable.ic_code);
                if (edCode.getText().toString().length() > 0) {
                    edCode.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                    imgDoneCode.setVisibility(View.VISIBLE);
                } else {
                    edCode.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                    imgDoneCode.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edCode.getText().toString().length() > 0) {
                    edCode.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
                } else {
                    edCode.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
                }

            }
        });


        // The keyboard's done action and the done button (below) both hide the keyboard and then
        // submit the current text. actionRequestServer ignores an empty code.
        edCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edCode.getWindowToken(), 0);
                    actionRequestServer(edCode.getText().toString());
                    return true;
                }
                return false;
            }
        });


        imgDoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edCode.getWindowToken(), 0);
                actionRequestServer(edCode.getText().toString());
            }
        });

        // A plain tap on the box opens SearchActivity instead of editing in place.
        edCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                startActivity(intent);
            }
        });


        // Sizes the QR area to the full screen height that TypeScreen stored a few steps earlier.
        // The default of 0 would apply only if nothing had been stored.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sp.getInt(Cache.HEIGHT_HINH, 0));
        viewQrCode.setLayoutParams(layoutParams);

        // Closing the QR area reloads the public list and hides the QR controls. It then slides
        // relaLayout back to translation 0 after 300 ms, over 1 s, with deceleration.
        imgDeleteQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallGetPublicAppList();
                imgDeleteQRCode.setVisibility(View.GONE);
                viewQrCode.setVisibility(View.GONE);
                imgInfo.setVisibility(View.GONE);
                ViewCompat.animate(relaLayout).translationY(0f).setStartDelay(STARTUP_DELAY)
                        .setDuration(ANIM_ITEM_DURATION).setInterpolator(
                        new DecelerateInterpolator(1.6f)).start();
            }
        });

        // Toggles the flash button between its on and off icons.
        imgLightLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLightOn) {
                    isLightOn = true;
                    imgLightLed.setImageResource(R.drawable.ic_icon_light_off);
                } else {
                    isLightOn = false;
                    imgLightLed.setImageResource(R.drawable.ic_icon_light);
                }
            }
        });

        // Tapping the QR area itself hides it the same way and also hides the flash button, but
        // does not reload the list.
        viewQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgDeleteQRCode.setVisibility(View.GONE);
                imgLightLed.setVisibility(View.GONE);
                viewQrCode.setVisibility(View.GONE);
                imgInfo.setVisibility(View.GONE);
                ViewCompat.animate(relaLayout).translationY(0f).setStartDelay(STARTUP_DELAY)
                        .setDuration(ANIM_ITEM_DURATION).setInterpolator(
                        new DecelerateInterpolator(1.6f)).start();
            }
        });

        // While the scroll view holds focus, a touch at least 72 px below its top clears focus and
        // hides the keyboard. Returning false lets the scroll view still handle the touch.
        relaRandom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (relaRandom.isFocused()) {
                    if (event.getY() >= 72) {
                        relaRandom.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(relaRandom.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        relaRandom.setSmoothScrollingEnabled(true);
        relaRandom.setHorizontalScrollBarEnabled(false);
        relaRandom.setVerticalScrollBarEnabled(false);

        // Saved apps are drawn first, so their section sits at index 0 of lineAppPublish before
        // the public grid is placed.
        CallAppDatabase();

        // When the splash screen passed a list, a clone is kept in the cache field and drawn
        // without a network call. Otherwise the list is fetched.
        if (getIntent().getSerializableExtra(SplassScreen.APP_INFO) != null) {
            ArrayList<AppModel> apps = (ArrayList<AppModel>) getIntent().getSerializableExtra(SplassScreen.APP_INFO);
            if (apps != null && apps.size() > 0) {
                arrayListAppPublishModel = (ArrayList<AppModel>) apps.clone();
                addAppPublish(apps);
            }
        } else {
            CallGetPublicAppList();
        }


        // Keeps the keyboard closed when the screen first appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edCode.getWindowToken(), 0);
        swipeRefreshLayout.setColorSchemeResources(R.color.toolBar, R.color.mantis, R.color.orange_700);
        // Pull to refresh redraws both sections. When offline, the spinner stops at once and the
        // reconnect bar appears. When online, the spinner is stopped inside CallGetPublicAppList's
        // callbacks.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utilities.checkInternetConnection(context)) {
                    CallAppDatabase();
                    CallGetPublicAppList();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    showSnackbar(relaRandom);
                }

            }
        });


        Bundle bundle = getIntent().getExtras();


        // A launch from a notification carries NOTIFY_CLASS. Its hub code is looked up at once,
        // and the notification is kept in the field so it is forwarded to SplassScreen later.
        if (bundle != null) {
            notify = (NotifyClass) bundle.getSerializable("NOTIFY_CLASS");
            if (notify != null) {
                actionRequestServer(notify.getHubCode());
                CallGetPublicAppList();
            }
        }
        imgUser.setOnClickListener(onClickListener);
        imgHelp.setOnClickListener(onClickListener);


        // The hub build uses a plain colored container and the hub logo. Other builds size the
        // container to bg_3's aspect ratio at full screen width.
        if (Config.APP_ID == Config.HUB_APP_ID) {
            relaLayout_Random.setBackground(null);
            container.setBackgroundResource(R.color.bg_blue2);
            img3.setImageResource(R.drawable.ic_logo_epapersmart);
            img2.setVisibility(View.GONE);
        } else {
            container.setBackgroundResource(R.color.transparent);
            // inJustDecodeBounds fills only outWidth and outHeight, so the resource's size is read
            // without allocating a bitmap.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.bg_3, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // Height that keeps the image's proportions at full screen width. For example, a
            // 1440x960 image on a 1080 px wide screen gives a ratio of 1.5 and a height of 720.
            double imageRatio = (double) imageWidth / (double) imageHeight;
            final int heightHd = (int) (screenWidth / imageRatio);
            img2.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(R.drawable.bg_3)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(screenWidth + 4, heightHd + 4)
                    .into(img2);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) container.getLayoutParams();
            layoutParams2.width = screenWidth;
            layoutParams2.height = heightHd;
            container.setLayoutParams(layoutParams2);
        }
        // Sends the token and device id to the server once per creation of this screen.
        updateToken();

    }

    /**
     * Opens a chat room by id in one specific messaging app when that package is installed,
     * limiting the view intent to that package. Otherwise it shows a toast asking the user to
     * install the app and opens the app's store page. An empty id does nothing.
     */
    public static void openRoom(Context mContext, String roomID) {
        if (TextUtils.isEmpty(roomID)) {
            return;
        }
        if (Utilities.isAppInstalled(mContext, "com.facebook.orca")) {
            if (!TextUtils.isEmpty(roomID)) {
                Uri uri = Uri.parse("http://m.me/" + roomID);
                Intent intentOpen = new Intent(Intent.ACTION_VIEW, uri);
                intentOpen.setPackage("com.facebook.orca");
                mContext.startActivity(intentOpen);
            }
        } else {
            MyUtils.showToast(mContext, R.string.request_install_facebook_messenger);
            Utilities.openApplicationInStore(mContext, "com.facebook.orca");
        }
    }

    /**
     * Account menu anchored to the user icon; it is only reached while signed in. action_0 opens
     * search, action_1 the profile and action_2 the viewed-hubs list.
     */
    private void showPopupMenu() {
        PopupMenu popup = new PopupMenu(context, imgUser);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_0:
                        Intent intent1 = new Intent(getApplicationContext(), SearchActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.action_1:
                        Intent intent2 = new Intent(context, ProfileUser.class);
                        startActivity(intent2);
                        break;
                    case R.id.action_2:
                        Intent intent3 = new Intent(context, HubViewedActivity.class);
                        startActivity(intent3);
                        break;
                    case R.id.action_3:
                        // Sign-out clears the cached customer, resets the customer id to "0" and
                        // stops the media player service. It then broadcasts
                        // ACTION_RECREATE_ACTIVITY, which this activity's own receiver turns into
                        // a restart.
                        Utilities.writeListToFile(context, null, Cache.CUSTOMER);
                        utilities.setCustomerID("0");
                        final Intent intent = new Intent(context, Media_Player_Service_HubApp.class);
                        stopService(intent);
                        Intent intent_recreate = new Intent();
                        intent_recreate.setAction(ACTION_RECREATE_ACTIVITY);
                        sendBroadcast(intent_recreate);
                        break;
                }
                return true;
            }
        });

        popup.inflate(R.menu.menu_popup_1);
        popup.show();
    }

    /**
     * Builds the saved-apps carousel from the local Database and puts it at index 0 of
     * lineAppPublish, replacing the view already there. The database is read on the calling
     * thread. When no saved app exists, the view at index 0 is removed instead.
     */
    private void CallAppDatabase() {
        if (db.isExistsAppInfo()) {
            final ArrayList<AppModel> arrayListAppModel = db.getArrayAppInfo();
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.blog_layout_content_section, null);

            // When Config.isShowAppViewed is off, the section is still inflated and added, only
            // hidden.
            if (Config.isShowAppViewed) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }

            if (arrayListAppModel != null && arrayListAppModel.size() > 0) {
                TextView txtTitle = (TextView) v.findViewById(R.id.txtSectionTitle);

                if (Config.IS_TEXT_COLOR_WHITE) {
                    txtTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    txtTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
                }
                final ImageView imgPreAppSave = (ImageView) v.findViewById(R.id.imgPreAppSave);
                final ImageView imgNextAppSave = (ImageView) v.findViewById(R.id.imgNextAppSave);

                // Starting arrows: previous is always hidden, and next shows only when there are
                // more than four items, matching the default visible range 0 to 3.
                if (arrayListAppModel.size() > 4) {
                    if (imgPreAppSave != null) {
                        imgPreAppSave.setVisibility(View.GONE);
                    }
                    if (imgNextAppSave != null) {
                        imgNextAppSave.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (imgPreAppSave != null) {
                        imgPreAppSave.setVisibility(View.GONE);
                    }
                    if (imgNextAppSave != null) {
                        imgNextAppSave.setVisibility(View.GONE);
                    }
                }


                final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerContentSection);
                txtTitle.setText(getText(R.string.hub_da_xem));
                final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setHasFixedSize(true);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    recyclerView.setNestedScrollingEnabled(false);
                }
                recyclerView.setLayoutManager(mLayoutManager);
                // This adapter is local to the carousel; the field mAdapter belongs to the public
                // grid.
                final ItemAppPublishAdapter_Linear mAdapter = new ItemAppPublishAdapter_Linear(arrayListAppModel, v.getContext(), recyclerView);
                recyclerView.setAdapter(mAdapter);


                // Keeps a single carousel at index 0 across repeated calls.
                if (lineAppPublish.getChildAt(0) != null) {
                    lineAppPublish.removeViewAt(0);
                }
                lineAppPublish.addView(v, 0);


                // Recomputes arrow visibility from the visible range on every scroll. With 6
                // items: first 0 and last 3 shows only next and resets nextApp to 3; first 1 and
                // last 4 shows both; first 2 and last 5 shows only previous and sets nextApp to 5.
                // With all items visible both arrows hide, except that exactly four items keeps
                // next shown.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // The adapter's position is read first; the branches below may overwrite
                        // it.
                        nextApp = mAdapter.getmPosition();
                        first = mLayoutManager.findFirstVisibleItemPosition();
                        last = mLayoutManager.findLastVisibleItemPosition();

                        if (arrayListAppModel != null && imgPreAppSave != null && imgNextAppSave != null) {
                            if (first == 0 && last == arrayListAppModel.size() - 1) {
                                if (arrayListAppModel.size() == 4) {
                                    if (last < arrayListAppModel.size()) {
                                        imgPreAppSave.setVisibility(View.GONE);
                                        imgNextAppSave.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    imgPreAppSave.setVisibility(View.GONE);
                                    imgNextAppSave.setVisibility(View.GONE);
                                }

                            } else if (first > 0 && last < arrayListAppModel.size() - 1) {
                                imgPreAppSave.setVisibility(View.VISIBLE);
                                imgNextAppSave.setVisibility(View.VISIBLE);

                            } else if (first == 0 && last < arrayListAppModel.size() - 1) {
                                imgPreAppSave.setVisibility(View.GONE);
                                imgNextAppSave.setVisibility(View.VISIBLE);
                                nextApp = 3;

                            } else if (first > 0 && last == arrayListAppModel.size() - 1) {
                                imgPreAppSave.setVisibility(View.VISIBLE);
                                imgNextAppSave.setVisibility(View.GONE);
                                nextApp = arrayListAppModel.size() - 1;

                            }
                        }


                    }

                });
                // With both arrows visible, next jumps to one past the last visible item;
                // otherwise it steps from nextApp. The result is clamped to the last index. For
                // example, with 6 items and item 4 last visible it scrolls to 5, and anything past
                // 5 is clamped to 5.
                imgNextAppSave.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (imgPreAppSave.getVisibility() == View.VISIBLE && imgNextAppSave.getVisibility() == View.VISIBLE) {
                            nextApp = last;
                            nextApp = nextApp + 1;
                        } else {
                            nextApp = nextApp + 1;
                        }
                        if (nextApp > arrayListAppModel.size() - 1) {
                            nextApp = arrayListAppModel.size() - 1;
                        }
                        mLayoutManager.scrollToPosition(nextApp);
                    }

                });

                // Mirror of the next arrow. It goes to one before the first visible item when both
                // arrows show, otherwise to nextApp minus one, clamped at 0. For example, with
                // item 1 first visible it scrolls to 0.
                imgPreAppSave.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (imgPreAppSave.getVisibility() == View.VISIBLE && imgNextAppSave.getVisibility() == View.VISIBLE) {
                            nextApp = first;
                            nextApp = nextApp - 1;
                        } else {
                            nextApp = nextApp - 1;
                        }
                        if (nextApp < 0) {
                            nextApp = 0;
                        }
                        mLayoutManager.scrollToPosition(nextApp);
                    }

                });
            }
        } else {
            if (lineAppPublish.getChildAt(0) != null) {
                lineAppPublish.removeViewAt(0);
            }
        }

    }


    /**
     * Fetches the public app list asynchronously, with Config.SIZE_REQUEST as the first argument,
     * and redraws the grid through addAppPublish. The swipe spinner stops when a non-null body
     * arrives, whether its result string is empty or not. On failure the spinner stops and the
     * reconnect bar appears. When offline, only the bar is shown and no request is made.
     */
    private void CallGetPublicAppList() {
        if (Utilities.checkInternetConnection(context)) {
            final Call<ReturnResult> call = wsRef.initializeRes().getAppFeatureList(Config.SIZE_REQUEST, 0);
            call.enqueue(new Callback<ReturnResult>() {
                @Override
                public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        if (!TextUtils.isEmpty(response.body().getGetAppFeatureListResult())) {
                            // The anonymous TypeToken subclass captures the generic List<AppModel>
                            // type, so wsRef.parse can build a typed list.
                            Type data = new TypeToken<List<AppModel>>() {
                            }.getType();
                            ReturnResult returnResult = wsRef.parse(response.body().getGetAppFeatureListResult(), data);
                            if (returnResult.getData() != null) {
                                arrayListAppPublishModel = (ArrayList<AppModel>) returnResult.getData();
                                // A non-empty list replaces the cached field and is drawn. An
                                // empty list still replaces the field but leaves the grid as it
                                // was. Null data reaches addAppPublish, which ignores it.
                                if (arrayListAppPublishModel.size() > 0) {
                                    addAppPublish(arrayListAppPublishModel);
                                }
                            } else {
                                addAppPublish(null);
                            }

                            // The call has already completed here, so cancelling only marks it.
                            call.cancel();
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }


                }

                @Override
                public void onFailure(Throwable t) {
                    swipeRefreshLayout.setRefreshing(false);
                    showSnackbar(relaRandom);
                }
            });
        } else {
            showSnackbar(relaRandom);
        }


    }

    /**
     * Shows an indefinite bar saying there is no connection. Its action retries the public list
     * when online, or shows a fresh bar on the same view when still offline, so the user can keep
     * retrying.
     */
    private void showSnackbar(final View v) {
        Snackbar snackbar
                = Snackbar
                .make(v, getText(R.string.internet_not_connected), Snackbar.LENGTH_INDEFINITE)
                .setAction(getText(R.string.reconnect), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utilities.checkInternetConnection(context)) {
                            CallGetPublicAppList();
                        } else {
                            showSnackbar(v);
                        }
                    }
                });
        snackbar.setActionTextColor(Color.BLUE);
        // Restyles the bar's message, found by the design library's snackbar_text id, as white 14
        // sp text.
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        snackbar.show();
    }

    /**
     * Stores the screen's diagonal in inches and its pixel width and height in the MyFileRef
     * preferences, and resets the stored menu position to 0. The diagonal is sqrt((w/dpi)^2 +
     * (h/dpi)^2). For example, 1080x1920 px at 480 dpi gives sides of 2.25 and 4 inches and a
     * diagonal of about 4.59, below the 6-inch threshold addAppPublish uses for a fourth column.
     * sp must be set first. commit writes synchronously.
     */
    public void TypeScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        int densityDpi = dm.densityDpi;
        double wi = (double) widthPixels / (double) densityDpi;
        double hi = (double) heightPixels / (double) densityDpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenDiagonal = Math.sqrt(x + y);
        editor = sp.edit();
        editor.putFloat(Cache.INCH, (float) screenDiagonal);
        editor.putInt(Cache.WIDTH_HINH, widthPixels);
        editor.putInt(Cache.HEIGHT_HINH, heightPixels);
        editor.putInt(Config.POSITION_CLICK_ITEM_MENU, 0);
        editor.commit();
    }


    /**
     * Looks up a code on the server with the device id, showing a modal progress dialog while it
     * waits. Empty codes are ignored, and being offline shows the reconnect bar. Error code 0 with
     * data opens the app. Codes 100, 102 and 103 lead to LoginActivity or WebViewByCode. Every
     * other case, including 101 and code 0 without data, shows the server's message.
     */
    private void actionRequestServer(final String appCode) {
        if (Utilities.checkInternetConnection(context)) {
            if (!TextUtils.isEmpty(appCode)) {
                if (Utilities.checkInternetConnection(context)) {
                    final ProgressDialog progressDialog = ProgressDialog.show(context
                            , "", getText(R.string.checking));
                    // The progress dialog is dismissed first in both callbacks, so it never
                    // outlives the request.
                    final Call<ReturnResult> call = wsRef.initializeRes().getAppInfo(appCode, Utilities.getUserDeviceID(context));
                    call.enqueue(new Callback<ReturnResult>() {
                        @Override
                        public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                            progressDialog.dismiss();
                            // A null body or empty result leaves the screen unchanged except for
                            // closing the progress dialog.
                            if (response.body() != null && !TextUtils.isEmpty(response.body().getGetAppInfoResult())) {
                                // Once any result arrives, the code is recorded in Config as the
                                // current one and the box is cleared before the result is
                                // examined.
                                Cache.isAutoMain = false;
                                Config.APP_CODE = appCode;
                                edCode.setText("");
                                // Parsed as a single AppModel, unlike the list parse in
                                // CallGetPublicAppList.
                                ReturnResult returnResult = wsRef.parse(response.body().getGetAppInfoResult(), AppModel.class);
                                if (returnResult.getErrorCode() == 0 && returnResult.getData() != null) {
                                    AppModel appModel = (AppModel) returnResult.getData();
                                    if (appModel != null) {
                                        // A first-time app goes through checkAbout, which stores
                                        // it in the database. An app already stored goes straight
                                        // to SplassScreen, carrying the notification if there was
                                        // one.
                                        if (!db.isExistsAppInfo(appModel.getAppId())) {
                                            checkAbout(appModel, appCode);
                                        } else {
                                            Intent intent = new Intent(SelectHub_Activity.this.context, SplassScreen.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra(SplassScreen.APP_INFO, appModel);
                                            if (notify != null) {
                                                intent.putExtra("NOTIFY_CLASS", notify);
                                            }
                                            startActivity(intent);

                                        }
                                        edCode.setText("");

                                        // Redraws the saved-apps section. The public grid is drawn
                                        // from the cached list when it has entries and fetched
                                        // otherwise.
                                        CallAppDatabase();

                                        if (arrayListAppPublishModel.size() > 0) {
                                            addAppPublish(arrayListAppPublishModel);
                                        } else {
                                            CallGetPublicAppList();
                                        }
                                    }
                                } else if (returnResult.getErrorCode() == 100 ||
                                        returnResult.getErrorCode() == 102 || returnResult.getErrorCode() == 103) {
                                    AppModel appModel1 = (AppModel) returnResult.getData();
                                    // Without a signed-in customer the user is sent to log in
                                    // first. With one, the app id from the response opens
                                    // WebViewByCode, or the server message is shown when no app
                                    // came back.
                                    if (customerModel == null) {
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivity(intent);
                                    } else {
                                        if (appModel1 != null) {
                                            Intent intent = new Intent(context, WebViewByCode.class);
                                            intent.putExtra("appID", appModel1.getAppId());
                                            startActivity(intent);
                                        } else {
                                            showDialogError(returnResult.getErrorMessage());
                                        }
                                    }
                                } else if (returnResult.getErrorCode() == 101) {
                                    showDialogError(returnResult.getErrorMessage());
                                } else {
                                    showDialogError(returnResult.getErrorMessage());

                                }
                            }
                            // The call has already completed here, so cancelling only marks it.
                            call.cancel();

                        }

                        @Override
                        public void onFailure(Throwable t) {
                            progressDialog.dismiss();
                            showSnackbar(relaRandom);
                        }
                    });
                } else {
                    showSnackbar(relaRandom);
                }
            }
        } else {
            showSnackbar(relaRandom);
        }
    }

    /**
     * Shows the server's message with a single close button that does nothing beyond the dialog's
     * own dismissal. Any exception while building or showing it is printed and otherwise ignored.
     */
    private void showDialogError(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(getText(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Prepares a newly fetched app for local storage and launch. It copies the layout's logo and
     * splash URLs into the local image fields and takes the first menu's reference item id, or an
     * empty string when there are no menus. It then sets the app code, inserts the app into the
     * database, and starts SplassScreen. CLEAR_TOP with SINGLE_TOP reuses an existing SplassScreen
     * in the task and finishes the activities above it.
     */
    private void goToSplassScreen(AppModel appModel, String appCode) {
        appModel.setLocalImageLogo(appModel.getLayout().getLogoUrl());
        appModel.setLocalImageStringSplass(appModel.getLayout().getSplashingImageUrl());
        if (appModel.getMenus().size() > 0) {
            appModel.setReferenceItemIdFirst(String.valueOf(appModel.getMenus().get(0).getReferenceItemId()));
        } else {
            appModel.setReferenceItemIdFirst("");
        }

        // The box's text wins when it is non-empty. actionRequestServer clears the box before
        // reaching here, so on that path the passed code is the one stored.
        if (!TextUtils.isEmpty(edCode.getText().toString())) {
            appModel.setAppCode(edCode.getText().toString());
        } else {
            appModel.setAppCode(appCode);
        }
        // The insert happens before launch, so the next CallAppDatabase lists this app among the
        // saved ones.
        db.insertAppInfo(appModel);
        Intent intent = new Intent(context, SplassScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(SplassScreen.APP_INFO, appModel);
        if (notify != null) {
            intent.putExtra("NOTIFY_CLASS", notify);
        }
        SelectHub_Activity.this.context.startActivity(intent);
        Cache.isAutoMain = false;
    }

    /**
     * Apps with about text show it in showDialog first and launch only from that dialog's
     * txtNextApp button. Apps without it launch at once.
     */
    private void checkAbout(AppModel appModel, String appCode) {
        if (!TextUtils.isEmpty(appModel.getAbout())) {
            showDialog(appModel, context, appCode);
        } else {
            goToSplassScreen(appModel, appCode);


        }
    }

    /**
     * Builds the public-app grid and places it in lineAppPublish: at index 1 when saved apps exist
     * so it follows their carousel, otherwise at index 0. In either case it replaces the view
     * already at that index. Null or empty input changes nothing. The grid shows at most
     * Config.SIZE_MORE items, with a more link to MoreAppPublishActivity when the list is longer,
     * while the whole list is written to a file in the background.
     */
    private void addAppPublish(final ArrayList<AppModel> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            final ArrayList<AppModel> appModelArrayList = new ArrayList<>();
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.blog_layout_content_section, null);
            TextView txtTitle = (TextView) v.findViewById(R.id.txtSectionTitle);

            if (Config.IS_TEXT_COLOR_WHITE) {
                txtTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                txtTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
            }


            TextView txtThem = (TextView) v.findViewById(R.id.txtThem);
            final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerContentSection);
            txtTitle.setText(getText(R.string.hub_khac));
            int size = arrayList.size();
            // Only the first Config.SIZE_MORE entries are copied into the grid's list; the more
            // link appears only when something was left out.
            if (arrayList.size() > Config.SIZE_MORE) {
                txtThem.setVisibility(View.VISIBLE);
                for (int j = 0; j < Config.SIZE_MORE; j++) {
                    appModelArrayList.add(arrayList.get(j));
                }
            } else {
                txtThem.setVisibility(View.GONE);
                for (int j = 0; j < size; j++) {
                    appModelArrayList.add(arrayList.get(j));
                }
            }
            // Three columns normally, four when the stored diagonal is at least 6 inches. For
            // example, 6.3 gives 4 and 5.5 gives 3. The default of 0 applies when TypeScreen has
            // not stored a value.
            int numberOfColumns = 3;
            float inch = sp.getFloat(Cache.INCH, 0);
            if (inch >= 6) {
                numberOfColumns = 4;
            }


            GridLayoutManager mLayoutManager = new GridLayoutManager(context, numberOfColumns);
            recyclerView.setHasFixedSize(true);
            // Turns off nested scrolling so the grid scrolls with the outer NestedScrollView
            // instead of on its own.
            recyclerView.setNestedScrollingEnabled(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                recyclerView.setNestedScrollingEnabled(false);
            }
            recyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new ItemAppPublishAdapter(appModelArrayList, v.getContext(), recyclerView);
            recyclerView.setAdapter(mAdapter);
            if (lineAppPublish.getChildAt(0) == null && lineAppPublish.getChildCount() == 1) {
                lineAppPublish.addView(v, 0);
            } else {

                if (db.isExistsAppInfo()) {
                    if (lineAppPublish.getChildAt(1) != null) {
                        lineAppPublish.removeViewAt(1);
                    }
                    lineAppPublish.addView(v, 1);
                } else {
                    if (lineAppPublish.getChildAt(0) != null) {
                        lineAppPublish.removeViewAt(0);
                    }
                    lineAppPublish.addView(v, 0);
                }

            }
            // The more link opens the full list screen.
            txtThem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SelectHub_Activity.this.context, MoreAppPublishActivity.class);
                    startActivity(intent);

                }
            });

            // Writes the whole incoming list, not only the shown items, on a background thread so
            // the main thread is not blocked by file output.
            AsyncTask<Void, Void, Void> loadAppModelToCacheMemory = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    MyUtils.writeListAppModelToFile(arrayList, context);
                    return null;
                }
            };
            loadAppModelToCacheMemory.execute();


        }


    }

    /**
     * Appends the package name to two action names and then registers one receiver for all five
     * actions, so packageName must be set before this runs. Finish closes the screen; refresh
     * redraws both sections; recreate restarts this activity. A clicked AppModel goes through the
     * grid adapter when it exists, or otherwise through a code lookup. A non-empty APP_CODE extra
     * is looked up directly.
     */
    private void registerReceiver() {
        ACTION_FINISH_ACTIVITY = ACTION_FINISH_ACTIVITY + packageName;
        ACTION_REFRESH_ACTIVITY = ACTION_REFRESH_ACTIVITY + packageName;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Compared against the suffixed names, so a broadcast with the plain action name
                // does not match here.
                if (intent.getAction().equals(ACTION_FINISH_ACTIVITY)) {
                    finish();
                } else if (intent.getAction().equals(ACTION_REFRESH_ACTIVITY)) {
                    CallAppDatabase();
                    CallGetPublicAppList();
                } else if (intent.getAction().equals(ACTION_RECREATE_ACTIVITY)) {
                    startActivity(new Intent(context, SelectHub_Activity.class));
                    SelectHub_Activity.this.finish();
                } else if (intent.getAction().equals(ACTION_CLICK_APP_MODEL)) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        AppModel appModel = (AppModel) bundle.getSerializable("APP_MODEL");
                        if (appModel != null) {
                            // Once the grid exists, the adapter handles the click the same way a
                            // tap in the grid would. Before that, only the app's code is
                            // available, so it goes to the server.
                            if (mAdapter != null) {
                                mAdapter.clickItem(appModel);
                            } else {
                                final String appCode = appModel.getAppCode();
                                if (!TextUtils.isEmpty(appCode)) {
                                    actionRequestServer(appCode);
                                }
                            }
                        }
                    }
                } else if (intent.getAction().equals(ACTION_INPUT_CODE)) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        final String code = bundle.getString("APP_CODE", "");
                        if (!TextUtils.isEmpty(code)) {
                            actionRequestServer(code);
                        }
                    }
                }
            }
        };
        // Only senders holding this app's signature permission (its own screens) reach the receiver.
        this.registerReceiver(receiver, new IntentFilter(ACTION_FINISH_ACTIVITY), Config.PRIVATE_BROADCAST, null);
        this.registerReceiver(receiver, new IntentFilter(ACTION_REFRESH_ACTIVITY), Config.PRIVATE_BROADCAST, null);
        this.registerReceiver(receiver, new IntentFilter(ACTION_RECREATE_ACTIVITY), Config.PRIVATE_BROADCAST, null);
        this.registerReceiver(receiver, new IntentFilter(ACTION_CLICK_APP_MODEL), Config.PRIVATE_BROADCAST, null);
        this.registerReceiver(receiver, new IntentFilter(ACTION_INPUT_CODE), Config.PRIVATE_BROADCAST, null);
    }

    /**
     * A single unregisterReceiver call removes this receiver from all five filters it was
     * registered for. The gc call only requests a collection; the runtime may ignore it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Reloads the customer every time the screen returns, so a sign-in or sign-out elsewhere shows
     * up here. When signed in, the avatar is drawn as a circle (or a default login icon is used)
     * and the session page is loaded with the customer id. When signed out, the stored customer id
     * is reset to "0". showDialog's dismiss listener also calls this method directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        customerModel = (CustomerModel) Utilities.loadListFromFile(context, Cache.CUSTOMER);

        if (customerModel != null) {
            if (!TextUtils.isEmpty(customerModel.getAvatar())) {
                Glide.with(this)
                        .load(customerModel.getAvatar())
                        .transform(new CircleTransform(context))
                        .into(imgUser);
            } else {
                imgUser.setImageResource(R.drawable.ic_user_login);
            }

            // JavaScript, the chrome client and multiple-window support are configured on this web
            // view right after the load is requested.
            wvReAssignSession.loadUrl("https://portal.service.example/User/ReAssignSession?CustomerId=" + customerModel.getCustomerId());
            wvReAssignSession.getSettings().setJavaScriptEnabled(true);
            wvReAssignSession.setWebChromeClient(new WebChromeClient());
            wvReAssignSession.getSettings().setSupportMultipleWindows(true);
            wvReAssignSession.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wvReAssignSession.setWebViewClient(new WebViewClient());

        } else {
            utilities.setCustomerID("0");
            imgUser.setImageResource(R.drawable.ic_user);
        }
        checkNotification(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_REQUEST_CODE_CAMERA) {
            int grantResult = grantResults[0];
        }
    }

    /**
     * Back asks for confirmation before finishing; all other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getText(R.string.exit_application));
            builder.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.dismiss();

                    finish();

                }
            });
            builder.setNegativeButton(getText(R.string.no_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // consume the key so the activity only closes when the user confirms
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Full-screen dialog that shows the app's about text before launch. The web view stays hidden
     * behind a progress wheel until the page finishes loading. txtNextApp stores and launches the
     * app. Dismissing the dialog by any route calls onResume to refresh this screen.
     */
    public void showDialog(final AppModel appModel, final AppCompatActivity activity, final String appCode) {
        // Semi-transparent dark backdrop behind the about content.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E6424242")));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_about);
        ImageView imgDelete = (ImageView) dialog.findViewById(R.id.imageDelete);
        final ImageView imgApp = (ImageView) dialog.findViewById(R.id.imgApp);
        final TextView txtAppName = (TextView) dialog.findViewById(R.id.txtAppName);
        final WebView webView = (WebView) dialog.findViewById(R.id.webView);
        webView.setVisibility(View.GONE);
        TextView txtNextApp = (TextView) dialog.findViewById(R.id.txtNextApp);
        final NestedScrollView nestScrollView = (NestedScrollView) dialog.findViewById(R.id.nestScrollView);
        final ProgressWheel progressWheel = (ProgressWheel) dialog.findViewById(R.id.progressBar);
        progressWheel.setVisibility(View.VISIBLE);
        webView.reload();
        webView.requestLayout();
        // The close icon steps the web view back and dismisses the dialog.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
                dialog.dismiss();
                dialog.onBackPressed();

            }
        });
        Glide.with(activity)
                .load(appModel.getLayout().getLogoUrl())
                .into(imgApp);
        txtAppName.setText(appModel.getAppName());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Strips "<br" fragments before extracting addresses, so a break tag does not stick to an
        // address; only the first address found is kept.
        List<String> list_url = Utilities.extractUrls(appModel.getAbout().trim().replace("<br", ""));
        String url = "";
        if (list_url.size() > 0) {
            url = list_url.get(0);
        }

        // Replaces the client set above. Links clicked in the about page open in the same web
        // view, and the progress wheel is swapped for the page once loading finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                nestScrollView.scrollTo(20, 20);
                webView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // When the trimmed about text is exactly one address, extractUrls returns it and it equals
        // the text, so that page is loaded directly. Text that mentions an address inside other
        // words is wrapped in an HTML page instead, with CSS that scales images down to the page
        // width.
        if (!TextUtils.isEmpty(url) && url.equals(appModel.getAbout().trim())) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(null, "<head> <style>img{display: inline;height: auto;max-width:   100%;}</style> <style>body {font-family: 'Roboto';  }</style></head><html><body>" + appModel.getAbout() + "</body></html>", "text/html", "UTF-8", null);
        }
        // Launch continues from here: the app is stored and started, the dialog closes, and the
        // saved-apps section is redrawn so it now includes this app.
        txtNextApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSplassScreen(appModel, appCode);
                dialog.dismiss();
                CallAppDatabase();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.cancel();
                onResume();
            }
        });
        dialog.show();

    }

    /**
     * When notifications are disabled for the app, shows a prompt unless the user earlier chose
     * don't-show-again, which stores false under IS_SHOW_DIALOG in TinyDB. Any earlier prompt is
     * dismissed first so repeated onResume calls do not stack them. Exceptions are printed and
     * ignored.
     */
    public void checkNotification(Context context) {
        try {
            if (context != null && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The default of true means the prompt shows until the user opts out.
                isShow = tinyDB.getBoolean("IS_SHOW_DIALOG", true);
                if (isShow == true) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PopupTheme);
                    builder.setTitle(context.getResources().getString(R.string.notify))
                            .setMessage(context.getResources().getString(R.string.notification_disabled))
                            .setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    tinyDB.putBoolean("IS_SHOW_DIALOG", false);

                                }
                            })
                            .setPositiveButton(context.getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Opens this app's page in the system settings, where
                                    // notifications can be turned back on. NEW_TASK is set because
                                    // the context passed in need not be an activity.
                                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);

                                }
                            })

                    ;
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Posts the token from MyUtils.getToken and the device id as query parameters, with the shared
     * headers. Nothing is sent when the token is empty. The reply goes to parseJson, and a failure
     * shows a toast with the network error code. When offline, MyUtils.showThongBao is called
     * instead.
     */
    private void updateToken() {
        if (MyUtils.checkInternetConnection(context)) {
            String token = MyUtils.getToken(context);
            if (!TextUtils.isEmpty(token)) {
                AndroidNetworking.post(WebServicesRetrofix.UpdateAppToken + "Token=" + token + "&DeviceId=" + Utilities.getUserDeviceID(context))
                        .addHeaders(headers)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String result) {
                                parseJson(result);
                            }

                            @Override
                            public void onError(ANError anError) {
                                // If reading the error code throws, the toast shows an empty
                                // string.
                                String error = "";
                                try {
                                    error = "UpdateAppToken Error " + anError.getErrorCode();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                MyUtils.showToast(context, error);
                            }
                        });
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Cuts the reply from its first '{' to its last '}' and unescapes JSON escape sequences, then
     * reads ErrorMessage and ErrorCode. For a reply like "{\"ErrorCode\":0}" wrapped in quotes,
     * the cut keeps {\"ErrorCode\":0} and unescaping yields {"ErrorCode":0}. A reply with no
     * braces makes substring throw; that, like any parse error, is printed and ignored.
     */
    private void parseJson(String json) {
        try {
            String jsonString;
            int first = json.indexOf("{");
            int end = json.lastIndexOf("}");
            jsonString = json.substring(first, end + 1);
            jsonString = JsonEscape.unescapeJson(jsonString);
            JSONObject object = new JSONObject(jsonString);
            object.getString("ErrorMessage");
            object.getInt("ErrorCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when online. A task that is still pending or running is left alone, so checks
     * never overlap.
     */
    private void checkVersionUpdate() {
        if (MyUtils.checkInternetConnection(getApplicationContext())) {
            if (task == null) {
                task = new CheckVersionTask();
                task.execute();
            } else if (task.getStatus() == AsyncTask.Status.FINISHED) {//kĩ thuật ngăn tiến trình bị chạy 2 lần
                task = new CheckVersionTask();
                task.execute();
            }

        }
    }

    /**
     * Background comparison of the store's version string with the installed versionName. It
     * returns true only when the store version is newer.
     */
    private class CheckVersionTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean updateIsAvailable = false;
            try {
                // Network lookup, which is why this runs in doInBackground and not on the main
                // thread.
                String marketVersion = MarketVersionChecker.getMarketVersion(getPackageName());
                String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                if (!TextUtils.isEmpty(marketVersion) && !TextUtils.isEmpty(currentVersion)) {
                    // Compared part by part as numbers, so 1.10 is newer than 1.9.
                    String[] market = marketVersion.split("\\."), current = currentVersion.split("\\.");
                    for (int i = 0; i < Math.max(market.length, current.length); i++) {
                        // Missing parts count as 0. For example, store 2.1 against installed 2.1.3
                        // compares 0 with 3 at the third part and reports no update.
                        int m = i < market.length ? Integer.parseInt(market[i]) : 0;
                        int c = i < current.length ? Integer.parseInt(current[i]) : 0;
                        if (m != c) {
                            updateIsAvailable = m > c;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                // A non-numeric part makes parseInt throw before any result is set, so the task
                // returns false.
                ex.printStackTrace();
            }

            return updateIsAvailable;
        }

        //Xử lý kết quả sau khi taskbackground doInBackground() hoàn thành
        @Override
        protected void onPostExecute(Boolean updateIsAvailable) {
            super.onPostExecute(updateIsAvailable);
            // The prompt cannot be cancelled. Its update button opens this package's store page
            // through a market: URI and then finishes this screen.
            if (updateIsAvailable && context != null) {
                // Turns literal backslash-n sequences from the string resource into real line
                // breaks.
                String message = getString(R.string.confirm_update_notify).replace("\\n", "\n");
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle(null)
                        .setMessage(message)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final String appPackageName = getPackageName();
                                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }
        }
    }


}
