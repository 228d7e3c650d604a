/*
 * Shows a contact screen built from the starting intent's extras. There is an optional logo as
 * encoded image bytes, an optional title that replaces the default contact label, and an optional
 * serializable menu model. The model's social link becomes a tappable line opened through
 * MyUtils.openWebLink. Each missing extra leaves its default in place.
 */
package calrivo.hungkimminhcorp.lien_he;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import calrivo.hungkimminhcorp.Model.AppMenuModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * Contact: the hub's logo, the menu's title and its link (a map), which a tap opens. Without
 * extras it shows the contact title alone.
 */
public class LienHeActivity extends AppCompatActivity {
    /**
     * Extra keys callers must use: IMG_LOGO carries encoded image bytes, TITLE a string, and
     * APP_MENU a serializable AppMenuModel.
     */
    public static final String IMG_LOGO = "IMG_LOGO";
    public static final String TITLE = "TITLE";
    public static final String APP_MENU = "APP_MENU";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lien_he);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set first so the screen has a title even when the TITLE extra is absent or empty; the
        // check below replaces it otherwise.
        setTitle(R.string.label_contact);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        byte[] logo = getIntent().getByteArrayExtra(IMG_LOGO);
        // decodeByteArray returns null for bytes it can't decode, which just leaves the image view
        // empty.
        if (logo != null) {
            ((ImageView) findViewById(R.id.imgLogo)).setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
        }
        String title = getIntent().getStringExtra(TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        final AppMenuModel appMenuModel = (AppMenuModel) getIntent().getSerializableExtra(APP_MENU);
        TextView txtLink = (TextView) findViewById(R.id.txtLink);
        // Both a missing model and a model with an empty link take the else branch, which hides
        // the line instead of leaving an empty clickable view.
        if (appMenuModel != null && !TextUtils.isEmpty(appMenuModel.getSocialLink())) {
            txtLink.setText(appMenuModel.getSocialLink());
            txtLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyUtils.openWebLink(LienHeActivity.this, appMenuModel.getSocialLink());
                }
            });
        } else {
            txtLink.setVisibility(View.GONE);
        }
    }
}
