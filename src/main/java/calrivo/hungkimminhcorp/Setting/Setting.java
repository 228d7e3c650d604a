/*
 * Shows two language choices, Vietnamese and English, with the kept language preselected. Choosing
 * one stores and applies it, tells the main screen by broadcast, and closes this screen. A kept
 * value other than "en", or none at all, selects Vietnamese.
 */
package calrivo.hungkimminhcorp.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;

/**
 * Settings: the app's language. A choice is kept through Language, and the main screen, told by
 * ACTION_FINISH_SETTING, shows itself again in it.
 */
public class Setting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.settings);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RadioGroup radioLanguage = (RadioGroup) findViewById(R.id.radioLanguage);
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("LANG", "vi");
        // The box is checked before the listener is attached. Done the other way round, merely
        // opening the screen would at once store the language, broadcast and close.
        radioLanguage.check(lang.equals("en") ? R.id.radioEn : R.id.radioVi);
        radioLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The application's context: this screen closes rather than recreating itself.
                new Language(getApplicationContext()).setLangRecreate(checkedId == R.id.radioEn ? "en" : "vi");
                // Sent only after the language is applied, so whatever the main screen does on
                // receiving it sees the new locale already set.
                sendBroadcast(new Intent(MainActivity.ACTION_FINISH_SETTING));
                finish();
            }
        });
    }
}
