/*
 * Robolectric tests of content screens opened from the main activity's drawer: the document
 * screen, the feed screen and the share screen. Instead of launching other apps, the tests read
 * the intents the activity started through Robolectric shadows. The share test changes settings in
 * the config before start(), so the screen is built with them.
 */
package fragments;

import static fragments.MainScreens.config;
import static fragments.MainScreens.find;
import static fragments.MainScreens.open;
import static fragments.MainScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.access.SettingsStore;
import app.base.AppViewModel;
import app.base.MainActivity;
import app.base.R;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /** The drawer's document entry shows the asset file; its feed entry opens a link item's URL. */
    @Test
    public void documentAndFeed() {
        MainActivity host = start();
        WebView page = (WebView) open(host, 1000, "Fragment-Document");
        assertEquals(8, ((DocumentFragment) find(host, "Fragment-Document")).getFragmentType());
        // The shadow keeps the last loadDataWithBaseURL call; its data must equal the asset text
        // loaded by the settings manager, so the page shows about.html unchanged.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertEquals(AppViewModel.from(host).getDataManager().getSettingsManager().loadText("about.html"), html);

        ListView items = (ListView) open(host, 1001, "Fragment-Feed");
        assertEquals("Our website", items.getAdapter().getItem(0));
        // Clicking position 0 runs the list's item listener; the shadow records the started VIEW
        // intent without launching anything.
        items.performItemClick(items, 0, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/", opened.getDataString());
    }

    /** The share screen offers what the settings enable and shares the app's store link. */
    @Test
    public void shareOptions() {
        // Settings are stored as the strings "true" and "false"; config() loads the config first
        // if needed, and the screen reads these values when it is built.
        SettingsStore settings = config().getState().getSettings();
        settings.putString("share-app-link", "true");
        settings.putString("share-download-app-link", "false");
        MainActivity host = start();

        View screen = open(host, R.id.menu_share, "Fragment-Share");
        // The download-link option is disabled above, so its button must be GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.share_download_link).getVisibility());
        screen.findViewById(R.id.share_app_link).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // The started intent is a chooser, and the actual send intent is carried in its
        // EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=org.example.reader"));

        screen.findViewById(R.id.share_apk_file).performClick();
        // getNextStartedActivity takes intents off the queue in order, so this is the intent
        // started by the second click.
        send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", send.getType());
        // The APK is shared as a stream whose URI ends in .apk, with the package-archive MIME
        // type.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".apk"));
    }
}
