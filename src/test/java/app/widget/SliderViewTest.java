/*
 * Checks that SliderView reports progress to its listener only from touches, mapping the touch x
 * across the laid-out width onto 0 to 100.
 */
package app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SliderViewTest {
    @Test
    public void onlyTouchesReportProgressFromZeroToHundred() {
        SliderView slider = new SliderView(RuntimeEnvironment.getApplication());
        // Laid out 200 px wide, so x 50 maps to 25, and x 400, past the right edge, clamps to 100.
        slider.layout(0, 0, 200, 20);
        List<Integer> reported = new ArrayList<>();
        slider.setOnSeekBarChangeListener((view, progress) -> reported.add(progress));

        // Progress set in code, even above 100, reaches the listener not at all.
        slider.setProgress(150);
        assertEquals(0, reported.size());

        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        slider.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 10, 0));
        slider.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 400, 10, 0));
        // Three events give two reports, so one of the two touches at x 50 adds no entry.
        assertEquals(List.of(25, 100), reported);
    }
}
