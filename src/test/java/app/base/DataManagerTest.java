/*
 * Runs AppDataManager under Robolectric against the app's own assets and SharedPreferences. It
 * covers loading the app and onboarding configs, copying saved preferences into the AppState and
 * saving them back, opening the content and writable databases, the asynchronous internet check,
 * and the small helper objects the manager creates. Each test gets a fresh AppConfig, and the
 * manager subclass built in setUp records any Renderer it makes in the renderer field, so a test
 * can tell whether loading built one. Analytics is a process-wide singleton that one test switches
 * off, so tearDown switches it back on.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.access.AccessMode;
import app.access.AutoDownloadOption;
import app.access.SettingsStore;
import app.download.Analytics;
import config.AppConfig;
import config.AppState;
import config.LayoutDirection;
import language.Language;
import network.NetworkChecker;
import parser.ConfigParser;
import preferences.PreferenceItem;
import render.Renderer;

/**
 * Making PreferencesProvider the application is what lets setUp cast
 * RuntimeEnvironment.getApplication() to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PreferencesProvider.class)
public class DataManagerTest {
    private PreferencesProvider app;
    private AppConfig config;
    private AppDataManager manager;
    private Renderer renderer;

    @Before
    public void setUp() {
        app = (PreferencesProvider) RuntimeEnvironment.getApplication();
        config = new AppConfig();
        // super.createRenderer still does the work; the override only keeps the result, so
        // renderer stays null until something asks for one.
        manager = new AppDataManager(app, config) {
            @Override
            public Renderer createRenderer() {
                renderer = super.createRenderer();
                return renderer;
            }
        };
    }

    @After
    public void tearDown() {
        // restoresPreferencesIntoTheAppState switches analytics off through share-usage-data;
        // without this the tests after it would start with analytics off.
        Analytics.INSTANCE.setEnabled(true);
    }

    /**
     * Linear search of the loaded config's items by key, returning null when no item has that key.
     */
    private PreferenceItem item(String key) {
        for (PreferenceItem item : config.getPreferenceItems()) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }

    /** The app's config, set up in order, and the onboarding config found in the assets. */
    @Test
    public void loadsTheAppConfigAndTheOnboardingConfig() {
        // loadAppConfig reports success as a boolean and fills the config object passed to the
        // constructor.
        assertTrue(manager.loadAppConfig());
        assertTrue(config.isInitialized());
        assertEquals("Example Reader", config.getTitle());
        assertEquals(3, config.getOnboardingPages().size());
        assertEquals("Welcome", config.getOnboardingPages().get(0).getTopTitle());
        assertTrue(manager.isOnboardingEnabled());
        AppState state = config.getState();
        // Settings hold their values as strings, so a flag reads "true".
        assertEquals("true", state.getSettings().getString("search"));
        assertEquals("JHN.1", state.getSettings().getString("start-at-reference"));
        assertEquals("#3F51B5", state.getColors().getColor("PrimaryColor").getValue("Normal"));
        assertNotNull(state.getStyles().findRule("body.settings"));
        // getStyle resolves one property of a named style rule, here the action bar's background.
        assertEquals("#3F51B5", state.getStyle("ui.bar.action", "background-color"));
        assertEquals(AccessMode.ANY_DEVICE, state.getAccessConfig().getMode());
        assertEquals("John", state.getDefinition().findBook("JHN").getName());
    }

    @Test
    public void configFileErrors() {
        // The label passed as the third argument leads each error message; an empty file name
        // gives "not found".
        assertFalse(manager.loadConfig(new ConfigParser(), "", "Onboarding configuration"));
        assertEquals("Onboarding configuration file not found", manager.getErrorMessage());
        // about.html exists but is not a config, so parsing fails and the message names both the
        // label and the file.
        assertFalse(manager.loadConfig(new ConfigParser(), "about.html", "App configuration"));
        assertEquals("Could not process App configuration: about.html", manager.getErrorMessage());

        // A name from the "of" resource is made a safe file name; a missing file's error comes
        // from the settings manager.
        AppDataManager named = new AppDataManager(app, new AppConfig()) {
            @Override
            protected String getStringResource(String name) {
                return "My Onboarding.xml";
            }
        };
        assertFalse(named.loadOnboardingConfig());
        // Traced: "My Onboarding.xml" becomes "My_Onboarding.xml" before the load is tried.
        assertTrue(named.getErrorMessage().startsWith("Unable to load My_Onboarding.xml"));
    }

    /** Saved preferences go into the app state. */
    @Test
    public void restoresPreferencesIntoTheAppState() {
        manager.loadAppConfig();
        // commit writes synchronously, so the values are in place when loadAllPreferences reads
        // them.
        app.getAppPreferences().edit()
                .putString("audio-auto-download", "always-download")
                .putString("audio-access-method", "stream")
                .putString("video-access-method", "download")
                .putString("interface-language", "fr")
                .putString("app-layout-direction", "rtl")
                .putBoolean("keep-screen-on", true)
                .putBoolean("share-usage-data", false)
                .commit();
        manager.loadAllPreferences();
        AppState state = config.getState();
        assertEquals("stream", state.getSettings().getString("audio-access-method"));
        assertEquals("download", state.getSettings().getString("video-access-method"));
        // The device language here is not French, so "fr" comes from the saved preference, which
        // the config lists.
        assertEquals("fr", state.getLanguageSettings().getCode());
        assertTrue(state.getPreferences().getBoolean("keep-screen-on", false));
        // share-usage-data false reaches the Analytics singleton, not only the state.
        assertFalse(Analytics.INSTANCE.isEnabled());
        // The saved direction counts only when its settings item is on (off by default).
        assertEquals(LayoutDirection.LEFT_TO_RIGHT, state.getLayoutDirection());
        // Turning the settings item on and loading again applies the saved "rtl".
        state.getSettings().setSetting("settings-app-layout-direction", "true");
        manager.loadAllPreferences();
        assertEquals(LayoutDirection.RIGHT_TO_LEFT, state.getLayoutDirection());

        // The setter writes the enum's string value straight into SharedPreferences.
        manager.setAudioAutoDownload(AutoDownloadOption.NEVER_DOWNLOAD);
        assertEquals("never-download", app.getAppPreferences().getString("audio-auto-download", ""));
    }

    @Test
    public void interfaceLanguage() {
        manager.loadAppConfig();
        AppState state = config.getState();
        SharedPreferences prefs = app.getAppPreferences();
        // Locale's default is shared by the whole JVM, so it is saved here and put back in finally
        // for the other tests.
        Locale locale = Locale.getDefault();
        try {
            // A saved language the config does not have, or with its settings item off: the
            // device's language.
            Locale.setDefault(Locale.CANADA_FRENCH);
            prefs.edit().putString("interface-language", "de").commit();
            manager.loadAllPreferences();
            assertEquals("fr", state.getLanguageSettings().getCode());
            prefs.edit().putString("interface-language", "en").commit();
            state.getSettings().setSetting("settings-interface-language", "false");
            manager.loadAllPreferences();
            assertEquals("fr", state.getLanguageSettings().getCode());
            // A disabled language is not chosen.
            state.getSettings().setSetting("settings-interface-language", "true");
            state.getLanguageList().set(0, new Language("en", false, false));
            manager.loadAllPreferences();
            assertEquals("fr", state.getLanguageSettings().getCode());
            // With one language it is always chosen.
            state.getLanguageList().remove(1);
            manager.loadAllPreferences();
            assertEquals("en", state.getLanguageSettings().getCode());
        }
        finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void savesAPreferenceItemAndReloads() {
        manager.loadAppConfig();
        PreferenceItem keepScreenOn = item("keep-screen-on");
        keepScreenOn.setBooleanValue(true);
        // savePreference both stores the item and applies it, so the state shows the change
        // without a reload.
        manager.savePreference(keepScreenOn);
        assertTrue(config.getState().getPreferences().getBoolean("keep-screen-on", false));
        PreferenceItem language = item("interface-language");
        language.setStringValue("fr");
        manager.savePreference(language);
        assertEquals("fr", config.getState().getLanguageSettings().getCode());

        // After a restart the stored values are back in the items; an item never stored keeps its value.
        config = new AppConfig();
        // loadAppConfig reads stored values back into the preference items, so item() now sees
        // them.
        new AppDataManager(app, config).loadAppConfig();
        assertEquals("true", item("keep-screen-on").getValue());
        assertEquals("fr", item("interface-language").getValue());
        assertEquals("true", item("share-usage-data").getValue());
    }

    /** The databases, and the renderer that the database switch brings. */
    @Test
    public void databases() {
        config.setDatabaseFileName("content.db");
        // No database file exists yet, so the result is null rather than an empty database.
        assertNull(manager.getReadableDatabase());
        // The content file is created directly at the app's database path under the configured
        // name.
        SQLiteDatabase created = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("content.db"), null);
        created.execSQL("CREATE TABLE page (id TEXT)");
        created.close();
        SQLiteDatabase readable = manager.getReadableDatabase();
        // The content database opens read-only and already shows the table made above.
        assertTrue(readable.isReadOnly());
        assertEquals(0, readable.rawQuery("SELECT * FROM page", null).getCount());
        SQLiteDatabase writable = manager.getWritableDatabase();
        assertFalse(writable.isReadOnly());
        // The writable database is a separate file, database.db, not the content file.
        assertEquals(app.getDatabasePath("database.db").getPath(), writable.getPath());

        // With the database not enabled in the config, initialize builds no renderer.
        manager.initialize();
        assertNull(renderer);
        // A config with its database enabled builds the renderer as it loads.
        AppDataManager enabled = new AppDataManager(app, config) {
            @Override
            protected ConfigParser getDataSource() {
                return new ConfigParser() {
                    @Override
                    public void finish() {
                        super.finish();
                        config.setDatabaseEnabled(true);
                    }
                };
            }

            @Override
            public Renderer createRenderer() {
                renderer = super.createRenderer();
                return renderer;
            }
        };
        enabled.loadAppConfig();
        // The renderer is built during loadAppConfig itself.
        assertNotNull(renderer);
    }

    /** The internet check. */
    @Test
    public void internetCheck() throws Exception {
        List<Boolean> results = new ArrayList<>();
        // Without the network-state permission the answer is false and arrives before the call
        // returns.
        manager.checkInternetConnection(app, results::add);
        assertEquals(1, results.size());
        assertFalse(results.get(0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the permission but no active network, the answer is again false and immediate.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        manager.checkInternetConnection(app, results::add);
        assertFalse(results.get(1));

        // A connected Wi-Fi network makes the checker go on to contact an address.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int port;
        // Port 0 lets the system pick a free port on the loopback address; the socket listens
        // until the try block ends.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = server.getLocalPort();
            // The system property points the checker at the local socket.
            System.setProperty(NetworkChecker.ADDRESS_PROPERTY, "127.0.0.1:" + port);
            manager.checkInternetConnection(app, results::add);
            // From here the answer arrives later, so the list is polled for it.
            waitForResults(results, 3);
            assertTrue(results.get(2));
        }
        // The socket is closed now, so connecting to the same address fails and the answer is
        // false.
        manager.checkInternetConnection(app, results::add);
        waitForResults(results, 4);
        assertFalse(results.get(3));
    }

    /**
     * Polls up to 500 times at 10 ms each, about five seconds, running main-looper tasks every
     * round so that results posted there arrive. The final check demands exactly count results, so
     * a missing or extra one fails.
     */
    private static void waitForResults(List<Boolean> results, int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    /** The helpers DataManager hands out. */
    @Test
    public void helpers() {
        manager.loadAppConfig();
        assertEquals("file:///android_asset/x.png", manager.createContentConfig().withBase("x.png"));
        assertEquals("file:///android_asset/x.png", manager.createTextStore().withBase("x.png"));
        // Turning asset mode off makes the objects created after this point leave names unchanged.
        config.getState().getAssetConfig().getAssetMode().setEnabled(false);
        assertEquals("x.png", manager.getServiceConfig().withBase("x.png"));
        assertEquals("x.png", manager.createResourceLoader().withBase("x.png"));
        assertEquals("x.png", manager.createContentPrefs().withBase("x.png"));

        assertTrue(manager.getAssetNames().contains("AppConfig.xml"));
        assertEquals("about.html", manager.getPrimaryFileName());
        // The error message starts out empty.
        assertEquals("", manager.getErrorMessage());
        // A failed load in the settings manager shows up through the manager's getErrorMessage.
        manager.getSettingsManager().loadText("none.txt");
        assertTrue(manager.getErrorMessage().startsWith("Unable to load none.txt"));
        String uuid = manager.generateUuid();
        // The pattern is a lowercase version-4 UUID; the 4 that starts the third group marks the
        // version.
        assertTrue(uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertNotEquals(uuid, manager.generateUuid());
    }
}
