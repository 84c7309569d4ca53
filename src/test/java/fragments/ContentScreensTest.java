package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.access.SettingsStore;
import app.base.AppViewModel;
import app.base.R;
import news.FeedFragment;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /** Job 4: the document screen shows the asset file; the feed screen opens a link item's URL. */
    @Test
    public void documentAndFeed() {
        ScreenHost host = Robolectric.setupActivity(ScreenHost.class);
        AppViewModel.from(host).initializeConfig();

        DocumentFragment document = host.show(DocumentFragment.newInstance("about.html"), "Fragment-Document");
        assertEquals(8, document.getFragmentType());
        String html = shadowOf((WebView) document.requireView()).getLastLoadDataWithBaseURL().data;
        assertEquals(AppViewModel.from(host).getDataManager().getSettingsManager().loadText("about.html"), html);

        FeedFragment feed = host.show(FeedFragment.newInstance("news", -1), "Fragment-Feed");
        ListView items = (ListView) feed.requireView();
        assertEquals("Our website", items.getAdapter().getItem(0));
        items.performItemClick(items, 0, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/", opened.getDataString());
    }

    /** Job 4: the share screen offers what the settings enable and shares the app's store link. */
    @Test
    public void shareOptions() {
        ScreenHost host = Robolectric.setupActivity(ScreenHost.class);
        AppViewModel.from(host).initializeConfig();
        SettingsStore settings = AppViewModel.from(host).getConfig().getState().getSettings();
        settings.putString("share-app-link", "true");
        settings.putString("share-download-app-link", "false");

        ShareFragment share = host.show(new ShareFragment(), "Fragment-Share");
        View screen = share.requireView();
        assertEquals(View.GONE, screen.findViewById(R.id.share_download_link).getVisibility());
        screen.findViewById(R.id.share_app_link).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=org.example.reader"));

        screen.findViewById(R.id.share_apk_file).performClick();
        send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".apk"));
    }
}
