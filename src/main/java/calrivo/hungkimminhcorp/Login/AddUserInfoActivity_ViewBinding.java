/*
 * Connects the activity's annotated fields to views in its layout and clears them again. Each
 * lookup finds a view by id in the given source and casts it to the field's type, and a view that
 * is absent or of the wrong type makes the lookup throw with the quoted field description. unbind
 * nulls the fields and the stored target, so it can run only once.
 */
package calrivo.hungkimminhcorp.Login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import calrivo.hungkimminhcorp.R;

public class AddUserInfoActivity_ViewBinding implements Unbinder {
    private AddUserInfoActivity target;

    @UiThread
    public AddUserInfoActivity_ViewBinding(AddUserInfoActivity target) {
        // Uses the window's decor view as the root, so the layout must already be set with
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddUserInfoActivity_ViewBinding(AddUserInfoActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.txt1 = Utils.findRequiredViewAsType(source, R.id.txt1, "field 'txt1'", EditText.class);
        target.txt2 = Utils.findRequiredViewAsType(source, R.id.txt2, "field 'txt2'", EditText.class);
        target.txt3 = Utils.findRequiredViewAsType(source, R.id.txt3, "field 'txt3'", EditText.class);
        target.txt4 = Utils.findRequiredViewAsType(source, R.id.txt4, "field 'txt4'", EditText.class);
        target.btn1 = Utils.findRequiredViewAsType(source, R.id.btn1, "field 'btn1'", AppCompatButton.class);
        target.txtDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'txtDescription'", TextView.class);
        target.img = Utils.findRequiredViewAsType(source, R.id.imgBackground, "field 'img'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddUserInfoActivity target = this.target;
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.txt1 = null;
        target.txt2 = null;
        target.txt3 = null;
        target.txt4 = null;
        target.btn1 = null;
        target.txtDescription = null;
        target.img = null;
    }
}
