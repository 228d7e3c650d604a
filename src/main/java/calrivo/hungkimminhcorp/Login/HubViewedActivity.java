/*
 * Lists the items the signed-in customer has viewed, fetched from the server and shown in a
 * vertical RecyclerView with divider lines. onCreate sets up the list, loads the customer from
 * Cache.CUSTOMER and calls getListViewed. getListViewed posts the customer id and passes the reply
 * to parseJson. parseJson turns the Data array into AppModel objects and gives them to a new
 * HubViewedAdapter, or shows a toast or dialog when there is nothing to show or the server reports
 * an error.
 */
package calrivo.hungkimminhcorp.Login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class HubViewedActivity extends AppCompatActivity {
    WebServicesRetrofix wsRef;
    private Activity context = this;
    private Map<String, String> headers;
    private CustomerModel customerModel;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerView1)
    RecyclerView recyclerView1;
    @BindView(R.id.progressBarFirst)
    ProgressBar progressBarFirst;

    private HubViewedAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is activity_hub_bought; this screen binds its toolbar, recyclerView1 and
        // progressBarFirst ids.
        setContentView(R.layout.activity_hub_bought);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white_36dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // DividerItemDecoration.VERTICAL draws a line between the rows of a vertical list, and the
        // drawable set on it gives the line its look.
        DividerItemDecoration dividerHorizontal = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerHorizontal.setDrawable(getResources().getDrawable(R.drawable.separater_horizontal));
        this.recyclerView1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.recyclerView1.addItemDecoration(dividerHorizontal);

        wsRef = new WebServicesRetrofix(this);
        headers = MyUtils.getHeader(context);

        // If this returns null, getListViewed skips the request and the list stays empty with no
        // message.
        customerModel = (CustomerModel) Utilities.loadListFromFile(this, Cache.CUSTOMER);

        getListViewed();
    }

    /**
     * Replaced as a whole by each successful parse; the adapter receives this same list.
     */
    public ArrayList<AppModel> appModels = new ArrayList<>();

    private void getListViewed() {
        if (MyUtils.checkInternetConnection(context)) {
            if (customerModel != null) {
                // CustomerId and ItemCount travel in the query string, and the POST has no body;
                // the reply goes to parseJson and errors go to MyUtils.controlError.
                AndroidNetworking.post(WebServicesRetrofix.GET_LIST_VIEWED +
                        "CustomerId=" + customerModel.getCustomerId() +
                        "&ItemCount=0")
                        .addHeaders(headers)
                        .build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        parseJson(response);
                    }

                    @Override
                    public void onError(ANError error) {
                        MyUtils.controlError(context, error);
                    }
                });
            }
        } else {
            MyUtils.showThongBao(context);
        }
    }

    private void parseJson(String response) {
        try {
            // The reply is cut from its first '{' to its last '}' and unescaped before parsing, as
            // on the password screens.
            String completeResponse = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
            JSONObject jsonObject = new JSONObject(completeResponse);
            // ErrorMessage is read before the code is checked, so a reply without it goes to the
            // catch even when ErrorCode is 0.
            String errorMessage = jsonObject.getString("ErrorMessage");
            int errorCode = jsonObject.getInt("ErrorCode");

            if (errorCode == 0) {
                String data = jsonObject.getString("Data");
                // An empty Data string or the literal empty array "[]" means nothing has been
                // viewed yet, so a toast is shown in place of the list.
                if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
                    Type listType = new TypeToken<List<AppModel>>() {
                    }.getType();
                    // This relies on Gson building an ArrayList when the target type is
                    // List.
                    appModels = new Gson().fromJson(data, listType);
                    adapter = new HubViewedAdapter(context, appModels);
                    recyclerView1.setAdapter(adapter);
                } else {
                    MyUtils.showToast(context, R.string.hub_have_not_viewed);
                }
            } else {
                MyUtils.showThongBaoWithMessage(this, errorMessage, true);
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            // A body with no braces, bad JSON or a missing key: nothing to list, and a toast says so.
            e.printStackTrace();
            MyUtils.showToast(context, R.string.server_answer_unreadable);
        }
    }

}
