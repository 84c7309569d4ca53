package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider from 0 to 100. The listener hears only changes the user makes by touch;
 * setProgress changes the position silently.
 */
public class SliderView extends View {
    public interface SeekBarListener {
        void onProgressChanged(SliderView slider, int progress);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarListener listener;
    private int progress;

    public SliderView(Context context) {
        super(context);
        barPaint.setColor(0xFFCCCCCC);
        progressPaint.setColor(0xFF808080);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /** Values outside 0..100 are clamped. */
    public void setProgress(int value) {
        // Touch input also goes through here, so the progress always stays within 0..100.
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // The middle of the area inside the padding.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0F;
        // The bar is 4 dp thick and the thumb has a radius of 8 dp.
        float thickness = getResources().getDisplayMetrics().density * 4;
        // E.g. left 0, right 200 and progress 25 give 50.
        float thumbX = left + (right - left) * progress / 100.0F;
        canvas.drawRect(left, centerY - thickness / 2, right, centerY + thickness / 2, barPaint);
        canvas.drawRect(left, centerY - thickness / 2, thumbX, centerY + thickness / 2, progressPaint);
        canvas.drawCircle(thumbX, centerY, thickness * 2, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Other actions, such as cancel, get View's default handling.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // At least 1, so a slider with no width does not divide by zero.
        float usable = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        // E.g. x 110, left padding 10 and usable width 200 give 50.
        int value = Math.max(0, Math.min(100, Math.round((event.getX() - getPaddingLeft()) * 100 / usable)));
        // The listener hears only real changes, so moves that stay at the same value are silent.
        if (value != progress) {
            setProgress(value);
            if (listener != null) {
                listener.onProgressChanged(this, value);
            }
        }
        // The down event is consumed, so the move and up events that follow come here.
        return true;
    }
}
