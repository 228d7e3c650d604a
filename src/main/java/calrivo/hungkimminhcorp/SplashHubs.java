/*
 * Runs the launch screen. In portal mode it records screen metrics and fetches the public app list
 * twice: once into a cache file, and once a second later to hand to SelectHub_Activity, after
 * which it finishes. Otherwise it records metrics and opens SplassScreen. Separately, it saves a
 * Firebase token from a background task and applies the saved "LANG" locale, defaulting to "vi".
 * When Google Play services is available it also builds a location client, whose onConnected fills
 * the Cache location, country and city fields; the client is built in onCreate, connected in
 * onStart and disconnected in onStop.
 */
package calrivo.hungkimminhcorp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import calrivo.hungkimminhcorp.Setting.Language;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class SplashHubs extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so the response callbacks reach it as SplashHubs.wsRef; it is assigned only in the
     * portal branch of onCreate, which is the only branch that schedules CallGetPublicAppList.
     */
    static WebServicesRetrofix wsRef;
    SharedPreferences.Editor editor;
    ImageView imgBackground;
    GoogleApiClient mGoogleApiClient;
    SharedPreferences savedValues;
    SharedPreferences sp;
    TextView txtPowerBy;
    /**
     * Fallback country and city written to Cache when location is off or geocoding returns no
     * name.
     */
    public String NATION_DEFAULT = "Việt Nam";
    public String CITY_DEFAULT = "Hồ Chí Minh";
    private Context context = this;
    /**
     * Written by the background task in initTokenAmazon, so it may still be empty while onCreate
     * runs.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Does not block onCreate; the token is saved whenever the background task finishes.
        initTokenAmazon();
        if (Config.IS_APP_PORTAL) {
            setContentView(R.layout.activity_splash_hubs);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            wsRef = new WebServicesRetrofix(this);
            this.imgBackground = (ImageView) findViewById(R.id.imgBackground);
            this.txtPowerBy = (TextView) findViewById(R.id.txtPowerBy);
            ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
            // Called in both branches, so screen size and a zero menu position are in preferences
            // before the next activity starts.
            TypeScreen();
            // Apps other than the hub get white footer text and the bg_1 background, decoded at
            // the screen's pixel size and cached on disk.
            if (Config.APP_ID != Config.HUB_APP_ID) {
                if (this.txtPowerBy != null) {
                    this.txtPowerBy.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                int screenWidth = MyUtils.getScreenWidth(this.context);
                int screenHeight = MyUtils.getScreenHeight(this.context);
                Glide.with(this.context).load(R.drawable.bg_1).diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenHeight).into(imgBackground);
            } else {
                // The hub app shows its logo instead of the background.
                imgLogo.setVisibility(View.VISIBLE);
                imgBackground.setVisibility(View.GONE);
            }
            // This first request only refreshes the cached list file; navigation waits for the
            // second request below.
            GetPublicAppListWidget(this);
            // The second request starts 1000 ms later, whether or not the first has answered.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SplashHubs.this.CallGetPublicAppList();
                }
            }, 1000);
        } else {
            // finish() does not end onCreate, so the locale setup and Play services check below
            // run in this branch too.
            TypeScreen();
            startActivity(new Intent(this, SplassScreen.class));
            finish();
        }
        Language lang = new Language(this);
        SharedPreferences sharedPrefsLang = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration config = getBaseContext().getResources().getConfiguration();
        // An empty value, including a missing key, means no language has been chosen yet.
        String langid = sharedPrefsLang.getString("LANG", "");
        if (!TextUtils.isEmpty(langid)) {
            Locale locale = new Locale(langid);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            // commit() writes synchronously, so the read-back two lines below sees the stored
            // value rather than an empty string.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("LANG", "vi").commit();
            lang.setLangRecreate("vi");
            String newlang = sharedPrefsLang.getString("LANG", "");
            Locale locale = new Locale(newlang);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        // The client is built only when Play services reports SUCCESS; onStart connects it and
        // skips a null client.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }
    }

    /**
     * Saves the flag and token only for a non-empty token; a null token or any exception leaves
     * the preferences untouched.
     */
    private void initTokenAmazon() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String preferenceName = SplashHubs.this.getString(R.string.preferences);
                // The preference file name comes from a string resource.
                SplashHubs.this.savedValues = SplashHubs.this.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
                try {
                    SplashHubs.this.token = FirebaseInstanceId.getInstance().getToken();
                    if (!TextUtils.isEmpty(SplashHubs.this.token)) {
                        SharedPreferences.Editor editor = SplashHubs.this.savedValues.edit();
                        editor.putBoolean(SplashHubs.this.getString(R.string.is_register_amazon), true);
                        editor.putString("SNS_TOKEN_DEVICE", SplashHubs.this.token);
                        editor.apply();
                    }
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }.execute();
    }

    /**
     * Example: 1080x1920 pixels at 480 dpi gives 2.25 and 4.0 inches per side, so sqrt(5.0625 +
     * 16) ≈ 4.59 inches is stored. apply() writes asynchronously.
     */
    public void TypeScreen() {
        this.sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Screen diagonal in inches
        double x = Math.pow(width / (double) dm.densityDpi, 2.0d);
        // Casting densityDpi to double keeps the quotients fractional; integer division would turn
        // 1080/480 into 2.
        double y = Math.pow(height / (double) dm.densityDpi, 2.0d);
        double screenInches = Math.sqrt(x + y);
        this.editor = this.sp.edit();
        this.editor.putFloat(Cache.INCH, (float) screenInches);
        this.editor.putInt(Cache.WIDTH_HINH, width);
        this.editor.putInt(Cache.HEIGHT_HINH, height);
        // Resets the saved menu position to the first item on every launch.
        this.editor.putInt(Config.POSITION_CLICK_ITEM_MENU, 0);
        this.editor.apply();
    }

    /**
     * When online, requests Config.SIZE_REQUEST apps from offset 0 and passes the result to
     * moveClassRandom. When offline, waits 1000 ms and opens SelectHub_Activity without the
     * app-info extra.
     */
    private void CallGetPublicAppList() {
        if (Utilities.checkInternetConnection(this)) {
            final Call<ReturnResult> callGetPublicAppList = wsRef.initializeRes().getAppFeatureList(Config.SIZE_REQUEST, 0);
            callGetPublicAppList.enqueue(new retrofit.Callback<ReturnResult>() {
                @Override
                public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                    // A null body, an empty result string, null parsed data and an empty list each
                    // lead to moveClassRandom(null), so SelectHub_Activity still opens, just
                    // without apps.
                    if (response.body() != null) {
                        if (!TextUtils.isEmpty(response.body().getGetAppFeatureListResult())) {
                            Type type = new TypeToken<List<AppModel>>() {
                            }.getType();
                            // The TypeToken carries the generic List<AppModel> type that the
                            // parser needs to build AppModel items.
                            ReturnResult result = SplashHubs.wsRef.parse(response.body().getGetAppFeatureListResult(), type);
                            if (result.getData() != null) {
                                ArrayList<AppModel> listApp = (ArrayList<AppModel>) result.getData();
                                if (listApp.size() > 0) {
                                    SplashHubs.this.moveClassRandom(listApp);
                                } else {
                                    SplashHubs.this.moveClassRandom(null);
                                }
                            } else {
                                SplashHubs.this.moveClassRandom(null);
                            }
                            callGetPublicAppList.cancel();
                            return;
                        }
                        SplashHubs.this.moveClassRandom(null);
                        return;
                    }
                    SplashHubs.this.moveClassRandom(null);
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure also moves on, with no app list.
                    SplashHubs.this.moveClassRandom(null);
                }
            });
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The same broadcast-then-start sequence as moveClassRandom, but with no extra
                // attached.
                Intent intent = new Intent(SelectHub_Activity.ACTION_FINISH_ACTIVITY);
                SplashHubs.this.sendBroadcast(intent);
                Intent intentNext = new Intent(SplashHubs.this, SelectHub_Activity.class);
                SplashHubs.this.startActivity(intentNext);
                SplashHubs.this.finish();
            }
        }, 1000);
    }

    /**
     * Broadcasts ACTION_FINISH_ACTIVITY before starting the new SelectHub_Activity. It then passes
     * the list, possibly null, under SplassScreen.APP_INFO and finishes the splash so Back does
     * not return to it.
     */
    private void moveClassRandom(ArrayList<AppModel> arr_appInfo) {
        Intent intent = new Intent(SelectHub_Activity.ACTION_FINISH_ACTIVITY);
        sendBroadcast(intent);
        Intent intentNext = new Intent(this, SelectHub_Activity.class);
        intentNext.putExtra(SplassScreen.APP_INFO, arr_appInfo);
        startActivity(intentNext);
        finish();
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // With location off, the defaults and 0,0 coordinates replace any earlier Cache
            // values.
            if (Utilities.isLocationEnabled(this)) {
                Location location = currentLocation();
                // A null last location leaves every Cache location field as it was.
                if (location != null) {
                    Cache.LatitudeCurrent = location.getLatitude();
                    Cache.LongitudeCurrent = location.getLongitude();
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        // Asks for at most one address; an IOException leaves addresses null,
                        // which falls through to the defaults.
                        addresses = geocoder.getFromLocation(Cache.LatitudeCurrent, Cache.LongitudeCurrent, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (addresses == null || addresses.size() <= 0) {
                        Cache.NationCurrent = this.NATION_DEFAULT;
                        Cache.CityCurrent = this.CITY_DEFAULT;
                    } else {
                        // Country and city fall back separately, so a resolved country can pair
                        // with the default city.
                        if (!TextUtils.isEmpty(addresses.get(0).getCountryName())) {
                            Cache.NationCurrent = addresses.get(0).getCountryName();
                        } else {
                            Cache.NationCurrent = this.NATION_DEFAULT;
                        }
                        if (!TextUtils.isEmpty(addresses.get(0).getLocality())) {
                            Cache.CityCurrent = addresses.get(0).getLocality();
                        } else {
                            Cache.CityCurrent = this.CITY_DEFAULT;
                        }
                    }
                }
            } else {
                Cache.NationCurrent = this.NATION_DEFAULT;
                Cache.CityCurrent = this.CITY_DEFAULT;
                Cache.LatitudeCurrent = 0.0d;
                Cache.LongitudeCurrent = 0.0d;
            }
        } catch (Exception e) {
            // Any other exception is printed, and the Cache fields keep whatever was set before it
            // was thrown.
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once, whatever the suspension cause.
        this.mGoogleApiClient.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.mGoogleApiClient != null) {
            this.mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the check on each resume, so an unresolved error shows its dialog again or
        // finishes the activity; it never builds the client here.
        checkPlayServices();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a connected client is disconnected; onStart connects it again.
        if (this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) {
            this.mGoogleApiClient.disconnect();
        }
    }

    private Location currentLocation() {
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
        }
        // Returns the fused provider's last known location, which can be null; onConnected handles
        // that case.
        return LocationServices.FusedLocationApi.getLastLocation(this.mGoogleApiClient);
    }

    /**
     * Registers this activity for connection results and adds only the location API; connecting
     * happens in onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        this.mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * A failed connection leaves the Cache location fields untouched.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any code but SUCCESS returns false, so buildGoogleApiClient is skipped. A recoverable
        // error shows a dialog with request code 1000; otherwise a long toast shows and the
        // activity finishes.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1000).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Uses its own service instance, asks for 25 apps from offset 0 and writes the result to the
     * Cache.OBJECT_HUB_APP_PUBLISH file. When offline it sends nothing and the file stays
     * unchanged.
     */
    public void GetPublicAppListWidget(final Context c) {
        final WebServicesRetrofix wsRef2 = new WebServicesRetrofix(c);
        if (Utilities.checkInternetConnection(c)) {
            final Call<ReturnResult> callGetPublicAppList = wsRef2.initializeRes().getAppFeatureList(25, 0);
            callGetPublicAppList.enqueue(new retrofit.Callback<ReturnResult>() {
                @Override
                public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                    if (response == null || response.body() == null || TextUtils.isEmpty(response.body().getGetAppFeatureListResult())) {
                        Utilities.writeListToFile(c, null, Cache.OBJECT_HUB_APP_PUBLISH);
                        return;
                    }
                    String appListJson = response.body().getGetAppFeatureListResult();
                    Type type = new TypeToken<List<AppModel>>() {
                    }.getType();
                    ReturnResult result = wsRef2.parse(appListJson, type);
                    // The list is written only for a non-null result with error code 0 and
                    // non-null data; any other response writes null to the file.
                    if (result != null && result.getErrorCode() == 0) {
                        if (result.getData() != null) {
                            ArrayList<AppModel> listApp = (ArrayList<AppModel>) result.getData();
                            Utilities.writeListToFile(c, listApp, Cache.OBJECT_HUB_APP_PUBLISH);
                            callGetPublicAppList.cancel();
                            return;
                        }
                    }
                    Utilities.writeListToFile(c, null, Cache.OBJECT_HUB_APP_PUBLISH);
                    callGetPublicAppList.cancel();
                }

                @Override
                public void onFailure(Throwable t) {
                    // The cached list file keeps its earlier contents; the next launch fetches it
                    // again. The splash goes on through CallGetPublicAppList.
                }
            });
        }
    }
}
