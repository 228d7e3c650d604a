/*
 * Boots a hub app from a splash screen: it finds the app's configuration, loads the first page of
 * books for its top menu, fetches an ad configuration, optionally shows a full-screen ad, and then
 * hands everything to MainActivity. The app model comes from the launching intent or from the
 * getAppInfo web call, and declareVar starts a two-second splash before requestBookByBookSet,
 * requestData and getAdAppModel run in turn, each continuing from its callback. The ad config is
 * passed from getAdAppModel to setUpQuangCao through the Cache.OBJECT_ADS file rather than as an
 * argument. Every successful path ends in goToKQ or in starting another activity, followed by
 * finish(); failures either fall back to goToKQ or finish with a message.
 */
package calrivo.hungkimminhcorp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.BuyCode.WebViewByCode;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Login.LoginActivity;
import calrivo.hungkimminhcorp.Model.AdV2.AdConfigModel;
import calrivo.hungkimminhcorp.Model.AdV2.AdsAppModel;
import calrivo.hungkimminhcorp.Model.AdV2.ExternalAdModel;
import calrivo.hungkimminhcorp.Model.AdV2.LocalAdModel;
import calrivo.hungkimminhcorp.Model.AppMenuModel;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.AppVersionModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.amazon.NotifyClass;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.database.Database;
import calrivo.hungkimminhcorp.epapersmartAds.EpapersmartAdsActivity;

/**
 * Instance fields such as appModel, arrBookModel and notify are filled by the asynchronous
 * callbacks and read later by goToKQ and setupEpapersmartFullscreen, so whatever they hold at
 * hand-off time is what the next screen receives.
 */
public class SplassScreen extends AppCompatActivity {
    /**
     * Set either from the APP_INFO extra or from a successful getAppInfo response; declareVar,
     * requestBookByBookSet, requestData and goToKQ all read it.
     */
    AppModel appModel;
    AppVersionModel av;

    ImageView imgSplassScreen;
    RelativeLayout relaSplassScreen;
    RelativeLayout relaLoading;
    ImageView imageRefresh;
    TextView txtPercent;
    ImageView imgLogo;

    ProgressBar progressBar;
    boolean isAds = false;
    Database db;
    /**
     * Static and empty until setUpQuangCao fills it from Settings.Secure.ANDROID_ID, which happens
     * only when an ad config was received.
     */
    public static String android_id = "";
    /**
     * Kept after the getAppInfo call so goToKQ can pass its error code to utilities; it stays null
     * when the model came from the intent.
     */
    private ReturnResult resultGetAppInfor;
    private GoogleApiClient client;

    /**
     * Intent extra key under which a caller may pass a ready AppModel, which skips or shortens the
     * app-info request.
     */
    public static String APP_INFO = "APP_INFO";

    /**
     * Starts empty and is replaced only by a non-null book list from getBookByBookSet, so
     * MainActivity receives an empty list when that request fails or returns no data.
     */
    ArrayList<BookModel> arrBookModel = new ArrayList<>();
    WebServicesRetrofix wsRef;
    /**
     * Page size sent with getBookByBookSet, so the first page asks for 19 books.
     */
    public static int ITEM_PAGE_BOOK = 19;
    /**
     * Static so the static requestNewInterstitial can load it; onStop sets it back to null.
     */
    public static InterstitialAd admobInterstitialAd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splass_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        db = Database.getInstance(this);
        utilities = new Utilities(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBarFirst);
        progressBar.setVisibility(View.VISIBLE);
        db = Database.getInstance(this);


