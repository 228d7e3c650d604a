/*
 * Lets a signed-in customer fill in or change their name, mobile number, email and, in one mode,
 * password, then sends the changes to the server. onCreate binds the views, loads the cached
 * customer to prefill the fields and reads a boolean extra that picks the mode, and the button
 * then routes to checkInfo or checkInfo2. In the password mode a successful profile POST chains
 * into a password POST, whose reply saves the customer, broadcasts to close the login screen and
 * opens a splash screen. The other mode saves the customer after the profile POST and broadcasts a
 * profile reload. Both modes send the shared headers and parse replies the same way.
 */
package calrivo.hungkimminhcorp.Login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class AddUserInfoActivity extends AppCompatActivity {
    /**
     * Intent extra key; true selects the four-field mode with a password, while absent extras or a
     * missing key leave the flag false.
     */
    public static final String IS_UPDATE_USER_FACEBOOK = "IS_UPDATE_USER_FACEBOOK";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txt1)
    EditText txt1;
    @BindView(R.id.txt2)
    EditText txt2;
    @BindView(R.id.txt3)
    EditText txt3;
    @BindView(R.id.txt4)
    EditText txt4;
    @BindView(R.id.btn1)
    AppCompatButton btn1;
    @BindView(R.id.description)
    TextView txtDescription;
    /**
     * Set once in onCreate and read on each button tap to choose checkInfo or checkInfo2.
     */
    private boolean isUpdateUserFacebook = false;
    @BindView(R.id.imgBackground)
    ImageView img;
    /**
     * The activity itself, used as the Context for Glide, toasts, connection checks and
     * broadcasts.
     */
    private Activity context = AddUserInfoActivity.this;
    /**
     * Headers from MyUtils.getHeader, attached to every POST this screen sends.
     */
    private Map<String, String> headers;
    private Utilities utilities;
    /**
     * Cached customer loaded in onCreate; it supplies the prefill values and the CustomerId for
     * every update, and stays null if loading throws.
     */
    CustomerModel customerModel;
    private int widthScreen = 0, heightScreen = 0;

    /**
     * Loads the background drawable resized to the screen's width and height, with Glide caching
     * both the source and the resized result on disk.
     */
    private void initBackground() {
        widthScreen = MyUtils.getScreenWidth(context);
        heightScreen = MyUtils.getScreenHeight(context);
        Glide.with(context).load(R.drawable.bg_2).diskCacheStrategy(DiskCacheStrategy.ALL).
                override(widthScreen, heightScreen).into(img);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_info);
        // Binding has to come before any use of toolbar, the fields or img, which stay null until
        // ButterKnife fills them.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white_36dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initBackground();
        // Headers are fetched here, before any button tap can start a request.
        headers = MyUtils.getHeader(context);
        utilities = new Utilities(AddUserInfoActivity.this);
        // Loaded before initUI so the fields can be prefilled; if loading throws, the stack trace
        // is printed and the fields start empty.
        try {
            customerModel = (CustomerModel) Utilities.loadListFromFile(AddUserInfoActivity.this, Cache.CUSTOMER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle extras = getIntent().getExtras();
        // The description and password field are hidden only when extras are present and carry
        // false for the key.
        if (extras != null) {
            isUpdateUserFacebook = extras.getBoolean(IS_UPDATE_USER_FACEBOOK, false);
            if (!isUpdateUserFacebook) {
                txtDescription.setVisibility(View.GONE);
                txt4.setVisibility(View.GONE);
            }
        }
        initUI();
    }

    /**
     * Left icons for the four fields plus the shared right-hand close icon, loaded in initUI and
     * reused by every MyTextWatcher.
     */
    private Drawable dl1, dl2, dl3, dl4, dr;

    /**
     * Sets each field's left icon, wires the clear-on-tap and icon-toggle handlers, prefills from
     * the cached customer and hooks up the submit button.
     */
    private void initUI() {
        dl1 = ContextCompat.getDrawable(context, R.drawable.ic_person_black_24dp);
        dl2 = ContextCompat.getDrawable(context, R.drawable.ic_phone_black_24dp);
        dl3 = ContextCompat.getDrawable(context, R.drawable.ic_email_black_24dp);
        dl4 = ContextCompat.getDrawable(context, R.drawable.ic_lock_black_24dp);
        dr = ContextCompat.getDrawable(context, R.drawable.ic_close_black_24dp);
        txt1.setCompoundDrawablesWithIntrinsicBounds(dl1, null, null, null);
        txt2.setCompoundDrawablesWithIntrinsicBounds(dl2, null, null, null);
        txt3.setCompoundDrawablesWithIntrinsicBounds(dl3, null, null, null);
        txt4.setCompoundDrawablesWithIntrinsicBounds(dl4, null, null, null);
        // Each listener returns false so the EditText still handles the touch itself, including
        // focus and cursor, after setTouch has had its chance to clear the text.
        txt1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setTouch(txt1, motionEvent);
                return false;
            }
        });
        txt2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setTouch(txt2, motionEvent);
                return false;
            }
        });
        txt3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setTouch(txt3, motionEvent);
                return false;
            }
        });
        txt4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setTouch(txt4, motionEvent);
                return false;
            }
        });
        // Watchers are attached before the prefill below, so setting a cached value already
        // triggers them and shows the close icon.
        txt1.addTextChangedListener(new MyTextWatcher(txt1, dl1));
        txt2.addTextChangedListener(new MyTextWatcher(txt2, dl2));
        txt3.addTextChangedListener(new MyTextWatcher(txt3, dl3));
        txt4.addTextChangedListener(new MyTextWatcher(txt4, dl4));
        if (customerModel != null) {
            txt1.setText(customerModel.getCustomerName());
            txt2.setText(customerModel.getMobile());
            txt3.setText(customerModel.getEmail());
            txt4.setText(customerModel.getPassword());
        }
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode flag is read at tap time, not captured when the listener is created.
                if (isUpdateUserFacebook) {
                    checkInfo();
                } else {
                    checkInfo2();
                }
            }
        });
    }

    // Clears the field when the right-hand close icon is tapped; getX and getWidth are both
    // measured from the field's own left edge
    private boolean setTouch(EditText et, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right drawable, which the watcher sets only
            // while the field has text.
            Drawable drawableRight = et.getCompoundDrawables()[2];
            if (drawableRight != null) {
                // Example: on a 600-pixel-wide field with a 48-pixel icon, a release at x of 552
                // or more clears the text.
                if (event.getX() >= (et.getWidth() - drawableRight.getBounds().width())) {
                    et.setText("");
                    // Because the listener returns false, the EditText receives this same event
                    // object and sees a cancel instead of a release.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return true;
                }
            }
        }
        return false;
    }

    // Shows the close icon only while the field has text
    private class MyTextWatcher implements TextWatcher {
        private EditText txt;
        private Drawable dl;

        public MyTextWatcher(EditText txt, Drawable dl) {
            this.txt = txt;
            this.dl = dl;
        }

        /**
         * Resets to the left icon alone before each edit; the two later callbacks then decide
         * whether the close icon comes back.
         */
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
        }

        /**
         * Reads the field's current text rather than the callback arguments; empty text drops the
         * close icon, so it never shows on an empty field.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (txt.getText().toString().length() > 0) {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, dr, null);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
            }
        }

        /**
         * Repeats the same check once the edit has settled.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if (txt.getText().toString().length() > 0) {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, dr, null);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
            }
        }
    }

    // Query values are URL-encoded so characters such as '&' or '+' cannot alter the request
    private static String encode(String value) {
        // A null value comes back as null, which string concatenation in the callers writes as the
        // text null.
        if (value == null) {
            return null;
        }
        try {
            // Example: "a&b c" becomes "a%26b+c", since URLEncoder writes a space as a plus sign.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // value is not expected to run.
            return value;
        }
    }

    /**
     * Trims all four fields, requires every one to be non-empty and the email to pass
     * MyUtils.isEmail before starting the two-step update; otherwise it shows a toast and sends
     * nothing.
     */
    private void checkInfo() {
        String name = txt1.getText().toString().trim();
        String mobile = txt2.getText().toString().trim();
        String email = txt3.getText().toString().trim();
        String password = txt4.getText().toString().trim();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mobile) &&
                !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            if (MyUtils.isEmail(email)) {
                updateUserInfo(customerModel.getCustomerId(), name, email, mobile,password);
            } else {
                MyUtils.showToast(context, R.string.email_invalid);
            }
        } else {
            MyUtils.showToast(context, R.string.please_input_info);
        }
    }

    /**
     * First step of the password mode: POSTs name, email and mobile as query parameters and moves
     * on to the password request only when the server reports success with a usable customer.
     */
    private void updateUserInfo(String idCustomer, String name, String email, String mobile,String password) {
        // Without a connection nothing is sent and MyUtils.showThongBao runs instead.
        if (MyUtils.checkInternetConnection(context)) {
            String url = WebServicesRetrofix.UPDATE_CUSTOMER_INFO +
                    "CustomerId=" + encode(idCustomer) +
                    "&Email=" + encode(email) +
                    "&Mobile=" + encode(mobile) +
                    "&CustomerName=" + encode(name);
            AndroidNetworking.post(url).addHeaders(headers).build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Keeps the text from the first { to the last } inclusive, so xx{"a":1}yy
                        // becomes {"a":1}; a reply missing either brace ends in one of the two
                        // exceptions caught below.
                        String contentResponse = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                        // Unescaping turns sequences such as \" back into plain quotes, so a JSON
                        // object delivered in escaped form still parses.
                        contentResponse = JsonEscape.unescapeJson(contentResponse);
                        JSONObject jsonObject = new JSONObject(contentResponse);
                        // ErrorCode 0 means success and any other value shows the server's
                        // ErrorMessage; a missing ErrorCode throws JSONException, which is caught
                        // below.
                        int ErrorCode = jsonObject.getInt("ErrorCode");
                        if (ErrorCode == 0) {
                            String content = jsonObject.getString("Data");
                            if (!TextUtils.isEmpty(content)) {
                                // This parsed customer shadows the field and only confirms a
                                // usable reply; the password request reuses the id passed in from
                                // the field.
                                CustomerModel customerModel = new Gson().fromJson(content, CustomerModel.class);
                                if (customerModel != null) {
                                    // The password is sent only after the profile update has
                                    // succeeded.
                                    updateUserPassword(idCustomer,password);
                                }
                            }
                        } else {
                            MyUtils.showToast(context, jsonObject.getString("ErrorMessage"));
                        }
                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        MyUtils.showToast(context, R.string.server_answer_unreadable);
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // Network and HTTP failures are handed to MyUtils.controlError.
                    MyUtils.controlError(context, anError);
                }
            });
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Second step of the password mode: POSTs the new password and hands the reply to
     * whenLoginSuccess, which does the final save and navigation.
     */
    private void updateUserPassword(String idCustomer, String newPass) {
        if (MyUtils.checkInternetConnection(context)) {
            // Both password fields travel in the form body of the POST, so they stay out of the
            // URL that servers and proxies log.
            String url = WebServicesRetrofix.UPDATE_CUSTOMER_PASSWORD +
                    "CustomerId=" + encode(idCustomer);
            AndroidNetworking.post(url).addBodyParameter("CurrentPassword", "")
                    .addBodyParameter("NewPassword", newPass).addHeaders(headers).build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    whenLoginSuccess(response);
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

    /**
     * Parses the reply the same way as updateUserInfo; on success it stores the returned customer
     * id and customer, broadcasts LoginActivity.FINISH_ACTIVITY, opens the splash screen chosen by
     * Config.IS_APP_PORTAL and closes this screen.
     */
    private void whenLoginSuccess(String response) {
        try {
            String contentResponse = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
            contentResponse = JsonEscape.unescapeJson(contentResponse);
            JSONObject jsonObject = new JSONObject(contentResponse);
            int ErrorCode = jsonObject.getInt("ErrorCode");
            if (ErrorCode == 0) {
                String content = jsonObject.getString("Data");
                if (!TextUtils.isEmpty(content)) {
                    CustomerModel customerModel = new Gson().fromJson(content, CustomerModel.class);
                    if (customerModel != null) {
                        // Saving comes before the broadcast and navigation, so the cache already
                        // holds the new customer when they run.
                        utilities.setCustomerID(customerModel.getCustomerId());
                        Utilities.writeListToFile(context, customerModel, Cache.CUSTOMER);
                        context.sendBroadcast(new Intent(LoginActivity.FINISH_ACTIVITY));
                        if (Config.IS_APP_PORTAL) {
                            Intent intent = new Intent(context, SplashHubs.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, SplassScreen.class);
                            startActivity(intent);
                        }
                        MyUtils.showToast(context, R.string.update_success);
                        // finish runs after startActivity, so the splash screen takes this
                        // screen's place.
                        finish();
                    }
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
     * Profile-only mode: requires name, mobile and email to be non-empty after trimming, with no
     * email-format check and no password, then calls updateUserInfo2.
     */
    private void checkInfo2() {
        String name = txt1.getText().toString().trim();
        String mobile = txt2.getText().toString().trim();
        String email = txt3.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile) ||
                TextUtils.isEmpty(email)) {
            MyUtils.showToast(context, R.string.please_input_info);
        } else {
            updateUserInfo2(customerModel.getCustomerId(), name, email, mobile);
        }
    }

    /**
     * Sends the same profile POST as updateUserInfo but finishes in one step: on success it saves
     * the returned customer, broadcasts ProfileUser.ACTION_RELOAD_USER, shows a toast and closes.
     */
    private void updateUserInfo2(String idCustomer, String name, String email, String mobile) {
        if (MyUtils.checkInternetConnection(context)) {
            final String url = WebServicesRetrofix.UPDATE_CUSTOMER_INFO +
                    "CustomerId=" + encode(idCustomer) +
                    "&Email=" + encode(email) +
                    "&Mobile=" + encode(mobile) +
                    "&CustomerName=" + encode(name);
            AndroidNetworking.post(url).addHeaders(headers).build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Uses the same brace trimming and unescaping as updateUserInfo, with the
                        // same two exceptions caught below.
                        String contentResponse = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                        contentResponse = JsonEscape.unescapeJson(contentResponse);
                        JSONObject jsonObject = new JSONObject(contentResponse);
                        int ErrorCode = jsonObject.getInt("ErrorCode");
                        if (ErrorCode == 0) {
                            String content = jsonObject.getString("Data");
                            if (!TextUtils.isEmpty(content)) {
                                CustomerModel customerModel = new Gson().fromJson(content, CustomerModel.class);
                                if (customerModel != null) {
                                    utilities.setCustomerID(customerModel.getCustomerId());
                                    Utilities.writeListToFile(context, customerModel, Cache.CUSTOMER);
                                    context.sendBroadcast(new Intent(ProfileUser.ACTION_RELOAD_USER));
                                    MyUtils.showToast(context, R.string.update_success);
                                    finish();
                                }
                            }
                        } else {
                            MyUtils.showToast(context, jsonObject.getString("ErrorMessage"));
                        }
                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        MyUtils.showToast(context, R.string.server_answer_unreadable);
                    }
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
}
