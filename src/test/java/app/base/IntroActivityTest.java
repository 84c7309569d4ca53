/*
 * Drives IntroActivity under Robolectric against the app's onboarding config. It checks the
 * pager's pages and buttons, the stored completion flag that sends later launches straight to
 * MainActivity, the show-onboarding extra that brings the pages back, and a config with no pages.
 * assertWentToMain is the shared ending check, and pageTitle reads the current page's title.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private static void assertWentToMain(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call checks a new launch.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String pageTitle(ViewPager2 pager) {
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child; the current page
        // must already be laid out for its view holder to be found.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View page = pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        return ((TextView) page.findViewById(R.id.onboarding_top_title)).getText().toString();
    }

    /** Next walks the configured pages and Start completes; later launches skip onboarding unless asked; Skip completes. */
    @Test
    public void onboardingThenStraightToMain() {
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        // Running the looper lets the pager lay out its first page before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = intro.findViewById(ViewIds.viewPager);
        Button next = intro.findViewById(ViewIds.nextButtonId);
        Button skip = intro.findViewById(ViewIds.skipButtonId);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals("Welcome", pageTitle(pager));
        assertEquals("Next", next.getText().toString());
        // Two clicks move from page 0 to page 2, the last of the three.
        next.performClick();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // On the last page Next reads Start and Skip is hidden; INVISIBLE keeps the space it takes
        // up.
        assertEquals("Start", next.getText().toString());
        assertEquals(View.INVISIBLE, skip.getVisibility());
        next.performClick();
        assertWentToMain(intro);
        // Finishing stores onboarding-completed, which decides what the next launch does.
        assertTrue(((PreferencesProvider) intro.getApplication()).getAppPreferences().getBoolean("onboarding-completed", false));

        IntroActivity again = Robolectric.setupActivity(IntroActivity.class);
        // With the flag set, no pager is inflated at all.
        assertNull(again.findViewById(ViewIds.viewPager));
        assertWentToMain(again);

        // The extra brings the pages back despite the stored flag.
        Intent show = new Intent(again, IntroActivity.class).putExtra("show-onboarding", true);
        IntroActivity shown = Robolectric.buildActivity(IntroActivity.class, show).setup().get();
        shown.findViewById(ViewIds.skipButtonId).performClick();
        assertWentToMain(shown);
    }

    /** Without onboarding pages there is no onboarding. */
    @Test
    public void noPagesNoOnboarding() {
        AppViewModel viewModel = ((PreferencesProvider) RuntimeEnvironment.getApplication()).getAppViewModel();
        // The view model belongs to the application, so IntroActivity sees the pages cleared here
        // after initializeConfig.
        viewModel.initializeConfig();
        viewModel.getConfig().getOnboardingPages().clear();
        assertWentToMain(Robolectric.setupActivity(IntroActivity.class));
    }
}
