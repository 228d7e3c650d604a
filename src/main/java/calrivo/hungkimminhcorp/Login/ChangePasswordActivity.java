/*
 * Lets a signed-in customer change their password. Three fields take the current password, the new
 * one and the new one repeated, and the button runs checkInfo, which checks them locally before
 * updateUserPassword posts them to the server. onCreate loads the customer from the file cache,
 * and that customer supplies the id for the request. whenLoginSuccess parses the reply and, on
 * success, writes the returned customer back to the same cache and closes the screen. Each field
 * shows a lock icon on the left and, while it holds text, a close icon on the right that setTouch
 * turns into a clear button; MyTextWatcher keeps that icon in step with the text.
 */
package calrivo.hungkimminhcorp.Login;

import android.app.Activity;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class ChangePasswordActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txt1)
    EditText txt1;
    @BindView(R.id.txt2)
    EditText txt2;
    @BindView(R.id.txt3)
    EditText txt3;
    @BindView(R.id.btn1)
    AppCompatButton btn1;

    /**
     * The activity itself, passed to every helper that needs an Activity or Context.
     */
    private Activity context = this;
    private int widthScreen = 0, heightScreen = 0;

    private Map<String, String> headers;
    /**
     * The three lock icons are separate Drawable instances, one per field, while closeIcon is a
     * single instance shared by all three watchers.
     */
    private Drawable leftIcon1, leftIcon2, leftIcon3, closeIcon;
    private Utilities utilities;
    /**
     * Loaded from Cache.CUSTOMER in onCreate; checkInfo reads its customer id when it sends a
     * request.
     */
    private CustomerModel customerModel;

    private void initBackground() {
        widthScreen = MyUtils.getScreenWidth(context);
        heightScreen = MyUtils.getScreenHeight(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Binding looks the views up in the inflated layout, so it must come after setContentView;
        // every bound field is null before this call.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initBackground();
        // The headers are read once here and attached to the update request later.
        headers = MyUtils.getHeader(context);
        utilities = new Utilities(this);

        try {
            // A read failure is only logged, so customerModel stays null and the check below
            // treats it like a missing cache entry.
            customerModel = (CustomerModel) Utilities.loadListFromFile(this, Cache.CUSTOMER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No cached customer means signed out, and the screen closes, as the profile does.
        if (customerModel == null) {
            finish();
        }

        // Calling finish above does not return from onCreate, so initUI still runs and wires the
        // views before the activity closes.
        initUI();
    }

    private void initUI() {
        leftIcon1 = ContextCompat.getDrawable(context, R.drawable.ic_lock_black_24dp);
        leftIcon2 = ContextCompat.getDrawable(context, R.drawable.ic_lock_black_24dp);
        leftIcon3 = ContextCompat.getDrawable(context, R.drawable.ic_lock_black_24dp);
        closeIcon = ContextCompat.getDrawable(context, R.drawable.ic_close_black_24dp);

        txt1.setCompoundDrawablesWithIntrinsicBounds(leftIcon1, null, null, null);
        txt2.setCompoundDrawablesWithIntrinsicBounds(leftIcon2, null, null, null);
        txt3.setCompoundDrawablesWithIntrinsicBounds(leftIcon3, null, null, null);

        // Each touch listener passes the event to setTouch and then returns false whatever
        // setTouch decided, so the EditText still gets the touch for focus and cursor placement.
        txt1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTouch(txt1, event);
                return false;
            }
        });

        txt2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTouch(txt2, event);
                return false;
            }
        });

        txt3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTouch(txt3, event);
                return false;
            }
        });

        // Each watcher gets its own field's lock icon, so redrawing the compound drawables keeps
        // the right icon on the left.
        txt1.addTextChangedListener(new MyTextWatcher(txt1, leftIcon1));
        txt2.addTextChangedListener(new MyTextWatcher(txt2, leftIcon2));
        txt3.addTextChangedListener(new MyTextWatcher(txt3, leftIcon3));

        // The button only starts the checks; no request is sent unless every check in checkInfo
        // passes.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInfo();
            }
        });
    }

    // Clears the field when the trailing close icon is tapped.
    private boolean setTouch(EditText txt, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right-hand drawable. MyTextWatcher sets it
            // only while the field holds text, so a tap on an empty field never clears anything.
            Drawable drawableRight = txt.getCompoundDrawables()[2];
            if (drawableRight != null) {
                // getX and getWidth are both measured from the field's own left edge. For example,
                // with a 600 px wide field and a 48 px icon, any tap at x >= 552 clears the field.
                if (event.getX() >= (txt.getWidth() - drawableRight.getBounds().width())) {
                    txt.setText("");
                    // The caller still returns false, so the EditText receives this same event,
                    // now marked ACTION_CANCEL instead of a normal release.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the close icon only while its field is non-empty. beforeTextChanged removes it, then
     * onTextChanged and afterTextChanged add it back if text remains. For example, deleting the
     * last character leaves length 0, so only the lock icon is left.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText editText;
        private Drawable leftIcon;

        public MyTextWatcher(EditText editText, Drawable leftIcon) {
            this.editText = editText;
            this.leftIcon = leftIcon;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            editText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (editText.getText().toString().length() > 0) {
                editText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, closeIcon, null);
            } else {
                editText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editText.getText().toString().length() > 0) {
                editText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, closeIcon, null);
            } else {
                editText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
            }
        }
    }

    /**
     * Reads all three fields trimmed, so spaces at either end are ignored. It checks in this
     * order: any empty field, then new password against confirmation, then old password against
     * new. For example, old "abc", new " abc " and confirm "abc" pass the first two checks and
     * stop at the third, because trimming makes old and new equal. A request is sent only when all
     * checks pass.
     */
    private void checkInfo() {
        String oldPassword = txt1.getText().toString().trim();
        String newPassword = txt2.getText().toString().trim();
        String confirmPassword = txt3.getText().toString().trim();

        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            MyUtils.showToast(context, R.string.please_input_info);
        } else {
            if (newPassword.equals(confirmPassword)) {
                if (oldPassword.equals(newPassword)) {
                    MyUtils.showToast(context, R.string.old_pass_the_same_new_pass);
                } else {
                    // The customer id comes from the cached customer that onCreate loaded.
                    updateUserPassword(customerModel.getCustomerId(),oldPassword, newPassword);
                }
            } else {
                MyUtils.showToast(context, R.string.new_password_not_match);
            }
        }
    }

    /**
     * The new password arrives here under the name confirmPassword; checkInfo has already made it
     * equal to newPassword. customerId travels in the query string; both passwords travel in the
     * form body of the POST, so they stay out of the URL that servers and proxies log.
     */
    private void updateUserPassword(String customerId, String oldPassword, String confirmPassword) {
        // Without a connection no request is made, and MyUtils.showThongBao shows its notice
        // instead.
        if (MyUtils.checkInternetConnection(context)) {
            // The reply body goes to whenLoginSuccess, and any network or HTTP error goes to
            // MyUtils.controlError.
            AndroidNetworking.post(WebServicesRetrofix.UPDATE_CUSTOMER_PASSWORD +
                    "CustomerId=" + customerId)
                    .addBodyParameter("CurrentPassword", oldPassword)
                    .addBodyParameter("NewPassword", confirmPassword).addHeaders(headers)
                    .build().getAsString(new StringRequestListener() {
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
     * Handles the reply to the password update. ErrorCode 0 means success; any other code shows
     * the server's ErrorMessage as a toast. On success the Data field holds the customer as JSON,
     * which replaces the cached customer and the stored id before the screen closes.
     */
    private void whenLoginSuccess(String response) {
        try {
            // Keeps only the text from the first '{' to the last '}' and unescapes it, so a body
            // that wraps the object in an escaped string still parses. A body with no braces makes
            // substring throw an index exception; the catch shows a toast for it and for bad JSON.
            String completeResponse = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
            JSONObject jsonObject = new JSONObject(completeResponse);

            int errorCode = jsonObject.getInt("ErrorCode");
            if (errorCode == 0) {
                String data = jsonObject.getString("Data");
                // If Data is an empty string, or Gson turns it into null, the screen stays open
                // and shows no message.
                if (!TextUtils.isEmpty(data)) {
                    CustomerModel customerModel = new Gson().fromJson(data, CustomerModel.class);
                    if (customerModel != null) {
                        // The id is stored through utilities and the whole customer is written to
                        // Cache.CUSTOMER, the same entry onCreate reads, so the next read of the
                        // cache sees the updated record.
                        utilities.setCustomerID(customerModel.getCustomerId());
                        Utilities.writeListToFile(context, customerModel, Cache.CUSTOMER);
                        MyUtils.showToast(context, R.string.update_success);
                        finish();
                    }
                }

            } else {
                // ErrorMessage is read only on this path; a failure reply without it falls into
                // the catch and shows the generic unreadable-answer toast.
                String errorMessage = jsonObject.getString("ErrorMessage");
                MyUtils.showToast(context, errorMessage);
            }

        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            MyUtils.showToast(context, R.string.server_answer_unreadable);
        }
    }
}
