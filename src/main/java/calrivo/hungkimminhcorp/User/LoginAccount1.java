/*
 * Full-screen sign-in form whose only wired behaviours are closing through imgClose and a
 * show/hide toggle on the password field edMatKhau. The touch listener switches the field between
 * hidden-password and plain-text modes when the right-hand icon is tapped, and records the mode in
 * isEyes. The text watcher then redraws the right-hand icon from isEyes whenever the text changes,
 * so the icon keeps showing the current mode.
 */
package calrivo.hungkimminhcorp.User;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import calrivo.hungkimminhcorp.R;

public class LoginAccount1 extends AppCompatActivity {
    ImageView imgClose;
    LinearLayout lineQuenMatKhau;
    EditText edMatKhau;
    /**
     * True while the password is shown as plain text; it decides which eye icon is drawn.
     */
    boolean isEyes = false;
    /**
     * The open-eye icon is drawn while the password is hidden, and the closed-eye icon while it is
     * visible.
     */
    Drawable drawableEyeOpen;
    Drawable drawableEyeClosed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_account);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
    }

    private void init() {
        imgClose = (ImageView) findViewById(R.id.imgClose);
        lineQuenMatKhau = (LinearLayout) findViewById(R.id.lineQuenMatKhau);
        edMatKhau = (EditText) findViewById(R.id.edMatKhau);
        imgClose.setOnClickListener(onClickListener);
        // The field starts hidden, and the toggle below relies on getInputType returning exactly
        // these values.
        edMatKhau.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edMatKhau.setTransformationMethod(PasswordTransformationMethod.getInstance());
        drawableEyeOpen = getResources().getDrawable(R.drawable.ic_remove_red_eye_grey_400_24dp);
        drawableEyeClosed = getResources().getDrawable(R.drawable.ic_visibility_off_grey_400_24dp);
        // Tapping the right-hand drawable toggles password visibility; getX and getWidth are both
        // measured from the field's own left edge
        edMatKhau.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Drawable drawableRight = edMatKhau.getCompoundDrawables()[2];
                    // For example, in a field 600 px wide with a 48 px icon, only taps with x at
                    // or above 552 toggle.
                    if (drawableRight != null && event.getX() >= (edMatKhau.getWidth() - drawableRight.getBounds().width())) {
                        // The two states alternate on an exact input-type match. If the type is
                        // any other value, neither branch runs and only the icon is redrawn from
                        // the unchanged isEyes.
                        if (edMatKhau.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                            edMatKhau.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            edMatKhau.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            isEyes = true;
                        } else if (edMatKhau.getInputType() == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                            edMatKhau.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            edMatKhau.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            isEyes = false;
                        }
                        // Puts the cursor back at the end of the text after the transformation is
                        // swapped.
                        edMatKhau.setSelection(edMatKhau.getText().length());
                        if (isEyes) {
                            edMatKhau.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEyeClosed, null);
                        } else {
                            edMatKhau.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEyeOpen, null);
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement work as usual.
                return false;
            }
        });
        edMatKhau.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // All three callbacks redraw the same icon, so it matches isEyes after every edit.
                if (isEyes) {
                    edMatKhau.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEyeClosed, null);
                } else {
                    edMatKhau.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEyeOpen, null);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isEyes) {
                    edMatKhau.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEyeClosed, null);
                } else {
                    edMatKhau.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEyeOpen, null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isEyes) {
                    edMatKhau.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEyeClosed, null);
                } else {
                    edMatKhau.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEyeOpen, null);
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only imgClose is handled; any other view given this listener is ignored.
            switch (v.getId()) {
                case R.id.imgClose:
                    finish();
                    break;
            }
        }
    };
}
