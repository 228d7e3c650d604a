/*
 * Runs one web-based account flow in a full-screen WebView, chosen by the "isAccount" int extra: 0
 * signs in, 1 logs out, 2 opens the password page and 3 opens the profile page for the cached
 * customer. The WebViewClient checks each navigation for marker substrings. A sign-in URL that
 * carries "id=" stores the id and calls CallGetCustomerInfo, which fetches the profile through
 * Retrofit, caches it and leaves the screen. UriChromeClient serves pages that open new windows by
 * stacking a second WebView, webViewPo, over the content. Both WebViews are cleared on close and
 * in onDestroy.
 */
package calrivo.hungkimminhcorp.User;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

@Deprecated
public class LoginAccount extends AppCompatActivity {
    /**
     * SIGNIN is matched as a substring of navigated URLs. The URL_* constants are the full start
     * pages for each mode, and the customer id is appended to the last two.
     */
    public static String FORGOT_PASSWORD = "User/ForgotPassword";
    public static String SIGNIN = "User/SignIn";
    public static String URL_LOGOUT = "https://web.app-portal.example/User/LogOut";
    public static String URL_SIGNIN = "https://web.app-portal.example/User/SignIn";
    public static String URL_INFO = "https://web.app-portal.example/User/UpdateInfo?Id=";
    public static String URL_UPDATE_PASSWORD = "https://web.app-portal.example/User/UpdatePassword?Id=";
    TextView toolbar_title;
    ImageView imgClose;
    RelativeLayout relaContent;
    CookieManager cookieManager;
    WebView webView;
    WebView webViewPo;
    Utilities utilities;
    WebServicesRetrofix wsRef;
    CustomerModel customerModel;
    /**
     * Mode chosen by the caller; it stays 0 (sign in) when the extra is missing.
     */
    int isAccount = 0;
    /**
     * When true, a successful sign-in simply closes this screen instead of starting SplassScreen.
     */
    boolean isImageUser = false;

