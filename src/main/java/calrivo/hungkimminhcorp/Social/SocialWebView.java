/*
 * Shows a web page whose address arrives in the URL_SOCIAL string extra, inside a full-screen
 * activity with a back-arrow toolbar. onCreate adds a scheme when one is missing, sets up the
 * WebView and loads the page. MyWebChromeClient feeds load progress into the shared progressBar,
 * and the inline WebViewClient hides the bar when a page finishes. If the extra is present but
 * empty, a placeholder image is shown instead of the WebView.
 */
package calrivo.hungkimminhcorp.Social;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import calrivo.hungkimminhcorp.R;

public class SocialWebView extends AppCompatActivity {
    /**
     * Intent extra key under which callers pass the address to open.
     */
    public static String URL_SOCIAL = "URL_SOCIAL";
    ProgressBar progressBar;
    WebView wvSocial;
    String url_social = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // created without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView imgView = (ImageView) findViewById(R.id.imgEpaperSmart);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        wvSocial = (WebView) findViewById(R.id.wvSocial);
        // When the extra is absent, neither branch runs and both views keep the visibility set in
        // the layout.
        if (getIntent().getStringExtra(URL_SOCIAL) != null) {
            url_social = getIntent().getStringExtra(URL_SOCIAL);
            if (!TextUtils.isEmpty(url_social)) {
                if (!url_social.contains("http")) {
                    url_social = "https://" + url_social;
                }
                imgView.setVisibility(View.GONE);
                wvSocial.setVisibility(View.VISIBLE);
                wvSocial.getSettings().setDefaultTextEncodingName("utf-8");
                wvSocial.getSettings().setJavaScriptEnabled(true);
                wvSocial.getSettings().setBuiltInZoomControls(true);
                wvSocial.getSettings().setDisplayZoomControls(false);
                wvSocial.setWebChromeClient(new MyWebChromeClient());
                wvSocial.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    // Every navigation, link taps included, is loaded back into this same WebView.
                    // Returning true stops the system from handing the URL to another app.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    // On a certificate error, let the platform cancel the load
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                    }
                });
                wvSocial.loadUrl(url_social);
            } else {
                imgView.setVisibility(View.VISIBLE);
                wvSocial.setVisibility(View.GONE);
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * newProgress runs from 0 to 100 and is copied straight onto the bar, which matches the
         * ProgressBar default maximum of 100.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

}
