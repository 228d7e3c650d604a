/*
 * Signs a customer in by posting a login URL to the service with the shared headers. The URL is
 * built from the typed email or mobile number and password, or from the Facebook user id that the
 * Facebook SDK returns. parseJson unwraps the answer. A normal success goes through
 * whenLoginSuccess. A Facebook account missing its name, mobile, email or password is first stored
 * and then sent to AddUserInfoActivity. whenLoginSuccess is static and takes the activity as an
 * argument. It broadcasts FINISH_ACTIVITY, which this screen's receiver answers by finishing.
 */
package calrivo.hungkimminhcorp.Login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.SplashHubs;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.User.RegisterAccountActivity;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.comments.CommentUtils;
import calrivo.hungkimminhcorp.comments.CommentUtils2;

/**
 * Signs the customer in by email or mobile and password, or with Facebook. With LOGIN_IN_BACKGROUND
 * it goes back to the screen that asked; otherwise the splash starts again. The FINISH_ACTIVITY
 * broadcast closes it.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Action that every open login screen listens for in order to close itself. whenLoginSuccess
     * sends it.
     */
    public static final String FINISH_ACTIVITY = "ACTION_FINISH_LOGIN_ACTIVITY";
    /**
     * Boolean extra: true keeps the calling screen after success instead of restarting the splash.
     */
    public static final String LOGIN_IN_BACKGROUND = "LOGIN_IN_BACKGROUND";

    /**
     * Lets the anonymous listeners below pass this activity where a Context or Activity is needed.
     */
    private Activity context = this;
    /**
     * Read once in onCreate from MyUtils.getHeader and added to every login request.
     */
    private Map<String, String> headers;
    private boolean isLoginInBackground = false;
    private EditText edUsername, edPassword;
    private CallbackManager callbackManager;

    /**
     * Finishes this screen on FINISH_ACTIVITY, including when the broadcast came from a success on
     * another screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // The back arrow shares the click listener. Its id matches no case, so the default branch
        // finishes the screen.
        toolbar.setNavigationOnClickListener(onClickListener);

        headers = MyUtils.getHeader(context);
        isLoginInBackground = getIntent().getBooleanExtra(LOGIN_IN_BACKGROUND, false);
        edUsername = (EditText) findViewById(R.id.edUsername);
        edPassword = (EditText) findViewById(R.id.edPassword);
        findViewById(R.id.btn1).setOnClickListener(onClickListener);
        findViewById(R.id.btn2).setOnClickListener(onClickListener);
        findViewById(R.id.txtForgetPassword).setOnClickListener(onClickListener);
        findViewById(R.id.txtRegister).setOnClickListener(onClickListener);
        // Only senders holding Config.PRIVATE_BROADCAST reach this receiver. It is unregistered in
        // onDestroy.
        registerReceiver(receiver, new IntentFilter(FINISH_ACTIVITY), Config.PRIVATE_BROADCAST, null);

        // The callback below is called only after onActivityResult hands this manager the Facebook
        // login result.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook user id, not the access token, is URL-encoded into the query.
                login(WebServicesRetrofix.LOGIN_BY_FACEBOOK + "FacebookId=" + Uri.encode(loginResult.getAccessToken().getUserId()), true);
            }

            @Override
            public void onCancel() {
                MyUtils.showToast(context, R.string.cancel_login);
            }

            @Override
            public void onError(FacebookException error) {
                MyUtils.showToast(context, error.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, none of the Facebook callbacks registered in onCreate would
        // run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn1:
                    checkInfo();
                    break;
                case R.id.btn2:
                    // Requests the public profile and email permissions. The outcome comes back
                    // through onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile", "email"));
                    break;
                case R.id.txtForgetPassword:
                    startActivity(new Intent(context, ForgetPasswordActivity.class));
                    break;
                case R.id.txtRegister:
                    startActivity(new Intent(context, RegisterAccountActivity.class));
                    break;
                default: // the toolbar's back arrow
                    finish();
                    break;
            }
        }
    };

    private void checkInfo() {
        // Both fields are trimmed, so a password with leading or trailing spaces is sent without
        // them.
        String userName = edUsername.getText().toString().trim();
        String password = edPassword.getText().toString().trim();
        // Empty fields stop here. Otherwise the username chooses the endpoint: an email goes to
        // LOGIN_BY_EMAIL, a mobile number to LOGIN_BY_MOBILE, and anything else shows an error.
        // Example: a username that passes MyUtils.isEmail is never tested as a mobile number.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            MyUtils.showToast(context, R.string.please_input_info);
        } else if (MyUtils.isEmail(userName)) {
            login(WebServicesRetrofix.LOGIN_BY_EMAIL + "Email=" + Uri.encode(userName) + "&Password=" + Uri.encode(password), false);
        } else if (MyUtils.isMobile(userName)) {
            login(WebServicesRetrofix.LOGIN_BY_MOBILE + "Mobile=" + Uri.encode(userName) + "&Password=" + Uri.encode(password), false);
        } else {
            MyUtils.showToast(context, R.string.error_email_or_phone);
        }
    }

    private void login(String url, final boolean isFacebook) {
        // With no connection, no request is made and MyUtils.showThongBao is shown instead.
        if (MyUtils.checkInternetConnection(context)) {
            // The url already carries every parameter in its query. The POST adds only the
            // headers.
            AndroidNetworking.post(url).addHeaders(headers).build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    parseJson(response, isFacebook);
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

    private void parseJson(String response, boolean isFacebook) {
        try {
            // Keeps the span from the first '{' to the last '}' and undoes its JSON escapes, so
            // text or quotes around the object are dropped. Example: the quoted, escaped body
            // "{\"ErrorCode\":0}" becomes {"ErrorCode":0}. A body with no '{' gives substring(-1,
            // 0), which throws and is caught below.
            String completeResponse = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
            JSONObject jsonObject = new JSONObject(completeResponse);
            // ErrorCode 0 means success. Any other code shows the service's ErrorMessage.
            if (jsonObject.getInt("ErrorCode") == 0) {
                // Data is taken as a string and parsed again by Gson into a CustomerModel.
                CustomerModel customerModel = new Gson().fromJson(jsonObject.getString("Data"), CustomerModel.class);
                // Gson yields null for a null or empty Data. The sign-in then ends with no
                // message.
                if (customerModel == null) {
                    return;
                }
                // This check applies only to Facebook sign-ins. A single empty field among the
                // four is enough to take this path.
                if (isFacebook && (TextUtils.isEmpty(customerModel.getCustomerName()) || TextUtils.isEmpty(customerModel.getMobile())
                        || TextUtils.isEmpty(customerModel.getEmail()) || TextUtils.isEmpty(customerModel.getPassword()))) {
                    // AddUserInfoActivity completes the account and then closes this screen.
                    Utilities.writeListToFile(context, customerModel, Cache.CUSTOMER);
                    new Utilities(context).setCustomerID(customerModel.getCustomerId());
                    Intent intent = new Intent(context, AddUserInfoActivity.class);
                    intent.putExtra(AddUserInfoActivity.IS_UPDATE_USER_FACEBOOK, true);
                    startActivity(intent);
                } else {
                    whenLoginSuccess(context, customerModel, isLoginInBackground);
                }
            } else {
                MyUtils.showToast(context, jsonObject.getString("ErrorMessage"));
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            MyUtils.showToast(context, R.string.server_answer_unreadable);
        }
    }

    /**
     * Keeps the signed-in customer. In background the like and comment helpers take the new
     * customer and the screen that asked stays; otherwise the splash starts again. Either way any
     * sign-in screen still open closes.
     */
    public static void whenLoginSuccess(Activity context, CustomerModel customerModel, boolean isLoginInBackground) {
        // Both branches below run with the customer already stored under Cache.CUSTOMER and its id
        // saved through Utilities.
        Utilities.writeListToFile(context, customerModel, Cache.CUSTOMER);
        new Utilities(context).setCustomerID(customerModel.getCustomerId());
        if (isLoginInBackground) {
            try {
                // Both helpers get the same numeric id. If the id is not numeric, their earlier
                // ids stay and the remaining steps still run.
                CommentUtils.customerId = CommentUtils2.customerId = Long.parseLong(customerModel.getCustomerId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The headers are built again after the customer is stored, and both helpers are given
            // them.
            CommentUtils.headers = CommentUtils2.headers = MyUtils.getHeader(context);
            // A null INSTANCE means there is no such helper to refresh.
            if (CommentUtils.INSTANCE != null) {
                CommentUtils.INSTANCE.refreshUI();
            }
            if (CommentUtils2.INSTANCE != null) {
                CommentUtils2.INSTANCE.refreshUI();
            }
        } else if (Config.IS_APP_PORTAL) {
            context.startActivity(new Intent(context, SplashHubs.class));
        } else {
            context.startActivity(new Intent(context, SplassScreen.class));
        }
        // Sent before the caller finishes, so any other login screen still open closes too.
        context.sendBroadcast(new Intent(FINISH_ACTIVITY));
        context.finish();
    }
}
