/*
 * Shows, under a back-arrow toolbar, the hubs list that was written to the LIST_APP_PUBLISH file,
 * in a grid whose column count follows the INCH preference. Nothing is fetched here, so the screen
 * shows only what an earlier write left.
 */
package calrivo.hungkimminhcorp.RandomCode;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Adapter.ItemAppPublishAdapter;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

/**
 * The whole list of public hubs that the picker cached, in a grid of hub cards.
 */
public class MoreAppPublishActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app_publish);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.hub_khac);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow just closes this screen, returning to whatever opened it.
                finish();
            }
        });

        // An absent or unreadable file gives null, which becomes an empty list, so the adapter
        // always receives a list.
        ArrayList<AppModel> appModels = (ArrayList<AppModel>) Utilities.loadListFromFile(this, Cache.LIST_APP_PUBLISH);
        if (appModels == null) {
            appModels = new ArrayList<>();
        }
        // As many columns as the picker's grid.
        int numberOfColumns = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).getFloat(Cache.INCH, 0) >= 6 ? 4 : 3;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView1);
        // A stored INCH of 6 or more gives 4 columns. Anything less, or a missing value read as 0,
        // gives 3: 7.0 gives 4 and 5.5 gives 3.
        recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        recyclerView.setAdapter(new ItemAppPublishAdapter(appModels, this, recyclerView));
    }
}
