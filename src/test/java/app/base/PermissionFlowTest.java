/*
 * Robolectric tests of how MainActivity asks for permissions, run under an application whose
 * device identity always reports that it needs a permission. setUp puts the config into
 * code-required access mode, adds the explanation text and sets a fixed Android id before any
 * activity exists. Each flow test then starts the activity, idles the main looper and confirms the
 * explanation with explain(). Results are delivered by calling onRequestPermissionsResult
 * directly. The access code dialog showing up is the sign that the access check went on. The last
 * test checks which requests PermissionHelper records, read back with lastRequest().
 */
package app.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import app.access.AccessMode;
import app.access.MediaAccessState;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = PermissionFlowTest.PhoneStateApp.class)
public class PermissionFlowTest {

    /**
     * Compared against the requested arrays and granted on the shadow application so that a later
     * recheck sees it as held.
     */
    private static final String PHONE_STATE = "android.permission.READ_PHONE_STATE";

    /** The app where reading the device ids needs the phone-state permission, as below Android 10. */
    public static class PhoneStateApp extends PreferencesProvider {
        /**
         * Created on first use and kept, so every call returns the same identity object.
         */
        private DeviceIdentity identity;

        @Override
        public DeviceIdentity getDeviceIdentity() {
            if (identity == null) {
                // The override makes the permission path run whatever SDK level Robolectric
                // emulates.
                identity = new DeviceIdentity(this) {
                    @Override
                    public boolean needsPermission() {
                        return true;
                    }
                };
            }
            return identity;
        }
    }

    private final PreferencesProvider app = (PreferencesProvider) RuntimeEnvironment.getApplication();
    private AppConfig config;

    @Before
    public void setUp() {
        // The config has to exist before getConfig, and it must be changed here, before the
        // activity is built, so the activity starts in code-required mode.
        app.getAppViewModel().initializeConfig();
        config = app.getAppViewModel().getConfig();
        config.getState().getAccessConfig().setMode(AccessMode.CODE_REQUIRED);
        // explain() compares the message fragment's text with this value.
        config.getState().getStrings().addEntry("Access_Explain_Permission").setValue("default", "The app reads the device id.");
        // Gives the identity an Android id to read once the permission is held.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    private static void idle() {
        // Runs the tasks posted to the main thread, so fragment transactions have committed before
        // a fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment codeDialog(MainActivity activity) {
        // This returns null until the access check shows its dialog, so the tests use null and
        // non-null to tell whether the check has run.
        return activity.getSupportFragmentManager().findFragmentByTag("Fragment-Users-Input-Access-Code");
    }

    /** Shows the explanation, answers it with OK and returns the request that follows. */
    private static PermissionsRequest explain(MainActivity activity) {
        Fragment message = activity.getSupportFragmentManager().findFragmentByTag("Fragment-Message");
        assertEquals("The app reads the device id.",
                ((TextView) message.requireView().findViewById(R.id.message_text)).getText().toString());
        ((ViewGroup) message.requireView().findViewById(R.id.message_buttons)).getChildAt(0).performClick();
        idle();
        // No code dialog may appear before the permission result arrives; the explanation only
        // leads to the request.
        assertNull(codeDialog(activity));
        // Robolectric answers no request, so the request is read back from the shadow and the test
        // answers it by hand.
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** When the ids need a permission, its explanation comes first and the check resumes on its grant (200). */
    @Test
    public void explanationThenCheckAfterGrant() {
        // setupActivity takes the activity through create, start and resume.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        PermissionsRequest request = explain(activity);
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[]{PHONE_STATE}, request.requestedPermissions);
        // The grant goes on the shadow application first, so that anything the activity checks
        // while handling the result sees the permission as held.
        shadowOf(app).grantPermissions(PHONE_STATE);
        activity.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertNotNull(codeDialog(activity));
    }

    /** A denial while active is relayed at once; results while paused wait for the resume. */
    @Test
    public void resultsRelayedOrParked() {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        String[] asked = explain(activity).requestedPermissions;
        activity.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // While the activity is active, the denial is handled on the spot and nothing is parked on
        // the application.
        assertFalse(app.hasPendingPermissionDenial());

        // Once paused, both the denial and the grant for request 200 are stored on the application
        // under their request code, and the dialog stays hidden.
        controller.pause();
        activity.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(app).grantPermissions(PHONE_STATE);
        activity.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(200, app.getPendingDenialCode());
        assertEquals(200, app.getPendingGrantCode());
        assertNull(codeDialog(activity));
        controller.resume();
        idle();
        // Resuming consumes both parked results, and the parked grant lets the check continue to
        // the code dialog.
        assertFalse(app.hasPendingPermissionDenial() || app.hasPendingPermissionGrant());
        assertNotNull(codeDialog(activity));
    }

    private static String lastRequest(MainActivity activity) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The text is the code and the permission names without their prefix, joined by commas,
        // for example "301 READ_MEDIA_AUDIO,READ_MEDIA_VIDEO".
        return request.requestCode + " " + String.join(",", request.requestedPermissions).replace("android.permission.", "");
    }

    /** What PermissionHelper asks for on SDK 35, the one level run here. */
    @Test
    public void permissionHelperOnSdk35() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        PermissionHelper helper = new PermissionHelper(activity);
        // Write storage reports true here, while read storage reports false and records request
        // 204 for READ_MEDIA_IMAGES.
        assertTrue(helper.requestWriteStorage(205));
        assertFalse(helper.requestStorage(204));
        assertEquals("204 READ_MEDIA_IMAGES", lastRequest(activity));
        assertFalse(helper.requestNotifications(206));
        assertEquals("206 POST_NOTIFICATIONS", lastRequest(activity));
        MediaAccessState read = new MediaAccessState() {
            @Override public boolean requiresReadAccess() { return true; }
            @Override public boolean requiresWriteAccess() { return true; }
        };
        // With no media state, the check reports true.
        assertTrue(helper.checkPermissions(config, null, 300, 500));
        assertTrue(helper.checkPermissions(config, read, 300, 501));
        // The same state gives true with 501 as the last argument but false with 500. The false
        // case records a READ_MEDIA_AUDIO request under the code passed third (301).
        assertFalse(helper.checkPermissions(config, read, 301, 500));
        assertEquals("301 READ_MEDIA_AUDIO", lastRequest(activity));
        // Setting video storage to media-store adds READ_MEDIA_VIDEO to what the same call asks
        // for.
        config.getState().getSettings().putString("video-storage-location", "media-store");
        assertFalse(helper.checkPermissions(config, read, 302, 502));
        assertEquals("302 READ_MEDIA_AUDIO,READ_MEDIA_VIDEO", lastRequest(activity));
        // Once the images permission is held, requestStorage reports true for the same code.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        assertTrue(helper.requestStorage(204));
    }
}
