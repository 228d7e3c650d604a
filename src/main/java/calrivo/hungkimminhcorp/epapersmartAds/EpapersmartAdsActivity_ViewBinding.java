/*
 * Binds the two ImageView fields of EpapersmartAdsActivity by id and clears them again in unbind.
 * It is used through ButterKnife.bind in onCreate.
 */
package calrivo.hungkimminhcorp.epapersmartAds;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import calrivo.hungkimminhcorp.R;

public class EpapersmartAdsActivity_ViewBinding implements Unbinder {
    private EpapersmartAdsActivity target;

    @UiThread
    public EpapersmartAdsActivity_ViewBinding(EpapersmartAdsActivity target) {
        // Uses the window's decor view as the root, so setContentView must already have run or the
        // lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EpapersmartAdsActivity_ViewBinding(EpapersmartAdsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view is not an
        // ImageView.
        target.img = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'img'", ImageView.class);
        target.close = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'close'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EpapersmartAdsActivity target = this.target;
        // A second unbind throws, because target is already null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.img = null;
        target.close = null;
    }
}
