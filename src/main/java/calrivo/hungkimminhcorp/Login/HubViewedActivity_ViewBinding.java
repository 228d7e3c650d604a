/*
 * Looks up HubViewedActivity's toolbar, list and progress bar by id and assigns them to the
 * activity's fields, failing if any is absent. unbind clears them again. The one-argument
 * constructor searches the activity's window decor view, and unbind may run only once per binding.
 */
package calrivo.hungkimminhcorp.Login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import calrivo.hungkimminhcorp.R;

/**
 * ButterKnife binder for HubViewedActivity: the toolbar, the list and its progress bar, all
 * required.
 */
public class HubViewedActivity_ViewBinding implements Unbinder {
  private HubViewedActivity target;

  @UiThread
  public HubViewedActivity_ViewBinding(HubViewedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HubViewedActivity_ViewBinding(HubViewedActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type, naming the field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView1 = Utils.findRequiredViewAsType(source, R.id.recyclerView1, "field 'recyclerView1'", RecyclerView.class);
    target.progressBarFirst = Utils.findRequiredViewAsType(source, R.id.progressBarFirst, "field 'progressBarFirst'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HubViewedActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.toolbar = null;
    target.recyclerView1 = null;
    target.progressBarFirst = null;
  }
}
