package config;

import java.util.ArrayList;

import documents.DocumentList;
import feeds.FeedList;
import fonts.FontFaceList;
import app.settings.AppSettings;
import model.PageList;
import preferences.PreferenceItem;
import video.VideoItemList;

/**
 * What the app is configured with, read by parser.ConfigParser from the app's config file and
 * OnboardingConfig.xml. Its runtime state is getState().
 */
public class AppConfig {
    // The app's files are listed from the asset root, and its images sit in "images" there.
    private static final String ASSET_PATH = "";
    /**
     * Image paths are relative to the asset root, e.g. "images/icon.png".
     */
    private static final String IMAGES_FOLDER = "images";

    /**
     * Created once with the config and never replaced.
     */
    private final AppState state = new AppState();
    private final PageList onboardingPages = new PageList();
    private final ArrayList<PreferenceItem> preferenceItems = new ArrayList<>();
    private final FeedList feeds = new FeedList();
    private final DocumentList documents = new DocumentList();
    private final FontFaceList fonts = new FontFaceList();
    private final VideoItemList videos = new VideoItemList();
    private final ImageSets imageSets = new ImageSets();
    /**
     * These start as empty strings, so their getters return null only after a setter is given
     * null.
     */
    private String title = "";
    private String applicationId = "";
    private String primaryFileName = "";
    private String databaseFileName = "";
    private boolean databaseEnabled = false;
    /**
     * Stays false until something calls setInitialized(true).
     */
    private boolean initialized = false;

    public static String getAssetPath() { return ASSET_PATH; }
    public static String getImagesFolder() { return IMAGES_FOLDER; }

    public AppState getState() { return state; }

    /**
     * A colour property of a style rule, with a theme colour name (such as "TitlesColor") resolved
     * in the current colour theme; null when the rule has no such property.
     */
    public String getStyleColor(String selector, String property) {
        String value = state.getStyle(selector, property);
        // Colour names are looked up in the current definition's theme at the time of each call.
        AppSettings ui = state.getDefinition().getInterfaceSettings();
        // The value is trimmed for the lookup, e.g. " TitlesColor " matches.
        String color = (value != null) ? ui.getColors().getColor(value.trim(), ui.getColorTheme()) : null;
        // A value that is no theme colour, e.g. "#FF0000", is returned as it is and untrimmed.
        return (color != null) ? color : value;
    }
    /** A property of a style rule of the config, such as "font-weight" of "ui.text-on-image"; null when not set. */
    public String getStylePropertyValue(String selector, String property) { return state.getStyle(selector, property); }
    /**
     * These return the live collections themselves, which callers fill and read.
     */
    public PageList getOnboardingPages() { return onboardingPages; }
    public ArrayList<PreferenceItem> getPreferenceItems() { return preferenceItems; }
    public FeedList getFeeds() { return feeds; }
    public DocumentList getDocuments() { return documents; }
    public FontFaceList getFonts() { return fonts; }
    public VideoItemList getVideos() { return videos; }
    public ImageSets getImageSets() { return imageSets; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getApplicationId() { return applicationId; }
    public void setApplicationId(String applicationId) { this.applicationId = applicationId; }
    public String getPrimaryFileName() { return primaryFileName; }
    public void setPrimaryFileName(String primaryFileName) { this.primaryFileName = primaryFileName; }
    public String getDatabaseFileName() { return databaseFileName; }
    public void setDatabaseFileName(String databaseFileName) { this.databaseFileName = databaseFileName; }
    public boolean isDatabaseEnabled() { return databaseEnabled; }
    public void setDatabaseEnabled(boolean databaseEnabled) { this.databaseEnabled = databaseEnabled; }
    public boolean isInitialized() { return initialized; }
    public void setInitialized(boolean initialized) { this.initialized = initialized; }
}
