/*
 * Draws an open arc covering three quarters of a circle. While spinning, it redraws each animation
 * frame with the arc turned a further 10 degrees. spin() and stopSpinning() only flip the flag and
 * ask for one redraw, and onDraw keeps the loop going.
 */
package calrivo.hungkimminhcorp.ProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A waiting spinner: an arc that turns while spin() is in force, until stopSpinning().
 * It spins from the start, as it is shown while something loads.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = true;
    private float angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#03A9F4"));
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, at least 2 px: a 100 by 80 view gets 8.
        // Insetting the bounds by that much keeps the wide line inside the view.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // One turn takes 36 frames. The loop pauses while the view is hidden or stopped, and the
        // arc stays at its last angle.
        if (spinning && isShown()) {
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
