package calrivo.hungkimminhcorp.Setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's language: kept as "LANG" in the default preferences ("vi", "en", ...) and applied to
 * the resources.
 */
public class Language {
    private final Context context;

    public Language(Context context) {
        this.context = context;
    }

    /**
     * Keeps and applies the language. When it differs from the one kept before, an activity given
     * to the constructor is recreated, so that it shows its texts in the new language.
     */
    public void setLangRecreate(String lang) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean changed = !lang.equals(preferences.getString("LANG", ""));
        preferences.edit().putString("LANG", lang).commit();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        if (changed && context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }
}
