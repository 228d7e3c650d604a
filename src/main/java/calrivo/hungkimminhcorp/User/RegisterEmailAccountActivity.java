/*
 * Reads four text fields, checks that they are filled and that the email looks valid, then posts
 * the sign-up to the server. A successful answer's Data object becomes a CustomerModel handed to
 * LoginActivity.whenLoginSuccess. Failures end in a toast: missing fields, a bad email, network
 * errors through MyUtils.controlError, a server ErrorMessage, or an unparsable answer.
 */
package calrivo.hungkimminhcorp.User;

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
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Login.LoginActivity;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * Signs a new customer up with name, email, mobile and password, then signs them in.
 */
public class RegisterEmailAccountActivity extends AppCompatActivity {
    /**
     * The activity itself, kept as a field so the anonymous listeners can pass it to MyUtils.
     */
    private Activity context = this;
    /**
     * txt1 holds the name, txt2 the email, txt3 the mobile number and txt4 the password, as
     * checkInfo reads them.
     */
    private EditText txt1, txt2, txt3, txt4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txt1 = (EditText) findViewById(R.id.txt1);
        txt2 = (EditText) findViewById(R.id.txt2);
        txt3 = (EditText) findViewById(R.id.txt3);
        txt4 = (EditText) findViewById(R.id.txt4);
        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInfo();
            }
        });
    }

    /**
     * Every field is trimmed first, so spaces alone count as empty. The empty check runs before
     * the email check, so only one toast appears.
     */
    private void checkInfo() {
        String name = txt1.getText().toString().trim();
        String email = txt2.getText().toString().trim();
        String mobile = txt3.getText().toString().trim();
        String password = txt4.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            MyUtils.showToast(context, R.string.please_input_info);
        } else if (!MyUtils.isEmail(email)) {
            MyUtils.showToast(context, R.string.email_invalid);
        } else {
            signUp(name, email, mobile, password);
        }
    }

    private void signUp(String name, String email, String mobile, String password) {
        if (MyUtils.checkInternetConnection(context)) {
            // The password travels in the form body of the POST, out of the URL that servers log.
            String url = WebServicesRetrofix.SIGNUP_CUSTOMER +
                    "CustomerName=" + Uri.encode(name) +
                    "&Email=" + Uri.encode(email) +
                    "&Mobile=" + Uri.encode(mobile);
            // The fields are appended directly after SIGNUP_CUSTOMER, with no separator before the
            // first, so that constant must end where query parameters begin. Uri.encode turns a
            // space into %20 and & into %26, keeping each value whole.
            AndroidNetworking.post(url).addBodyParameter("Password", password)
                    .addHeaders(MyUtils.getHeader(context)).build().getAsString(new StringRequestListener() {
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
            // The answer is cut from the first { to the last } and then JSON-unescaped: a reply
            // {\"ErrorCode\":0} wrapped in quotes becomes {"ErrorCode":0}. With no { at all,
            // indexOf gives -1 and substring throws, which is caught below.
            String completeResponse = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
            JSONObject jsonObject = new JSONObject(completeResponse);
            if (jsonObject.getInt("ErrorCode") == 0) {
                CustomerModel customerModel = new Gson().fromJson(jsonObject.getString("Data"), CustomerModel.class);
                // A Data of JSON null reaches Gson as the text null and gives null, so nobody is
                // signed in.
                if (customerModel != null) {
                    LoginActivity.whenLoginSuccess(context, customerModel, false);
                }
            } else {
                MyUtils.showToast(context, jsonObject.getString("ErrorMessage"));
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            MyUtils.showToast(context, R.string.server_answer_unreadable);
        }
    }
}
