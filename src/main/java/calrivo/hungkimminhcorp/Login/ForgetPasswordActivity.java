/*
 * Lets a user ask the server for their password by giving an email address or a mobile number.
 * onCreate sets up the screen: initBackground applies the configured logo and background, and the
 * toolbar arrow and btn2 both close the screen. initUI gives the single field a phone icon and a
 * clear button that appears while it holds text. btn1 checks the input format and requestPassword
 * posts the value. parseJson then shows the server's message in a dialog, or shows a toast when
 * the reply cannot be read.
 */
package calrivo.hungkimminhcorp.Login;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class ForgetPasswordActivity extends AppCompatActivity {

    @BindView(R.id.imgLogo)
    ImageView imgLogo;
    @BindView(R.id.relaDangNhap)
    RelativeLayout relaDangNhap;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edUsername)
    EditText txtUserName;
    @BindView(R.id.btn1)
    AppCompatButton btn1;
    @BindView(R.id.btn2)
    AppCompatButton btn2;

    /**
     * The activity itself, used as the Context for every helper call.
     */
    private Activity context = this;
    private int widthScreen = 0, heightScreen = 0;

    private Map<String, String> headers;

    private void initBackground() {
        widthScreen = MyUtils.getScreenWidth(context);
        heightScreen = MyUtils.getScreenHeight(context);

        // Both options come from Config constants. One swaps the logo image, and the other paints
        // the login area with Config.COLOR_BACKGROUND, resolved through ContextCompat as a color
        // resource.
        if (Config.IS_BACKGROUND_4_TRANSPARENT) {
            this.imgLogo.setImageResource(R.drawable.ic_logo_epapersmart);
        }

        if (Config.IS_LOGO_AND_BACKGROUND_THE_SAME_COLOR) {
            this.relaDangNhap.setBackgroundColor(ContextCompat.getColor(context, Config.COLOR_BACKGROUND));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // imgLogo and relaDangNhap, which initBackground uses, exist only after this call, so
        // initBackground must run after it.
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
        // The headers are read once and sent with the password request.
        headers = MyUtils.getHeader(context);
        initUI();
    }

    private void initUI() {
        // Both drawables are final locals so the anonymous listeners below can capture them; the
        // close icon appears only while the field holds text.
        final Drawable left = ContextCompat.getDrawable(context, R.drawable.ic_phone_black_24dp);
        final Drawable close = ContextCompat.getDrawable(context, R.drawable.ic_close_black_24dp);
        txtUserName.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);

        // Clears the field when the trailing close icon is tapped.
        txtUserName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns false, so the EditText still handles the touch. The clear
                // works as in ChangePasswordActivity: the hit test compares getX with getWidth,
                // both measured from the field's own left edge.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Drawable drawableRight = txtUserName.getCompoundDrawables()[2];
                    if (drawableRight != null) {
                        if (event.getX() >= (txtUserName.getWidth() - drawableRight.getBounds().width())) {
                            txtUserName.setText("");
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        // Keeps the close icon in step with the text. beforeTextChanged removes it, and the two
        // later callbacks add it back only if the field is non-empty, so an emptied field shows
        // just the phone icon.
        txtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtUserName.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (txtUserName.getText().toString().length() > 0) {
                    txtUserName.setCompoundDrawablesWithIntrinsicBounds(left, null, close, null);
                } else {
                    txtUserName.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (txtUserName.getText().toString().length() > 0) {
                    txtUserName.setCompoundDrawablesWithIntrinsicBounds(left, null, close, null);
                } else {
                    txtUserName.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                }
            }
        });


        // btn2 only leaves the screen, like the toolbar's back arrow.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed before the check. Anything that MyUtils accepts as neither
                // an email nor a mobile number stops here with a toast, and no request is sent.
                String userName = txtUserName.getText().toString().trim();

                if (MyUtils.isEmail(userName) || MyUtils.isMobile(userName)) {
                    requestPassword(userName);
                } else {
                    MyUtils.showToast(context, R.string.error_email_or_phone);
                }

            }
        });

    }

    private void requestPassword(String emailOrMobile) {
        // The method checks for emptiness on its own too: an empty value gets the please-input
        // toast and no request.
        if (!TextUtils.isEmpty(emailOrMobile)) {
            if (MyUtils.checkInternetConnection(context)) {
                // Uri.encode is applied before the value goes into the query string, so characters
                // such as '+' or '@' in a number or an email arrive as typed.
                AndroidNetworking.post(WebServicesRetrofix.REQUEST_PASSWORD + "EmailOrMobile=" + Uri.encode(emailOrMobile))
                        .addHeaders(headers)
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
                // With no connection, MyUtils.showThongBao shows its notice instead of sending.
                MyUtils.showThongBao(context);
            }
        } else {
            MyUtils.showToast(context, R.string.please_input_info);
        }
    }

    private void parseJson(String response) {
        try {
            // Same extraction as the other screens: from the first '{' to the last '}', then
            // unescaped. A body with no braces makes substring throw, which the catch takes.
            String completeResponse = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
            // The reply must be a JSON object after extraction; anything else raises
            // JSONException, which the catch turns into a toast.
            JSONObject jsonObject = new JSONObject(completeResponse);

            // Both keys are required; if either is missing, the catch shows a toast instead of the
            // dialog. Success and failure show the server's message in the same dialog.
            String errorMessage = jsonObject.getString("ErrorMessage");
            int errorCode = jsonObject.getInt("ErrorCode");

            if (errorCode == 0) {
                MyUtils.showThongBaoWithMessage(this, errorMessage, true);
            } else {
                MyUtils.showThongBaoWithMessage(this, errorMessage, true);
            }

        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            MyUtils.showToast(context, R.string.server_answer_unreadable);
        }
    }
}
