/*
 * Loads the cached list of published hubs from file once, then filters it on every edit of the
 * search box. A hub matches when its name contains the typed text, after both are passed through
 * Utilities.getUnsignedString and lower-cased. Each pass builds a fresh HubViewedAdapter from the
 * matches, so the list shows the result for the latest text.
 */
package calrivo.hungkimminhcorp.search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Locale;

import calrivo.hungkimminhcorp.Login.HubViewedAdapter;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

/**
 * Searches the public hubs the picker cached, by name, ignoring case and accents. A tap opens the
 * hub in the picker.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * Starts empty so search still runs when no cached list exists; onCreate replaces it with the
     * loaded list.
     */
    private ArrayList<AppModel> appModels = new ArrayList<>();
    private RecyclerView recyclerView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView1 = (RecyclerView) findViewById(R.id.recyclerView1);
        recyclerView1.setLayoutManager(new LinearLayoutManager(this));

        // The cache is read as an untyped object and cast; a null result keeps the empty list, so
        // no hubs are shown.
        Object list = Utilities.loadListFromFile(this, Cache.LIST_APP_PUBLISH);
        if (list != null) {
            appModels = (ArrayList<AppModel>) list;
        }
        // Every name contains the empty string, so this first call shows the full list before
        // anything is typed.
        search("");
        ((EditText) findViewById(R.id.edSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private static String plain(String text) {
        // Null names become empty strings, so they match only an empty query. Locale.ROOT keeps
        // lower-casing independent of the device language; a Turkish locale, for example, would
        // turn 'I' into a dotless i.
        return Utilities.getUnsignedString(text == null ? "" : text).toLowerCase(Locale.ROOT);
    }

    private void search(String text) {
        // Only the query is trimmed: typing "  tin " searches for "tin", while hub names are
        // compared untrimmed.
        String query = plain(text.trim());
        ArrayList<AppModel> result = new ArrayList<>();
        for (AppModel appModel : appModels) {
            if (plain(appModel.getAppName()).contains(query)) {
                result.add(appModel);
            }
        }
        recyclerView1.setAdapter(new HubViewedAdapter(this, result));
    }
}
