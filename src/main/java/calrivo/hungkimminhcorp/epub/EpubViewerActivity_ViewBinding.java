/*
 * Binds the toolbar and its title and page-counter text views of EpubViewerActivity by id, and
 * clears them in unbind. EpubViewerActivity finds the WebView and arrow images itself with
 * findViewById instead.
 */
package calrivo.hungkimminhcorp.epub;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import calrivo.hungkimminhcorp.R;

public class EpubViewerActivity_ViewBinding implements Unbinder {
    private EpubViewerActivity target;

    @UiThread
    public EpubViewerActivity_ViewBinding(EpubViewerActivity target) {
        // Binding against the decor view requires setContentView to have run first, as
        // EpubViewerActivity.onCreate does before calling ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EpubViewerActivity_ViewBinding(EpubViewerActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from the layout or the view has a different type,
        // so all three views must exist in activity_epub_viewer.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'txtTitle'", TextView.class);
        target.toolbar_page = Utils.findRequiredViewAsType(source, R.id.toolbar_page, "field 'toolbar_page'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EpubViewerActivity target = this.target;
        // Unbinding twice throws; after the first call the activity's toolbar fields are null, and
        // any later use of them would fail.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.txtTitle = null;
        target.toolbar_page = null;
    }
}