        // Preferences file that declareVar later writes MEDIA_URL and APP_DESTROY into through the
        // editor field.
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        // The screen size is used as the Glide override size, so the splash bitmaps are decoded
        // near screen size instead of at full resolution.
        widthScreen = MyUtils.getScreenWidth(context);
        heightScreen = MyUtils.getScreenHeight(context);
        // Runs in the background and does not block the splash flow; nothing later in this class
        // waits for the token.
        initTokenAmazon();
        wsRef = new WebServicesRetrofix(this);



        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The notification payload is only forwarded, to MainActivity or
            // EpapersmartAdsActivity, so the next screen can act on it.
            notify = (NotifyClass) extras.getSerializable("NOTIFY_CLASS");
        }

        imgSplassScreen = (ImageView) findViewById(R.id.imgSplassScreen);
        // Non-portal builds show the bundled background at once; portal builds wait for
        // declareVar, which picks an image or colour from the app layout.
        if (!Config.IS_APP_PORTAL) {
            Glide.with(context)
                    .load(R.drawable.bg_1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(widthScreen, heightScreen)
                    .into(imgSplassScreen);
        }

        // An AppModel without menus is treated as incomplete and fetched again by its app code;
        // with menus it is used as is and no app-info request is made.
        if (getIntent().getSerializableExtra(APP_INFO) != null){
            appModel = (AppModel) getIntent().getSerializableExtra(APP_INFO);
            if (appModel != null){
                if (appModel.getMenus() == null){
                    requestGetAppInfor(appModel.getAppCode());
                }
                else {
                    declareVar(appModel.getSolomoadsId());
                }

            }
        }
        else {
            // With no APP_INFO extra: extras carrying a non-empty APP_CODE fetch that app; extras
            // without one close the screen with a toast; no extras at all fetch Config.APP_CODE.
            Bundle bundle = getIntent().getExtras();
            String appCode = "";
            if (bundle != null){
               appCode = bundle.getString("APP_CODE","");
               if (!TextUtils.isEmpty(appCode)){
                   requestGetAppInfor(appCode);

               }
               else {
                   Toast.makeText(this,R.string.app_code_not_found,Toast.LENGTH_LONG).show();
                   finish();
               }
            }
            else {
                requestGetAppInfor(Config.APP_CODE);
            }
        }


        // Client for the App Indexing API; it is connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Gets the Firebase instance token on a background thread and, when it is non-empty, records
     * it under SNS_TOKEN_DEVICE with the registration flag set to true; any exception is only
     * printed.
     */
    private void initTokenAmazon() {

        AsyncTask<Void, Void, Void> registerTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final String PREFS_NAME = getString(R.string.preferences);
                savedValues = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                try {
                    token = FirebaseInstanceId.getInstance()
                            .getToken();
                    // An empty or null token leaves the preferences untouched, so an earlier
                    // stored token and flag stay in place.
                    if (!TextUtils.isEmpty(token)) {
                        SharedPreferences.Editor editor = savedValues.edit();
                        editor.putBoolean(getString(R.string.is_register_amazon), true);
                        editor.putString("SNS_TOKEN_DEVICE", token);
                        editor.apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        registerTask.execute();
    }

    /**
     * Asks the web service for the app's configuration, sending the app code and device id;
     * success continues in declareVar, the error codes route to login, a web view, a dialog or a
     * toast, and a failed or empty response closes the screen.
     */
    private void requestGetAppInfor(String app_code){
        if (MyUtils.checkInternetConnection(this.context)) {
            Call call = wsRef.initializeRes().
                    getAppInfo(app_code,Utilities.getUserDeviceID(SplassScreen.this));
            call.enqueue(new retrofit.Callback<ReturnResult>() {
                @Override
                public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                    // wsRef is checked too, because the callback can arrive after the fields it
                    // uses have changed.
                    if (wsRef != null && response.body() != null
                            && !TextUtils.isEmpty(response.body().getGetAppInfoResult())) {
                        resultGetAppInfor = wsRef.parse(response.body().
                               getGetAppInfoResult(), AppModel.class);
                        // Success needs both error code 0 and data; error code 0 with null data
                        // falls into the error branch and ends with finish().
                        if (resultGetAppInfor.getErrorCode() == 0
                                && resultGetAppInfor.getData() != null) {
                            appModel = (AppModel) resultGetAppInfor.getData();
                            // Config.APP_CODE is static, so the code the server returns replaces
                            // the one used by later requests in the app.
                            Config.APP_CODE = appModel.getAppCode();
                            if (appModel != null) {
                                declareVar(appModel.getSolomoadsId());
                                call.cancel();
                            }
                            // In portal mode each app is stored in the local database once per app
                            // id, and the refresh broadcast lets SelectHub_Activity update its
                            // list.
                            if (Config.IS_APP_PORTAL) {
                                if (!db.isExistsAppInfo( appModel.getAppId())) {
                                    if (appModel.getLayout() != null) {
                                        // The layout's logo URL is copied into the local logo
                                        // field before the insert, so the stored row carries it.
                                        appModel.setLocalImageLogo(appModel.getLayout().getLogoUrl());
                                    }
                                    db.insertAppInfo(appModel);
                                }
                                Intent intent = new Intent();
                                intent.setAction(SelectHub_Activity.ACTION_REFRESH_ACTIVITY);
                                sendBroadcast(intent);
                            }
                        } else {
                            // For codes 100, 102 and 103, a missing cached customer opens
                            // LoginActivity; otherwise, when data came back, WebViewByCode opens
                            // with the app id. With a customer but no data, nothing is started
                            // before finish().
                            if(resultGetAppInfor.getErrorCode()==100||resultGetAppInfor.getErrorCode()==102||resultGetAppInfor.getErrorCode()==103) {
                                AppModel appModel = (AppModel) resultGetAppInfor.getData();
                                CustomerModel customer =(CustomerModel) Utilities.loadListFromFile(SplassScreen.this, Cache.CUSTOMER);
                                if(customer==null){
                                    Intent intent = new Intent(SplassScreen.this.context,LoginActivity.class);
                                    startActivity(intent);
                                }
                                else {
                                    if (appModel != null){
                                        Intent intent = new Intent(SplassScreen.this , WebViewByCode.class);
                                        intent.putExtra("appID", appModel.getAppId());
                                        startActivity(intent);
                                    }
                                }
                            }
                            else   if (resultGetAppInfor.getErrorCode() == 101) {
                                // Error 101 shows the server message in a dialog whose close
                                // button finishes the activity.
                                showDialogError(resultGetAppInfor.getErrorMessage(), SplassScreen.this);
                            }

                            else {
                                MyUtils.showToast(SplassScreen.this.context, resultGetAppInfor.getErrorMessage());
                            }

                            // Every non-success branch ends here, so this screen closes whichever
                            // of the above was shown or started.
                            finish();
                        }
                    } else {
                        // An empty or blank body (an error page) ends as a failed request does.
                        onFailure(null);
                    }
                    // The call is cancelled once its response has been handled, on both the
                    // success and the error path.
                    call.cancel();
                }

                @Override
                public void onFailure(Throwable t) {
                    call.cancel();
                    Toast.makeText(context, R.string.internet_not_connected, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } else {
            // Without a connection no request is made and MyUtils.showThongBao is called; the
            // activity stays open.
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Shows a single-button message dialog; pressing the button finishes this activity, not the
     * context that was passed in.
     */
    private void showDialogError(String message , final Context context){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(message);
        alert.setPositiveButton(context.getText(R.string.close), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
               finish();
            }
        });
        alert.create().show();
    }

    /**
     * Loads the first page of books for the lowest-sorted menu, then continues with requestData
     * whether the load worked or not; with no menus it goes straight to MainActivity, and without
     * internet it offers a retry dialog.
     */
    private void requestBookByBookSet(final int solomoadsId) {
        if (Utilities.checkInternetConnection(this.context)) {
            if(appModel.getMenus().size()>0) {
                // Sorts the menus in place by ascending sort id, e.g. ids 3, 1, 2 become 1, 2, 3,
                // so get(0) below is the menu with id 1 and its reference item picks the book set.
                Collections.sort(appModel.getMenus(), new Comparator<AppMenuModel>() {
                    @Override
                    public int compare(AppMenuModel o1, AppMenuModel o2) {
                        return o1.getSortId() - o2.getSortId();
                    }
                });
                // Requests ITEM_PAGE_BOOK books for that reference item, with "0" as the third
                // argument.
                final Call call = wsRef.initializeRes().
                        getBookByBookSet(appModel.getMenus().get(0).getReferenceItemId(), ITEM_PAGE_BOOK, "0");

                call.enqueue(new retrofit.Callback<ReturnResult>() {
                    @Override
                    public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                        if (response.body() != null
                                && !TextUtils.isEmpty(response.body().getGetBookByBookSetResult())) {
                            ReturnResult re = wsRef.parse(response.body().
                                            getGetBookByBookSetResult(),
                                    BookModel.class);
                            // Null data leaves arrBookModel as it was, which is the empty list
                            // unless an earlier load set it.
                            if (re.getData() != null) {
                                arrBookModel  = (ArrayList<BookModel>) re.getData();
                            }
                            requestData();
                            call.cancel();
                        } else {
                            // An empty or blank body goes on without books, as a failed request does.
                            requestData();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failed book request still continues to the ad step, so MainActivity
                        // opens with no books rather than the splash screen stopping.
                        requestData();
                    }
                });
            }
            else {
                // With no menus there is nothing to load, so no book request and no ad config
                // request is made.
                progressBar.setVisibility(View.INVISIBLE);
                goToKQ();
            }

        }
        else {
            // The dialog cannot be dismissed by tapping outside it: the positive button retries
            // this method, the negative one finishes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getText(R.string.notify));
            builder.setCancelable(false);
            builder.setMessage(getText(R.string.internet_not_connected));
            builder.setIcon(R.drawable.fail);
            builder.setPositiveButton(getText(R.string.reconnect) ,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    requestBookByBookSet(solomoadsId);

                }
            });
            builder.setNegativeButton("Thoát",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    });
            builder.create().show();
        }
    }

    Utilities utilities;
    SharedPreferences sp;
    /**
     * Returns true when the service whose class name matches the string below is listed among the
     * running services, comparing by full class name only.
     */
    public boolean checkService() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prepares the splash view and some preferences, shows the splash image, then after two
     * seconds chooses between opening MainActivity directly and loading books. It needs appModel
     * to be set before it is called.
     */
    public void declareVar(final int solomoadsId) {
        relaSplassScreen = (RelativeLayout) findViewById(R.id.relaSplassScreen);
        progressBar.setVisibility(View.VISIBLE);
        relaLoading = (RelativeLayout) findViewById(R.id.relaLoading);
        imageRefresh = (ImageView) findViewById(R.id.image1);
        txtPercent = (TextView) findViewById(R.id.txtPercent);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);

          ImageView imgEpaperSmartB = (ImageView)findViewById(R.id.imgEpaperSmartB);
        imgEpaperSmartB.setVisibility(View.GONE);

        // MEDIA_URL is reset to an empty string on each start.
        editor = sp.edit();
        editor.putString(Cache.MEDIA_URL, "");
        editor.apply();
        // Any network type other than "WIFI", including none, is recorded as "3G".
        if (Utilities.haveNetworkConnection(this).equals("WIFI")) {
            Cache.STATUS_CONNECT = "Wifi";
        } else {
            Cache.STATUS_CONNECT = "3G";
        }

       // The APP_DESTROY marker is written only when the media player service is not running; when
       // it is running, the stored value is left as it was.
       if(checkService()==false)
       {
            editor = sp.edit();
            editor.putString(Cache.APP_DESTROY, Cache.APP_DESTROY);
            editor.apply();
       }
        // Splash image priority: local image string, then the layout's splash URL. In portal mode
        // with neither, the background colour is used, or white. Once onStop has released the
        // image view, no image is loaded.
        if(imgSplassScreen != null && !TextUtils.isEmpty(appModel.getLocalImageStringSplass())) {
            Glide.with(context)
                    .load(appModel.getLocalImageStringSplass())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(widthScreen, widthScreen)
                    .into(imgSplassScreen);
        }
        else {
            if (imgSplassScreen != null && appModel != null && appModel.getLayout() != null && !TextUtils.isEmpty(appModel.getLayout().getSplashingImageUrl())) {
                Glide.with(context).load(appModel.getLayout().getSplashingImageUrl()).
                        diskCacheStrategy(DiskCacheStrategy.ALL).override(widthScreen, widthScreen).into(imgSplassScreen);
            } else {
                if (Config.IS_APP_PORTAL) {
                    if (appModel != null && appModel.getLayout() != null
                            && !TextUtils.isEmpty(appModel.getLayout().getBackgroundColor())) {
                        relaSplassScreen.setBackgroundColor(Color.parseColor(appModel.getLayout().getBackgroundColor()));
                    }
                    else {
                        relaSplassScreen.setBackgroundResource(R.color.white);
                    }
                }
            }
        }
        // The splash image shows for two seconds before the hub goes on; the wait is posted, so
        // the main thread stays free to draw it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This get(0) sees the menus in the order received, because requestBookByBookSet
                // sorts them only afterwards.
                if(appModel.getMenus().size()>0) {
                    // Menu item type 4 opens the main screen without loading books
                    if (appModel.getMenus().get(0).getItemType() == 4) {
                        // An empty book list is passed because this menu type needs none;
                        // arrBookModel is not used on this path.
                        ArrayList<BookModel> arrBook = new ArrayList<>();
                        Intent intent = new Intent(SplassScreen.this, MainActivity.class);
                        intent.putExtra(MainActivity.APP_MODEL , appModel);
                        intent.putExtra(MainActivity.ARR_BOOK,arrBook);
                        intent.putExtra("NOTIFY_CLASS", notify);
                        startActivity(intent);
                        finish();
                    } else {
                        requestBookByBookSet(solomoadsId);
                    }
                }
                else {
                    requestBookByBookSet(solomoadsId);
                }
            }
        }, 2000);


    }

    /**
     * Decides whether an ad config is needed: a positive ad id on the app model fetches one,
     * otherwise the cached ad config is cleared and MainActivity opens. Without internet it closes
     * with a toast.
     */
    private void requestData() {
        //Nếu có mạng
        if (Utilities.checkInternetConnection(context)) {
            if(appModel!=null && appModel.getSolomoadsId()> 0) {
                isAds = true;
                getAdAppModel(appModel.getSolomoadsId());
            }
            else {
                isAds = false;
                // Writing null overwrites any ad config stored earlier, so later reads of
                // Cache.OBJECT_ADS find none.
                Utilities.writeListToFile(this, null, Cache.OBJECT_ADS);
                goToKQ();
            }
        } else {
            Toast.makeText(this,R.string.internet_not_connected,Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Connects the App Indexing client that onStop ends and disconnects.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
    }
    /**
     * Posts the ad app id and device id to the ad server's GetAdConfig endpoint; a config with
     * error code 0 and a Data object is cached and passed to setUpQuangCao, and every other
     * outcome goes to goToKQ.
     */
    private void getAdAppModel(int solomoadsId){
        //Nếu có mạng
        if (Utilities.checkInternetConnection(context)) {

            // The base URL can be set through the hubs.adconfig.url system property; the literal
            // after it is used only when the property is absent.
            AndroidNetworking.post(System.getProperty("hubs.adconfig.url", "https://api.adserver.example") + "/api/Ads/GetAdConfig")
                    .addHeaders("UserName", "Android")
                    .addHeaders("Password", Config.ACCESS_KEY_ADS)
                    .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                    .addBodyParameter("AppId", String.valueOf(solomoadsId))
                    .addBodyParameter("DeviceId",Utilities.getUserDeviceID(context))
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject repon) {
                            Log.i("test","" + repon.toString());
                            try {
                                // getInt throws JSONException when ErrorCode is missing or not a
                                // number, which the catch below turns into goToKQ.
                                if (repon.getInt("ErrorCode")==0 ){
                                    if (repon.has("Data")){

                                        JSONObject data = repon.getJSONObject("Data");
                                        Gson gson = new Gson();
                                        // This local appModel hides the activity's field of the
                                        // same name, so the AppModel sent to MainActivity is not
                                        // changed here.
                                        AdsAppModel appModel = gson.fromJson(data.toString(),AdsAppModel.class);
                                        if (appModel != null) {
                                            // setUpQuangCao reads the config back from this file,
                                            // so the write must come before that call.
                                            Utilities.writeListToFile(SplassScreen.this, appModel, Cache.OBJECT_ADS);
                                        }else {
                                            Utilities.writeListToFile(SplassScreen.this, null, Cache.OBJECT_ADS);
                                        }
                                        setUpQuangCao();
                                    }else {
                                        goToKQ();
                                    }

                                }else {
                                    goToKQ();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                goToKQ();
                            }


                        }
                        @Override
                        public void onError(ANError error) {
                            goToKQ();
                        }
                    });
        }
        else {
            Toast.makeText(this,R.string.internet_not_connected,Toast.LENGTH_LONG).show();
            finish();
        }
    }
    /**
     * Builds a fixed ad config whose banner, interstitial and native slots all use network id 3
     * with the placement strings shown, under app id 1.
     */
    private AdsAppModel generateAdsAppModel(){
        AdsAppModel adsAppModel = new AdsAppModel();
        adsAppModel.setAppId(1);
        adsAppModel.setAppName("HubAppName");

        AdConfigModel adConfigBanner = new AdConfigModel();
        adConfigBanner.setAdNetworkId(3);

        ExternalAdModel externalAdModelBanner = new ExternalAdModel();
        externalAdModelBanner.setAdUnitId("YOUR_FACEBOOK_BANNER_PLACEMENT_ID");
        adConfigBanner.setExternalAd(externalAdModelBanner);

        adsAppModel.setBanner(adConfigBanner);

        AdConfigModel adConfigInterstitial = new AdConfigModel();
        adConfigInterstitial.setAdNetworkId(3);

        ExternalAdModel externalAdModelInterstitial = new ExternalAdModel();
        externalAdModelInterstitial.setAdUnitId("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        adConfigInterstitial.setExternalAd(externalAdModelInterstitial);

        adsAppModel.setInterstitial(adConfigInterstitial);

        AdConfigModel adConfigNative = new AdConfigModel();
        adConfigNative.setAdNetworkId(3);

        ExternalAdModel externalAdModelNative = new ExternalAdModel();
        externalAdModelNative.setAdUnitId("YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        adConfigNative.setExternalAd(externalAdModelNative);

        adsAppModel.setNative(adConfigNative);
        return adsAppModel;
    }
    /**
     * Reads the cached ad config and starts the interstitial for its network id, falling back to
     * goToKQ when there is no config or no usable interstitial.
     */
    private void setUpQuangCao( ) {
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Reads what getAdAppModel just wrote; a null here, from a null write or a failed read,
        // skips ads.
        AdsAppModel adsAppModel = (AdsAppModel) Utilities.loadListFromFile(this,Cache.OBJECT_ADS);
        if (adsAppModel != null ){
            AdConfigModel adConfigModel = adsAppModel.getInterstitial();
            // The network id picks the interstitial: 1 opens EpapersmartAdsActivity, 2 AdMob, 3
            // Facebook. Id 1 also needs a local ad, ids 2 and 3 a non-empty ad unit id, or the flow
            // goes straight to MainActivity, as it does for any other id.
            if (adConfigModel != null && adConfigModel.getAdNetworkId() != 0)  {
                int idQuangCao = adConfigModel.getAdNetworkId();
                switch (idQuangCao){
                    case 0:
                        goToKQ();
                        break;
                    case 1:
                        setupEpapersmartFullscreen(adConfigModel);
                        break;
                    case 2:
                        // The ad unit id comes from the external ad part of the interstitial
                        // config.
                        String admodId = adConfigModel.getExternalAd().getAdUnitId();
                        if (!TextUtils.isEmpty(admodId)){
                            setupAdmodFullscreen(admodId);
                        }else {
                            goToKQ();
                        }
                        break;
                    case 3:
                        String faceBookId =adConfigModel.getExternalAd().getAdUnitId();
                        if (!TextUtils.isEmpty(faceBookId)){
                            setupFacebookFullscreen(faceBookId);
                        }else {
                            goToKQ();
                        }
                        break;
                    default:
                        goToKQ();
                        break;
                }
            }else {
                goToKQ();
            }
        }else {
            goToKQ();
        }
    }
    /**
     * Creates an AdMob interstitial that shows itself as soon as it loads; closing it or a load
     * failure both continue to goToKQ. An empty unit id skips straight to goToKQ.
     */
    private void setupAdmodFullscreen(String adUnitId){
        if (!TextUtils.isEmpty(adUnitId)){
            admobInterstitialAd = new InterstitialAd(this);
            admobInterstitialAd.setAdUnitId(adUnitId);
            admobInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // onStop sets the static field to null, so an ad that finishes loading after
                    // the screen has stopped is not shown.
                    if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                        admobInterstitialAd.show();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Close and load failure both continue to goToKQ, so the user reaches
                    // MainActivity whether or not the ad appeared.
                    goToKQ();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    goToKQ();
                }
            });
            requestNewInterstitial();
        }
        else {
            goToKQ();
        }

    }


    /**
     * Starts loading a new request into the shared interstitial when one exists; any exception is
     * printed and ignored.
     */
    public static void requestNewInterstitial() {
        try {
            if (admobInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                admobInterstitialAd.loadAd(adRequest);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            admobInterstitialAd = null;

            if(imgSplassScreen!=null) {
                imgSplassScreen.setImageDrawable(null);
                // Setting the view to null makes declareVar skip its image loads if it runs after
                // the screen has stopped.
                imgSplassScreen=null;
            }

            // Builds the view action that AppIndexApi.end reports for this page, using the web and
            // app URIs shown.
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW, "SplassScreen Page",
                    Uri.parse("http://host/path"),
                    Uri.parse("android-app://calrivo.hungkimminhcorp/http/host/path")
            );
            client.disconnect();
            AppIndex.AppIndexApi.end(client, viewAction);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens MainActivity with the current app model, book list and notification payload, then
     * finishes this screen. It is the common end of the book, ad and fallback paths.
     */
    private void goToKQ(){
        if(resultGetAppInfor!=null) {
            // Only a result from the app-info request is passed on; a model taken from the intent
            // leaves the error code unchanged.
            utilities.setErrorCode(resultGetAppInfor.getErrorCode());
        }
        Intent yourIntent = new Intent(this,MainActivity.class);
        yourIntent.putExtra(MainActivity.APP_MODEL,appModel);
        yourIntent.putExtra(MainActivity.ARR_BOOK,arrBookModel);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on top of the stack instead of
        // stacking a second one.
        yourIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(notify!=null){
            yourIntent.putExtra("NOTIFY_CLASS", notify);
        }
        startActivity(yourIntent);
        progressBar.setVisibility(View.INVISIBLE);
        finish();
    }
    /**
     * Holds the NOTIFY_CLASS extra from onCreate; it stays null when the app was not opened from a
     * notification.
     */
    private NotifyClass notify;
    private int widthScreen = 0;
    private int heightScreen = 0;
    private String token = "";
    /**
     * Set to the activity itself in the constructor; as an activity context it is usable only once
     * the system has attached the activity, from onCreate onward.
     */
    private Context context;
    SharedPreferences savedValues;

    SharedPreferences.Editor editor;

    public SplassScreen() {
        this.context = SplassScreen.this;
    }

    /**
     * The Facebook interstitial; onDestroy destroys it when it was created.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;

    /**
     * Creates a Facebook interstitial that shows itself as soon as it loads; dismissal or an error
     * both continue to goToKQ.
     */
    private void setupFacebookFullscreen(String adUnitId){
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, adUnitId);

        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

                goToKQ();

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

                goToKQ();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad once it has loaded
                if (facebookInterstitialAd != null){
                    facebookInterstitialAd.show();
                }


            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        facebookInterstitialAd.loadAd();


    }
    /**
     * Calls loadAd again on an existing Facebook interstitial; the listener set in
     * setupFacebookFullscreen then shows it when it loads.
     */
    private void showFacebookAd(){
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.loadAd();

        }
    }

    @Override
    protected void onDestroy() {
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * For network id 1, opens EpapersmartAdsActivity with the first local ad and closes this
     * screen; when the config has no local ads it goes to goToKQ instead, and a null config starts
     * nothing.
     */
    private void setupEpapersmartFullscreen(AdConfigModel adConfigModel){
        if (adConfigModel != null){
            ArrayList<LocalAdModel> adModelArrayList = adConfigModel.getLocalAds();
            if (adModelArrayList != null && adModelArrayList.size()>0){
                Intent intent = new Intent(context, EpapersmartAdsActivity.class);
                // Only the first local ad is shown. The app model, books and push target are
                // forwarded so the ad screen has what MainActivity needs.
                intent.putExtra("LOCAL_MODEL",adModelArrayList.get(0));
                intent.putExtra(MainActivity.APP_MODEL,appModel);
                intent.putExtra(MainActivity.ARR_BOOK,arrBookModel);
                intent.putExtra("IS_ONLY_CLOSE",false);
                intent.putExtra("NOTIFY_CLASS", notify);
                startActivity(intent);
                // This screen closes here without going through goToKQ, so the utilities error
                // code is not set on this path.
                finish();
            } else {
                goToKQ();
            }
        }


    }
}
