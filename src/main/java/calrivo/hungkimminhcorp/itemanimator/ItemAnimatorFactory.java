/*
 * Builds a RecyclerView item animator that changes only how added rows appear. Each new row starts
 * below its slot and fully transparent, then glides up while fading in. Removals, moves and
 * changes keep DefaultItemAnimator's behaviour.
 */
package calrivo.hungkimminhcorp.itemanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item animators for the app's lists.
 */
public class ItemAnimatorFactory {

    /** New rows slide up into place and fade in; other changes animate as by default. */
    public static RecyclerView.ItemAnimator slidein() {
        return new DefaultItemAnimator() {
            @Override
            public boolean animateAdd(final RecyclerView.ViewHolder holder) {
                final View view = holder.itemView;
                // The row starts a quarter of the screen height down: on a 1920-pixel-tall
                // display, 480 pixels below its slot.
                view.setTranslationY(view.getResources().getDisplayMetrics().heightPixels / 4f);
                view.setAlpha(0f);
                dispatchAddStarting(holder);
                view.animate().translationY(0f).alpha(1f).setDuration(getAddDuration())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Clearing the listener stops it firing again when the view's
                                // ViewPropertyAnimator is reused for a later animation.
                                view.animate().setListener(null);
                                view.setTranslationY(0f);
                                view.setAlpha(1f);
                                dispatchAddFinished(holder);
                            }
                        }).start();
                // False tells RecyclerView that no runPendingAnimations pass is needed for this
                // add, because the animation has already been started above.
                return false;
            }
        };
    }
}
