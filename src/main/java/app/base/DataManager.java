/*
 * Abstract base that subclasses complete by supplying the AppConfig and the ConfigParser it works
 * on. It loads the onboarding configuration by reading the file text through SettingsManager and
 * feeding it to the parser. It restores saved SharedPreferences values into the config's AppState,
 * where most of them apply only if a flag in the state's settings store allows it. It also lazily
 * creates and caches shared helpers (SettingsManager, FileManager, databases, a map cache, the
 * asset list), and it builds renderers and content objects whose base URL follows the asset mode.
 * The Context must implement PreferencesProvider, because every preference read goes through that
 * cast.
 */
package app.base;

import app.access.AutoDownloadOption;
import app.access.LanguageList;
import app.access.SettingsStore;
import app.download.Analytics;
import app.download.StringUtils;

import config.AppConfig;
import config.AppState;
import text.TextStore;
import resources.ResourceLoader;
import parser.ConfigParser;
import service.ServiceConfig;
import preferences.PreferenceItem;
import preferences.PreferenceType;
import render.Renderer;
import network.NetworkChecker;
import network.NetworkChecker.NetworkCallback;
import markup.html.ContentConfig;
import markup.html.ContentPrefs;
import markup.html.HtmlBuilder;
import markup.html.RenderMode;
import language.Language;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public abstract class DataManager {
  /**
   * Set by loadConfig failures; when empty, getErrorMessage falls back to the SettingsManager's
   * last error.
   */
  private String errorMessage = null;
  private SettingsManager settingsManager;
  private Map cache = null;
  private List assetNames = null;
  /**
   * Makes initialize run its body once per instance.
   */
  private boolean initialized = false;
  private FileManager fileManager;
  /**
   * Cached once opened; stays null when the helper isn't ready, so the next call tries again.
   */
  private SQLiteDatabase readableDatabase;
  private SQLiteDatabase writableDatabase;

  protected Context context;

  protected abstract AppConfig getAppInfo();
  protected abstract ConfigParser getDataSource();
  public abstract boolean isOnboardingEnabled();

  public DataManager(Context context) {
    this.context = context;
  }

  /**
   * Hands the state's language settings to the Analytics singleton; loadOnboardingConfig calls it
   * only after a successful load.
   */
  private void applyAnalyticsSettings() {
    AppConfig appConfig = getAppInfo();
    Analytics.INSTANCE.applySettings(appConfig.getState().getLanguageSettings());
  }

  /**
   * The saved value falls back to the store's current value, so an absent preference writes back
   * the same value.
   */
  private void loadLayoutDirection(SharedPreferences prefs) {
    AppState appState = getAppState();
    SettingsStore settingsStore = appState.getSettings();
    if (settingsStore.getBoolean("settings-app-layout-direction")) {
      String defaultValue = settingsStore.getString("app-layout-direction");
      String value = prefs.getString("app-layout-direction", defaultValue);
      settingsStore.putString("app-layout-direction", value);
    }
  }

  /**
   * No settings flag gates this; an absent or empty saved value leaves the store's value in place.
   */
  private void loadAudioAccessMethod(SharedPreferences prefs) {
    String value = prefs.getString("audio-access-method", "");
    if (StringUtils.isNotEmpty(value)) {
      AppState appState = getAppState();
      SettingsStore settingsStore = appState.getSettings();
      settingsStore.putString("audio-access-method", value);
    }
  }

  /**
   * The saved string is turned back into an option with fromValue, the reverse of the getValue
   * string that setAudioAutoDownload writes.
   */
  private void loadAudioAutoDownload(SharedPreferences prefs) {
    String value = prefs.getString("audio-auto-download", "");
    if (StringUtils.isNotEmpty(value)) {
      AutoDownloadOption option = AutoDownloadOption.fromValue(value);
      AppState appState = getAppState();
      appState.setAutoDownload(option);
    }
  }

  /**
   * With exactly one language it is always chosen. Otherwise a saved code is used only when the
   * setting is on and that language is enabled, and the device locale is the fallback.
   */
  private void loadInterfaceLanguage(SharedPreferences prefs) {
    AppState appState = getAppState();
    LanguageList languageList = appState.getLanguageList();
    if (languageList.size() == 1) {
      Language defaultLanguage = languageList.get(0);
      appState.getLanguageSettings().setLanguage(defaultLanguage.getCode());
    } else {
      boolean setLanguage = false;
      SettingsStore settingsStore = appState.getSettings();
      if (settingsStore.getBoolean("settings-interface-language")) {
        String savedLanguageCode = prefs.getString("interface-language", "");
        if (StringUtils.isNotEmpty(savedLanguageCode)) {
          Language language = languageList.findByCode(savedLanguageCode);
          if (language != null && language.isEnabled()) {
            appState.getLanguageSettings().setLanguage(savedLanguageCode);
            setLanguage = true;
          }
        }
      }
      // The locale fallback also needs isMultiple; for example, device language "fr" is applied
      // only when the list has an enabled "fr" entry, otherwise the current language is left
      // unchanged.
      if (setLanguage == false && languageList.isMultiple()) {
        Locale locale = Locale.getDefault();
        String code = locale.getLanguage();
        Language language = languageList.findByCode(code);
        if (language != null && language.isEnabled()) {
          appState.getLanguageSettings().setLanguage(language.getCode());
        }
      }
    }
  }

  /**
   * Defaults to false when never saved, and writes into the state's preferences rather than its
   * settings store.
   */
  private void loadKeepScreenOn(SharedPreferences prefs) {
    AppState appState = getAppState();
    SettingsStore settingsStore = appState.getSettings();
    if (settingsStore.getBoolean("settings-keep-screen-on")) {
      boolean value = prefs.getBoolean("keep-screen-on", false);
      appState.getPreferences().putBoolean("keep-screen-on", value);
    }
  }

  /**
   * Defaults to true, so analytics stays enabled until the user has saved a false value.
   */
  private void loadShareUsageData(SharedPreferences prefs) {
    AppState appState = getAppState();
    SettingsStore settingsStore = appState.getSettings();
    if (settingsStore.getBoolean("settings-share-usage-data")) {
      boolean value = prefs.getBoolean("share-usage-data", true);
      appState.getAnalytics().setEnabled(value);
    }
  }

  private void loadVideoAccessMethod(SharedPreferences prefs) {
    String value = prefs.getString("video-access-method", "");
    if (StringUtils.isNotEmpty(value)) {
      AppState appState = getAppState();
      SettingsStore settingsStore = appState.getSettings();
      settingsStore.putString("video-access-method", value);
    }
  }

  /**
   * An IOException is logged and a null listing is skipped; in both cases names is left as it was.
   */
  private void addAssetNames(String path, List names) {
    try {
      AssetManager assetManager = context.getAssets();
      String[] list = assetManager.list(path);
      if (list != null) {
        names.addAll(Arrays.asList(list));
      }
    }
    catch (IOException e) {
      String text = "Unable to get list of asset filenames";
      Log.e("DataManager", text);
    }
  }

  // Accepts the exact name, or an extensionless 10-character name containing the key
  private String findMatchingFile(List fileNames, String matchName, String matchKey) {
    // For example, with "OnboardingConfig.xml" and key "o", a dot-free 10-character name
    // containing "o" matches, while "logo.png" is skipped for its dot; the first match in list
    // order wins, and "" means none matched.
    for (Object item : fileNames) {
      String itemName = (String) item;
      if (StringUtils.isNotEmpty(itemName)) {
        boolean fullMatch = itemName.equals(matchName);
        boolean partialMatch = itemName.contains(matchKey);
        if (fullMatch || partialMatch) {
          boolean notExtensionFile = !itemName.contains(".");
          boolean validLength = itemName.length() == 10;
          if (fullMatch || (notExtensionFile && validLength)) {
            return itemName;
          }
        }
      }
    }
    return "";
  }

  /**
   * The "of" string resource takes priority; only when it is empty is the root asset listing
   * scanned. On an IOException the name stays as the resource lookup left it, which loadConfig
   * then reports as not found.
   */
  private String getOnboardingFileName() {
    String name = getStringResource("of");
    if (StringUtils.isNotEmpty(name)) {
      if (!name.equals("OnboardingConfig.xml")) {
        name = StringUtils.normalizeFileName(name);
      }
    }
    else {
      try {
        AssetManager assetManager = context.getAssets();
        String[] fileNames = assetManager.list("");
        if (fileNames != null) {
          List fileList = Arrays.asList(fileNames);
          name = findMatchingFile(fileList, "OnboardingConfig.xml", "o");
        }
      }
      catch (IOException e) {
        String errorMessage;
        String exceptionMessage = e.getMessage();
        if (exceptionMessage != null) {
          errorMessage = "Unable to get Onboarding Config filename: " + exceptionMessage;
        }
        else {
          errorMessage = "Unable to get Onboarding Config filename";
        }
        Log.e("DataManager", errorMessage);
      }
    }
    return name;
  }

  /**
   * A new config is built on each call; passing it to applyAssetBase means ServiceConfig is an
   * HtmlBuilder.
   */
  public ServiceConfig getServiceConfig() {
    AppConfig appInfo = getAppInfo();
    ServiceConfig config = new ServiceConfig(appInfo);
    applyAssetBase(config);
    return config;
  }

  // Content is resolved against the bundled assets when the asset mode is enabled
  protected void applyAssetBase(HtmlBuilder builder) {
    // A null builder is ignored; otherwise the base URL is always set, so an empty string replaces
    // any earlier value when asset mode is off.
    if (builder != null) {
      AppState appState = getAppState();
      if (appState.getAssetConfig().getAssetMode().isEnabled()) {
        builder.setBaseUrl("file:///android_asset/");
      }
      else {
        builder.setBaseUrl("");
      }
    }
  }

  /**
   * Reports true only through the NetworkChecker built with the callback, which is not kept;
   * without permission or connectivity the callback gets false at once on the calling thread.
   */
  public void checkInternetConnection(Context context, NetworkCallback callback) {
    Log.i("DataManager", "Checking internet connection...");
    boolean hasPermission = SettingsManager.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    boolean isConnected = hasPermission &&
                          context != null &&
                          SettingsManager.isNetworkConnected(context);
    if (isConnected == true) {
      new NetworkChecker(callback);
    }
    else {
      callback.onResult(false);
    }
  }

  public boolean loadOnboardingConfig() {
    boolean loaded = false;
    ConfigParser dataSource = getDataSource();
    String fileName = getOnboardingFileName();
    String entityName = "Onboarding configuration";
    loaded = loadConfig(dataSource, fileName, entityName);
    if (loaded == true) {
      applyAnalyticsSettings();
    }
    return loaded;
  }

  /**
   * Elapsed time is now minus startTime; for example, a start of 1000 and a now of 1250 log
   * "message (250ms)".
   */
  protected void logTiming(String message, final long startTime) {
    long timestamp = Calendar.getInstance().getTimeInMillis();
    long elapsed = timestamp - startTime;
    String text = message + " (" + elapsed + "ms)";
    Log.i("AB-DataManager", text);
  }

  /**
   * An empty fileName sets "<entity> file not found" and returns false. The read and the parse are
   * timed separately, because the timestamp is reset after the read.
   */
  protected boolean loadConfig(ConfigParser parser, String fileName, String entityName) {
    if (StringUtils.isEmpty(fileName)) {
      String errorMessage = entityName + " file not found";
      setErrorMessage(errorMessage);
      return false;
    }
    boolean loaded = false;
    long timestamp = currentTimeMillis();
    SettingsManager settingsManager = getSettingsManager();
    String fileContents = settingsManager.loadText(fileName);
    String timingMessage = entityName + " loaded";
    logTiming(timingMessage, timestamp);
    timestamp = currentTimeMillis();
    // Empty contents return false without setting a message, so getErrorMessage then reports the
    // SettingsManager's last error.
    if (StringUtils.isNotEmpty(fileContents)) {
      try {
        // An UnsupportedEncodingException from getBytes is an IOException, so it lands in the same
        // catch; other exception types propagate to the caller.
        byte[] bytes = fileContents.getBytes("UTF-8");
        InputStream inputStream = new ByteArrayInputStream(bytes);
        try {
          AppConfig appConfig = getAppInfo();
          // The config and OS version are set before parse and finish is called after it; the
          // finally closes the stream even if parsing throws.
          parser.setConfig(appConfig);
          String version = Build.VERSION.RELEASE;
          parser.setVersion(version);
          parser.parse(inputStream);
          parser.finish();
        }
        finally {
          inputStream.close();
        }
        loaded = true;
        timingMessage = entityName + " completed";
        logTiming(timingMessage, timestamp);
      }
      catch (IOException e) {
        String errorMessage = "Could not process " + entityName + ": " + fileName;
        setErrorMessage(errorMessage);
      }
    }
    return loaded;
  }

  /**
   * Only keys already present in SharedPreferences are copied into the config's items; LIST reads
   * a string and CHECKBOX a boolean, and other types are left untouched.
   */
  public void loadPreferenceItems() {
    SharedPreferences prefs = getPreferences();
    AppConfig appConfig = getAppInfo();
    ArrayList preferences = appConfig.getPreferenceItems();
    for (Object object : preferences) {
      PreferenceItem item = (PreferenceItem) object;
      String key = item.getKey();
      if (prefs.contains(key)) {
        switch (item.getType()) {
          case LIST:
            String stringValue = prefs.getString(key, null);
              item.setStringValue(stringValue);
              break;
          case CHECKBOX:
            boolean booleanValue = prefs.getBoolean(key, false);
              item.setBooleanValue(booleanValue);
              break;
        }
      }
    }
  }

  /**
   * With null preferences nothing is loaded; each loader reads one key and updates AppState.
   */
  public void loadAllPreferences() {
    SharedPreferences prefs = getPreferences();
    if (prefs != null) {
      loadAudioAutoDownload(prefs);
      loadAudioAccessMethod(prefs);
      loadVideoAccessMethod(prefs);
      loadInterfaceLanguage(prefs);
      loadLayoutDirection(prefs);
      loadKeepScreenOn(prefs);
      loadShareUsageData(prefs);
    }
  }

  /**
   * The state changes at once, while apply() writes to disk asynchronously.
   */
  public void setAudioAutoDownload(AutoDownloadOption option) {
    SharedPreferences prefs = getPreferences();
    SharedPreferences.Editor editor = prefs.edit();
    String key = "audio-auto-download";
    String value = option.getValue();
    editor.putString(key, value);
    AppState appState = getAppState();
    appState.setAutoDownload(option);
    editor.apply();
  }

  public void savePreference(PreferenceItem item) {
    SharedPreferences prefs = getPreferences();
    SharedPreferences.Editor editor = prefs.edit();
    String key = item.getKey();
    String value = item.getValue();
    // A checkbox item is stored as a boolean, which is how its readers get it; every other item as
    // a string. commit() writes synchronously, so the reload that follows sees the new value.
    if (item.getType() == PreferenceType.CHECKBOX) {
      editor.putBoolean(key, Boolean.parseBoolean(value));
    }
    else {
      editor.putString(key, value);
    }
    editor.commit();
    // Reloads every preference-backed setting, not only the key just saved.
    loadAllPreferences();
  }

  /**
   * The renderer is created only to call init with the context and is then dropped. The flag is
   * set even when the database is disabled, so later calls do nothing.
   */
  protected void initialize() {
    if (initialized == false) {
      AppConfig appConfig = getAppInfo();
      boolean databaseEnabled = appConfig.isDatabaseEnabled();
      if (databaseEnabled) {
        Renderer renderer = createRenderer();
        renderer.init(getContext());
      }
      initialized = true;
    }
  }

  protected void setErrorMessage(String message) {
    errorMessage = message;
  }

  /**
   * When the config has no name yet, the settings manager is refreshed and the config read again;
   * the result can still be empty.
   */
  public String getPrimaryFileName() {
    AppConfig appInfo = getAppInfo();
    String fileName = appInfo.getPrimaryFileName();
    if (StringUtils.isEmpty(fileName)) {
      SettingsManager settingsManager = getSettingsManager();
      settingsManager.refresh();
      fileName = appInfo.getPrimaryFileName();
    }
    return fileName;
  }

  protected AppState getAppState() {
    AppConfig appInfo = getAppInfo();
    return appInfo.getState();
  }

  protected Context getContext() {
    return context;
  }

  protected long currentTimeMillis() {
    Calendar calendar = Calendar.getInstance();
    return calendar.getTimeInMillis();
  }

  /**
   * Lazily created raw HashMap; the same instance is returned on every later call.
   */
  public Map getCache() {
    if (cache == null) {
      cache = new HashMap();
    }
    return cache;
  }

  /**
   * A fetched fallback is stored in errorMessage, so later calls return it until setErrorMessage
   * replaces it.
   */
  public String getErrorMessage() {
    if (StringUtils.isEmpty(errorMessage)) {
      errorMessage = getSettingsManager().getLastError();
    }
    return errorMessage;
  }

  /**
   * Each call builds a new renderer that shares the cached SettingsManager and gets a new
   * TextStore.
   */
  public Renderer createRenderer() {
    AppConfig appInfo = getAppInfo();
    SettingsManager settingsManager = getSettingsManager();
    Renderer renderer = new Renderer(appInfo, settingsManager);
    TextStore textStore = createTextStore();
    renderer.setTextStore(textStore);
    return renderer;
  }

  public TextStore createTextStore() {
    AppConfig appInfo = getAppInfo();
    TextStore textStore = new TextStore(appInfo, RenderMode.APP);
    applyAssetBase(textStore);
    return textStore;
  }

  /**
   * Created on first use and then shared by loadConfig, createRenderer and the other callers.
   */
  public SettingsManager getSettingsManager() {
    if (settingsManager == null) {
      settingsManager = new SettingsManager(context, getAppInfo());
    }
    return settingsManager;
  }

  /**
   * Cached after the first listing, unlike listAssetNames, which lists the assets again on every
   * call.
   */
  protected List getAssetNames() {
    if (assetNames == null) {
      assetNames = listAssetNames();
    }
    return assetNames;
  }

  public List listAssetNames() {
    List names = new ArrayList();
    String path = AppConfig.getAssetPath();
    addAssetNames(path, names);
    return names;
  }

  public FileManager getFileManager() {
    if (fileManager == null) {
      fileManager = new FileManager(context);
    }
    return fileManager;
  }

  public ContentConfig createContentConfig() {
    AppConfig appConfig = getAppInfo();
    ContentConfig config = new ContentConfig(appConfig);
    applyAssetBase(config);
    return config;
  }

  public ResourceLoader createResourceLoader() {
    AppConfig appConfig = getAppInfo();
    ResourceLoader loader = new ResourceLoader(appConfig, RenderMode.APP);
    applyAssetBase(loader);
    return loader;
  }

  /**
   * An empty database name is logged and null returned; a SQLException is printed and also leaves
   * null.
   */
  protected SQLiteDatabase getReadableDatabase() {
    if (readableDatabase == null) {
      AppConfig appInfo = getAppInfo();
      String databaseName = appInfo.getDatabaseFileName();
      if (StringUtils.isEmpty(databaseName)) {
        String className = DataManager.class.getSimpleName();
        String errorText = "Database filename not specified for app";
        Log.e(className, errorText);
      }
      else {
        try {
          boolean forReading = true;
          DatabaseHelper databaseHelper = new DatabaseHelper(context, databaseName, forReading);
          if (databaseHelper.isReady()) {
            readableDatabase = databaseHelper.getReadableDatabase();
          }
        }
        catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }
    return readableDatabase;
  }

  /**
   * Uses the fixed name "database.db" instead of the config's database name, with forReading
   * false.
   */
  public SQLiteDatabase getWritableDatabase() {
    if (writableDatabase == null) {
      try {
        String databaseName = "database.db";
        boolean forReading = false;
        DatabaseHelper databaseHelper = new DatabaseHelper(context, databaseName, forReading);
        if (databaseHelper.isReady()) {
          writableDatabase = databaseHelper.getWritableDatabase();
        }
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return writableDatabase;
  }

  /**
   * Also refreshes the config's preference items from SharedPreferences before returning.
   */
  public ContentPrefs createContentPrefs() {
    AppConfig appInfo = getAppInfo();
    ContentPrefs contentPrefs = new ContentPrefs(appInfo);
    applyAssetBase(contentPrefs);
    loadPreferenceItems();
    return contentPrefs;
  }

  /**
   * Throws ClassCastException if the context does not implement PreferencesProvider.
   */
  protected SharedPreferences getPreferences() {
    PreferencesProvider provider = (PreferencesProvider) context;
    return provider.getAppPreferences();
  }

  protected String getStringResource(String name) {
    String stringValue = null;
    String packageName = context.getPackageName();
    Resources resources = context.getResources();
    String type = "string";
    // getIdentifier returns 0 for an unknown name; getString(0) then throws NotFoundException,
    // which is caught so that null is returned.
    int id = resources.getIdentifier(name, type, packageName);
    try {
      stringValue = resources.getString(id);
    }
    catch (Resources.NotFoundException e) {
    }
    return stringValue;
  }

  /**
   * A random UUID in its standard 36-character hyphenated string form; a new value on every call.
   */
  public String generateUuid() {
    UUID uuid = UUID.randomUUID();
    return uuid.toString();
  }
}