    private Context context = this;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_account_user);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        wsRef = new WebServicesRetrofix(context);
        utilities = new Utilities(context);
        // Cached customer, which may be null. Modes 2 and 3 load nothing when it is null, which
        // leaves the WebView blank.
        customerModel = (CustomerModel) Utilities.loadListFromFile(context, Cache.CUSTOMER);
        if (getIntent() != null) {
            isAccount = getIntent().getIntExtra("isAccount", 0);
            isImageUser = getIntent().getBooleanExtra("isImageUser", false);
        }
        relaContent = (RelativeLayout) findViewById(R.id.relaContent);
        webView = (WebView) findViewById(R.id.webView);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wipes history, form data and cache, disk files included, from both WebViews
                // before closing.
                webView.clearHistory();
                webView.clearFormData();
                webView.clearCache(true);
                if (webViewPo != null) {
                    webViewPo.clearHistory();
                    webViewPo.clearFormData();
                    webViewPo.clearCache(true);
                }
                relaContent.removeView(webViewPo);
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new UriChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSaveFormData(false);
        // With multiple-window support and automatic window opening both on, a page's window.open
        // call reaches UriChromeClient.onCreateWindow instead of loading in place.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        cookieManager = CookieManager.getInstance();
        // setAcceptThirdPartyCookies exists only from Lollipop onward, so older versions get the
        // global accept flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Every URL is loaded into the main WebView and true is returned, so navigation never
            // leaves the app. The checks after the load only react to where the flow has reached.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                webView.loadUrl(url);
                if (("m.facebook.com".equals(host))
                        || ("www.facebook.com".equals(host))
                        || (url.indexOf("User/SignUp") > 0)) {
                    webView.loadUrl(url);
                }
                // Sign-in counts as accepted when both "User/SignIn" and "id=" appear after the
                // first character. The id is the rest of the URL, so ".../User/SignIn?id=42"
                // stores "42". An empty rest shows the cancel toast and closes.
                if (url.indexOf(SIGNIN) > 0 && url.indexOf("id=") > 0) { // accept login
                    utilities.setCustomerID(url.substring(url.indexOf("id=") + 3));
                    if(!TextUtils.isEmpty(utilities.getCustomerID())){
                        CallGetCustomerInfo(utilities.getCustomerID());
                    }else{
                        MyUtils.showToast(context, R.string.cancel_login);
                        finish();
                    }
                }
                // Sign-out clears the cached customer and resets the stored id to "0" only in
                // logout mode, but every mode closes the screen here.
                if (url.indexOf("User/SignOutSuccess") > 0) {// logout successful
                    if(isAccount == 1){
                        Utilities.writeListToFile(context, null, Cache.CUSTOMER);
                        utilities.setCustomerID("0");
                    }

                    finish();
                }
                // A URL containing "SignInSuccess" ends modes 2 and 3; in modes 0 and 1 that page
                // simply stays loaded.
                if (url.indexOf("SignInSuccess") > 0) {
                    if (isAccount == 2 || isAccount == 3) {
                        finish();
                    }
                }
                return true;
            }
        });
        // 1: log out, 0: sign in, 2: update password, 3: update info
        if (isAccount == 1) {
            webView.loadUrl(URL_LOGOUT);
        } else if (isAccount == 0) {
            webView.loadUrl(URL_SIGNIN);
        } else if (isAccount == 2) {
            if (customerModel != null) {
                webView.loadUrl(URL_UPDATE_PASSWORD + customerModel.getCustomerId());
            }
        } else if (isAccount == 3) {
            if (customerModel != null) {
                webView.loadUrl(URL_INFO + customerModel.getCustomerId());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same clearing as the close button, so leaving by back press or system teardown also
        // drops the WebView data.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        if (webViewPo != null) {
            webViewPo.clearHistory();
            webViewPo.clearFormData();
            webViewPo.clearCache(true);
        }
        relaContent.removeView(webViewPo);
    }

    /**
     * Does nothing, and leaves the screen open, when there is no connection. The request runs
     * asynchronously, so its callback may fire after the user has closed the screen.
     */
    private void CallGetCustomerInfo(String customerID) {
        if (Utilities.checkInternetConnection(context)) {
            final Call<Object> call = wsRef.initializeResPos(customerID).getCustomerInfo(customerID);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Response<Object> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        // The body is turned back into text with toString and parsed into a
                        // CustomerModel by the shared web-service helper.
                        ReturnResult returnResult = wsRef.parse(response.body().toString(), CustomerModel.class);
                        if (returnResult.getData() != null) {
                            CustomerModel customerModel = (CustomerModel) returnResult.getData();
                            // Only a result with a non-empty customer id is cached and accepted.
                            // Anything else leaves the user on the current page.
                            if (!TextUtils.isEmpty(customerModel.getCustomerId())) {
                                Utilities.writeListToFile(context, customerModel, Cache.CUSTOMER);
                                if(!TextUtils.isEmpty(customerModel.getCustomerId())){
                                    utilities.setCustomerID(customerModel.getCustomerId());
                                }
                                // Callers that only needed the profile refreshed get this screen
                                // closed. Otherwise SplassScreen is started before this screen
                                // closes.
                                if (isImageUser) {
                                    finish();
                                } else {
                                    Intent splassScreen = new Intent(context, SplassScreen.class);
                                    startActivity(splassScreen);
                                    finish();
                                }
                            }
                        }
                    }
                    call.cancel();
                }

                @Override
                public void onFailure(Throwable t) {
                    // A failed request shows a notice but keeps the screen open.
                    MyUtils.showThongBao(context);
                }
            });

        }
    }

    /**
     * Hosts the windows a page opens. Each one is a fresh WebView laid full size over the content,
     * and the single webViewPo field always points at the latest one.
     */
    class UriChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            webViewPo = new WebView(context);
            webViewPo.setVerticalScrollBarEnabled(false);
            webViewPo.setHorizontalScrollBarEnabled(false);
            webViewPo.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }
            });

            webViewPo.getSettings().setJavaScriptEnabled(true);
            webViewPo.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relaContent.addView(webViewPo);

            // The transport in resultMsg must receive the new WebView and the message must be
            // sent, or the opener's window.open gets no target. Returning true confirms that the
            // window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webViewPo);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            Log.d("onCloseWindow", "called");
            // The closed window is removed from the layout, but webViewPo still refers to it, so
            // the close button and onDestroy clear it again.
            relaContent.removeView(window);
        }
    }
}
