/*
 * Hosts an in-app purchase flow in a WebView. onCreate picks a start URL from the launching
 * intent's extras, either a whole-app purchase or a per-app code purchase, then shows a loading
 * dialog until the first page finishes. Every navigation in wvSocial is intercepted, and the URL
 * decides the next step. A sign-in redirect carrying a true/false period choice goes straight to
 * the payment form when a customer is cached. A sign-in success URL triggers CallGetCustomerInfo,
 * which saves the customer and opens the payment form in wvSocialTemp through loadWebTemp. A
 * pay-success URL in either WebView restarts SplassScreen and closes this activity, while
 * Cache.byPeriod and the cached customer file carry state between these steps.
 */
package calrivo.hungkimminhcorp.BuyCode;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class WebViewByCode extends AppCompatActivity {
    /**
     * Only its host is used, by isPortalHost, to recognise sign-in success URLs that come from the
     * portal.
     */
    String URL_PaySuccess = "https://portal.vendor.example/User/PaySuccess";
    /**
     * These prefixes are completed by concatenation in onCreate and in the payment-form builders,
     * and each ends with the separator its first parameter needs.
     */
    String urlByCode = "https://portal.vendor.example/User/BuyCode?id=";
    String urlPaymentForm = "https://portal.vendor.example/User/PaymentForm?";
    String urlBuyApp = "https://portal.vendor.example/User/BuyApp?a=";
    /**
     * wvSocial shows the main flow, wvSocialTemp shows the payment form after a fresh sign-in, and
     * webViewPo holds the latest popup created by UriChromeClient.
     */
    WebView webViewPo, wvSocial,wvSocialTemp;
    RelativeLayout relaContent;
    /**
     * Stays empty when the intent has no extras or, in the code-purchase case, no non-zero appID.
     */
    String url = "";
    WebServicesRetrofix wsRef;

    /**
     * Zero means no app was given; the value is also embedded in the sign-in prefix matched during
     * navigation and in every payment-form URL.
     */
    int idApp = 0;
    Utilities utilities;
    private Context context = this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        utilities = new Utilities(context);
        wsRef = new WebServicesRetrofix(context);
        Cache.isAutoMain = false;
        relaContent = (RelativeLayout) findViewById(R.id.relaContent);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_grey_900_24dp);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        final TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setTextColor(Color.BLACK);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean isBuyApp = bundle.getBoolean("IS_BUY_APP", false);
            if (isBuyApp) {
                // With the default APP_ID "98" this yields .../User/BuyApp?a=98.
                url = urlBuyApp + Config.APP_ID;
                toolbar_title.setText(R.string.buy_this_app);


            } else {
                idApp = getIntent().getIntExtra("appID", 0);
                if (idApp != 0) {
                    // For example, appID 12 gives .../User/BuyCode?id=12&a=98 with the default
                    // APP_ID.
                    url = urlByCode + String.valueOf(idApp) + "&a=" + Config.APP_ID;
                    toolbar_title.setText(R.string.buy_a_hub);

                }

            }
        }
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Đang tải dữ liệu ... ");
        progress.setProgressStyle(-1);
        progress.setIndeterminate(true);
        progress.setProgress(0);

        // Dismissed only from wvSocial's onPageFinished, so the dialog stays up until the first
        // page there finishes loading.
        progress.show();

        wvSocial = (WebView) findViewById(R.id.wvSocial);
        wvSocialTemp = (WebView) findViewById(R.id.wvSocialTemp);
        // Cookies go to the process-wide CookieManager, so both WebViews share any session the
        // portal sets.
        CookieManager.getInstance().setAcceptCookie(true);
        wvSocial.getSettings().setJavaScriptEnabled(true);
        wvSocial.setWebChromeClient(new UriChromeClient() {
        });

        wvSocial.getSettings().setDomStorageEnabled(true);
        wvSocial.getSettings().setAppCacheEnabled(true);
        // Without multiple-window support the WebView never calls UriChromeClient.onCreateWindow,
        // so script-opened windows depend on these two settings.
        wvSocial.getSettings().setSupportMultipleWindows(true);
        wvSocial.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvSocial.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progress.dismiss();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Strips the exact sign-in redirect prefix for this idApp, so only a URL ending in
                // the period flag reduces to "true" or "false". With idApp 5,
                // ...SignIn?returnUrl=%2FUser%2FBuyCode%3Fid%3D5%26t%3D0%26p%3Dtrue becomes
                // "true".
                String byPeriod = url.replace("https://portal.vendor.example/User/SignIn?returnUrl=%2FUser%2FBuyCode%3Fid%3D" + idApp + "%26t%3D0%26p%3D","");
                if (byPeriod.equals("false") || byPeriod.equals("true")) {
                    // Stored globally because CallGetCustomerInfo reads it later, after the
                    // sign-in round trip, to build the payment-form URL.
                    Cache.byPeriod = byPeriod;
                    CustomerModel customerModel = (CustomerModel) Utilities.loadListFromFile(context, Cache.CUSTOMER);
                    if(customerModel != null)
                    {
                        // For customer C1, idApp 5 and period true this builds
                        // ...User/PaymentForm?c=C1&id=5&t=0&p=true.
                        String urlBuyCodePost = urlPaymentForm +"c="+ customerModel.getCustomerId()+"&id="+ idApp +"&t=0&p="+Cache.byPeriod;
                        wvSocial.loadUrl(urlBuyCodePost);
                    } else {
                        // With no cached customer the sign-in page is loaded, and the flow
                        // continues at the SignInSuccess branch below.
                        view.loadUrl(url);
                    }

                } else {
                     /*check any link has open another macfine or web site*/
                    try {
                        if (!TextUtils.isEmpty(url)) {
                            Uri uri = Uri.parse(url);
                            String host = uri.getHost();
                            // The two listed hosts are loaded as they are in wvSocial, skipping
                            // the portal checks below.
                            if (host.equals("m.facebook.com") || host.equals("www.facebook.com")) {

                                wvSocial.loadUrl(url);
                            } else {
                                if(url.indexOf("SignInSuccess") > 0)
                                {
                                    if (isPortalHost(host) && url.indexOf("id=") > 0) {
                                        // Takes everything after the first "id=":
                                        // ...SignInSuccess?id=123 yields "123", and any later
                                        // parameters would stay attached.
                                        String cusId = url.substring(url.indexOf("id=") + 3);
                                        utilities.setCustomerID(cusId);
                                        // Rereads the stored value rather than cusId, so the
                                        // request uses whatever setCustomerID kept.
                                        if(!TextUtils.isEmpty(utilities.getCustomerID()))
                                        {
                                            CallGetCustomerInfo(utilities.getCustomerID(),view);
                                        }
                                    }
                                }

                                else if (url.indexOf("User/PaySuccess")>0) {
                                    // Restarting from SplassScreen ends the purchase, and finish
                                    // removes this activity from the back stack.
                                    Intent intHome = new Intent(context, SplassScreen.class);
                                    startActivity(intHome);
                                    finish();
                                } else if(url.indexOf("com/Hub/") > 0)
                                {
                                    // The text after the portal Hub prefix becomes the global
                                    // APP_CODE before SplassScreen restarts.
                                    String hunCode = url.replace("https://portal.vendor.example/Hub/","");
                                    if(!TextUtils.isEmpty(hunCode))
                                    {
                                        Config.APP_CODE = hunCode;
                                        Intent intHome = new Intent(context,SplassScreen.class);
                                        startActivity(intHome);
                                        finish();
                                    }
                                }
                                else {
                                    // Any other URL is loaded in the same WebView, keeping
                                    // navigation inside the app.
                                    view.loadUrl(url);

                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Returning true stops the WebView from loading the URL itself, because every
                // branch that wants a page calls loadUrl explicitly. As a result, the
                // SignInSuccess branch leaves the current page showing.
                return true;
            }

        });
        wvSocial.loadUrl(url);

    }
    /**
     * Matches the host against the portal host without regard to case, and returns false if either
     * host is null.
     */
    private boolean isPortalHost(String host)
    {
        String portalHost = Uri.parse(URL_PaySuccess).getHost();
        return host != null && portalHost != null && host.equalsIgnoreCase(portalHost);
    }
    /**
     * Builds its payment URL from Cache.byPeriod and idApp as earlier steps left them, and does
     * nothing without a connection. On success it caches the customer, which later lets the
     * byPeriod branch skip sign-in, and opens the payment form in wvSocialTemp.
     */
    private void CallGetCustomerInfo(String customerId, final WebView web)
    {
        if (Utilities.checkInternetConnection(context)) {

            final Call call = wsRef.initializeResPos(customerId).getCustomerInfo(customerId);
            call.enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Response<Object> response, Retrofit retrofit)
                {
                    if (response.body() != null)
                    {
                        // A null data result or an empty customer id leaves the page as it is.
                        ReturnResult result = wsRef.parse(response.body().toString(), CustomerModel.class);
                        if(result.getData() != null)
                        {
                            CustomerModel customerModel = (CustomerModel)result.getData();
                            if(!TextUtils.isEmpty(customerModel.getCustomerId()))
                            {
                                // Written to the same Cache.CUSTOMER file that the navigation
                                // handler in onCreate reads.
                                Utilities.writeListToFile(context,customerModel,Cache.CUSTOMER);
                                String urlBuyCodePost = urlPaymentForm +"c="+ customerModel.getCustomerId()+"&id="+ idApp +"&t=0&p="+Cache.byPeriod;
                                loadWebTemp(urlBuyCodePost);
                            }
                        }
                    }
                    call.cancel();
                }

                @Override
                public void onFailure(Throwable t)
                {
                    // A network error only triggers MyUtils.showThongBao, and the payment form is
                    // not opened.
                    MyUtils.showThongBao(context);
                }
            });
        }
    }
    /**
     * Configures wvSocialTemp like wvSocial but without a chrome client, so script-opened windows
     * are not hosted here.
     */
    private void loadWebTemp( String urlBuyCode)
    {
        wvSocialTemp.getSettings().setJavaScriptEnabled(true);

        wvSocialTemp.getSettings().setDomStorageEnabled(true);
        wvSocialTemp.getSettings().setAppCacheEnabled(true);
        wvSocialTemp.getSettings().setSupportMultipleWindows(true);
        wvSocialTemp.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvSocialTemp.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {

            }
            // Called from API 24, where this request-based overload replaces the string one below
            // that older versions call; both apply the same rule.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                String urlRe;
                try
                {
                    urlRe = request.getUrl().toString();
                    // SplassScreen is started and the activity finished, yet the URL is still
                    // loaded into the view below.
                    if (urlRe.indexOf("User/PaySuccess")>0)
                    {
                        Intent intHome = new Intent(context, SplassScreen.class);
                        startActivity(intHome);
                        finish();
                    }
                    view.loadUrl(urlRe);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.indexOf("User/PaySuccess")>0) {
                        Intent intHome = new Intent(context, SplassScreen.class);
                        startActivity(intHome);
                        finish();
                    }
                    view.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        wvSocialTemp.loadUrl(urlBuyCode);
        // The second WebView becomes visible only once a payment-form URL has been built for it.
        wvSocialTemp.setVisibility(View.VISIBLE);
        wvSocialTemp.loadUrl(urlBuyCode);
    }
    /**
     * Hosts popups inside wvSocial, and each new window replaces any earlier child view and
     * becomes webViewPo.
     */
    class UriChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            webViewPo = new WebView(context);
            webViewPo.setVerticalScrollBarEnabled(false);
            webViewPo.setHorizontalScrollBarEnabled(false);
            webViewPo.setWebViewClient(new WebViewClient());
            webViewPo.getSettings().setJavaScriptEnabled(true);
            webViewPo.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            // Clears earlier popups so that only one child WebView is attached at a time.
            wvSocial.removeAllViews();
            wvSocial.addView(webViewPo);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webViewPo);
            // Passing the new WebView through the transport and sending the message lets the
            // engine load the popup into it, and returning true confirms the window was created.
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            Log.d("onCloseWindow", "called");
            // Detaches the closed popup from wvSocial.
            wvSocial.removeView(window);
        }
    }
}
