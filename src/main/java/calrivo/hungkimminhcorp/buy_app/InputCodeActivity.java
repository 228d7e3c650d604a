/*
 * Lets the user send a code they were given and shows the service's reply in a notice. The button
 * passes the trimmed text to updateShareCode, which checks for empty input and a connection, then
 * posts the code asynchronously with the common MyUtils headers. A successful call goes to
 * parseJson and a failed one to MyUtils.controlError. Only an ErrorCode of 0 makes the notice
 * finish the activity when it is closed.
 */
package calrivo.hungkimminhcorp.buy_app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * Sends a code another customer shared to the service (UpdateShareCode) and shows its answer; an
 * accepted code closes the screen.
 */
public class InputCodeActivity extends AppCompatActivity {
    private Activity context = this;
    private EditText edCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.label_enter_code);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        edCode = (EditText) findViewById(R.id.edCode);
        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty, so it gets the toast
                // instead of a request.
                updateShareCode(edCode.getText().toString().trim());
            }
        });
    }

    private void updateShareCode(String code) {
        if (TextUtils.isEmpty(code)) {
            MyUtils.showToast(context, R.string.please_input_info);
        } else if (MyUtils.checkInternetConnection(context)) {
            // Uri.encode escapes spaces, & and similar characters, so a typed code cannot change
            // the request's URL or add parameters to it.
            AndroidNetworking.post(WebServicesRetrofix.UpdateShareCode + "ShareCode=" + Uri.encode(code))
                    .addHeaders(MyUtils.getHeader(context))
                    .build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    parseJson(response);
                }

                @Override
                public void onError(ANError anError) {
                    MyUtils.controlError(context, anError);
                }
            });
        } else {
            MyUtils.showThongBao(context);
        }
    }

    private void parseJson(String response) {
        try {
            // Only the text from the first "{" to the last "}" is kept, which drops anything
            // around the JSON object. If there is no "{", indexOf gives -1 and substring throws
            // StringIndexOutOfBoundsException; if there is no "}", the end is 0 and substring
            // throws or yields "". Either case ends in the catch below.
            String completeResponse = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
            JSONObject jsonObject = new JSONObject(completeResponse);
            // A missing ErrorMessage or ErrorCode key throws JSONException and shows the
            // unreadable-answer toast instead. Any code other than 0 leaves the screen open so the
            // user can try again.
            MyUtils.showThongBaoWithMessage(this, jsonObject.getString("ErrorMessage"), jsonObject.getInt("ErrorCode") == 0);
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            MyUtils.showToast(context, R.string.server_answer_unreadable);
        }
    }
}
