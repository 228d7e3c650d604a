/*
 * Shows the code passed in the SHARE_CODE extra. The button sends that code as plain text through
 * an ACTION_SEND chooser, and the back arrow only finishes the activity.
 */
package calrivo.hungkimminhcorp.buy_app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import calrivo.hungkimminhcorp.R;

/**
 * Shows the customer's own code (SHARE_CODE) and shares it through the apps that send text.
 */
public class ShareCodeActivity extends AppCompatActivity {
    /**
     * The caller must put the code under this key. Without it, code is null, the TextView shows
     * nothing and the shared text is null.
     */
    public static final String SHARE_CODE = "SHARE_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_code);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.label_share_code);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The code is final so the click listener below can capture it and share the same value
        // that is shown.
        final String code = getIntent().getStringExtra(SHARE_CODE);
        ((TextView) findViewById(R.id.txtCode)).setText(code);
        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, code);
                // createChooser shows the app picker on every tap, titled with the same label as
                // the screen.
                startActivity(Intent.createChooser(intent, getString(R.string.label_share_code)));
            }
        });
    }
}
