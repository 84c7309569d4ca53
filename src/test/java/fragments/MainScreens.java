package fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.base.MainActivity;
import app.base.PreferencesProvider;
import app.base.R;
import config.AppConfig;

/** The app's main screen, started and used the way a user does: its screens open from the drawer. */
final class MainScreens {

    /**
     * Fails with a cast error if the test application is not a PreferencesProvider.
     */
    static PreferencesProvider app() {
        return (PreferencesProvider) RuntimeEnvironment.getApplication();
    }

    /** The app's config, loaded as MainActivity loads it, so a test can change it before the start. */
    static AppConfig config() {
        AppConfig config = app().getAppViewModel().getConfig();
        // Initializes only on the first call; later calls in a test get the same object, with any
        // changes made to it.
        if (!config.isInitialized()) {
            app().getAppViewModel().initializeConfig();
        }
        return config;
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the work the activity posted while starting, such as fragment transactions, so its
        // screens exist.
        idle();
        return activity;
    }

    static void idle() {
        // Runs every task queued on the main looper, which Robolectric holds until asked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment find(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Selects the drawer entry and returns the view of the screen it opened under the tag. */
    static View open(MainActivity activity, int itemId, String tag) {
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(itemId, 0);
        // The selected entry commits its screen later, so the queue must run before the tag is
        // looked up.
        idle();
        return find(activity, tag).requireView();
    }

    /** The tag of the screen in the content container. */
    static String shown(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Null when the container holds no fragment.
        return fragment != null ? fragment.getTag() : null;
    }

    static void type(View screen, int fieldId, String text) {
        ((TextView) screen.findViewById(fieldId)).setText(text);
    }

    static void click(View screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        // Lets any screen change the click started finish before the caller looks at views.
        idle();
    }
}
