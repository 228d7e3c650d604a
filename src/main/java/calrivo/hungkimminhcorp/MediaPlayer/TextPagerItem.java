/*
 * Shows an HTML fragment, passed in the STRING_HTML extra, full-screen in a WebView after wrapping
 * it in html and body tags. A missing extra is concatenated as the text "null".
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import calrivo.hungkimminhcorp.R;

public class TextPagerItem extends AppCompatActivity {

    /**
     * Extra key under which callers pass the HTML fragment.
     */
    public static String STRING_HTML = "STRING_HTML";
    String htmlHeader = "<html><body>";
    String htmlFooter = "</body></html>";
    /**
     * Built once in onCreate as header, fragment and footer, in that order.
     */
    String htmlConTent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_text_page_item);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        htmlConTent += htmlHeader;
        Intent intent = getIntent();
        String stringHTML = intent.getStringExtra(STRING_HTML);
        htmlConTent += stringHTML + htmlFooter;
        WebView wv = (WebView) findViewById(R.id.wvTextPage);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps clicked links loading inside this WebView.
                return false;
            }
        });
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Gives pinch zoom with on-screen zoom controls.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Loaded as text with its charset, not as URL-encoded data, so "#" and "%" stay as they are.
        wv.loadDataWithBaseURL(null, htmlConTent, "text/html", "UTF-8", null);
    }
}
