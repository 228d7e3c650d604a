/*
 * Full-screen registration chooser that opens the email registration screen or the LoginAccount1
 * sign-in screen, or closes. It registers a receiver in onCreate and unregisters it in onDestroy.
 * When a LoginActivity.FINISH_ACTIVITY broadcast arrives, the screen closes itself.
 */
package calrivo.hungkimminhcorp.User;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Login.LoginActivity;
import calrivo.hungkimminhcorp.R;

public class RegisterAccountActivity extends AppCompatActivity {

    TextView txtRegisterEmail;
    TextView txtRegisterFacebook;
    LinearLayout lineDangNhap;
    ImageView imgClose;
    /**
     * Closes the screen on any matching broadcast, whatever its extras.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_account);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before the listeners are attached, since it fills in the view fields they are
        // set on.
        init();
        txtRegisterEmail.setOnClickListener(onClickListener);
        txtRegisterFacebook.setOnClickListener(onClickListener);
        lineDangNhap.setOnClickListener(onClickListener);
        imgClose.setOnClickListener(onClickListener);
        // Passing Config.PRIVATE_BROADCAST as the permission means only senders holding that
        // permission reach this receiver.
        registerReceiver(receiver, new IntentFilter(LoginActivity.FINISH_ACTIVITY), Config.PRIVATE_BROADCAST, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    private void init() {
        txtRegisterEmail = (TextView) findViewById(R.id.txtRegisterEmail);
        txtRegisterFacebook = (TextView) findViewById(R.id.txtRegisterFacebook);
        lineDangNhap = (LinearLayout) findViewById(R.id.lineDangNhap);
        imgClose = (ImageView) findViewById(R.id.imgClose);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // txtRegisterFacebook shares this listener but has no case, so tapping it does
            // nothing. The other screens are started on top, and this one stays in the back stack
            // until it is closed or the broadcast finishes it.
            switch (v.getId()) {
                case R.id.imgClose:
                    finish();
                    break;
                case R.id.txtRegisterEmail:
                    Intent intentEmail = new Intent(RegisterAccountActivity.this, RegisterEmailAccountActivity.class);
                    startActivity(intentEmail);
                    break;
                case R.id.lineDangNhap:
                    Intent intentLogin = new Intent(RegisterAccountActivity.this, LoginAccount1.class);
                    startActivity(intentLogin);
                    break;
            }
        }
    };
}
