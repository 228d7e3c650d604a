/*
 * Assigns the bound fields of ForgetPasswordActivity from its layout and clears them on unbind.
 * ButterKnife.bind(this) in onCreate creates it after setContentView, with the window's decor view
 * as the search root. It sets six fields, all as required views, so a missing id or a view of the
 * wrong type throws as soon as bind runs.
 */
package calrivo.hungkimminhcorp.Login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import calrivo.hungkimminhcorp.R;

public class ForgetPasswordActivity_ViewBinding implements Unbinder {
  private ForgetPasswordActivity target;

  @UiThread
  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.edUsername, "field 'txtUserName'", EditText.class);
    target.btn1 = Utils.findRequiredViewAsType(source, R.id.btn1, "field 'btn1'", AppCompatButton.class);
    target.btn2 = Utils.findRequiredViewAsType(source, R.id.btn2, "field 'btn2'", AppCompatButton.class);
    // imgLogo and relaDangNhap are bound after the other fields. The order does not matter,
    // because initBackground reads them only after this constructor has returned.
    target.imgLogo = Utils.findRequiredViewAsType(source, R.id.imgLogo, "field 'imgLogo'", ImageView.class);
    target.relaDangNhap = Utils.findRequiredViewAsType(source, R.id.relaDangNhap, "field 'relaDangNhap'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPasswordActivity target = this.target;
    // A second unbind throws because target is already null; the fields are cleared only on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.txtUserName = null;
    target.btn1 = null;
    target.btn2 = null;
    target.imgLogo = null;
    target.relaDangNhap = null;
  }
}
