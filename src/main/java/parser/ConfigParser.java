/*
 * Turns one XML config stream into the AppConfig given by setConfig. parse reads the document and,
 * by its root tag, either fills the app definition, state and lists from an "app" element or
 * appends onboarding pages. Each child element is matched by tag to a model object through small
 * readers for attributes, flags and numbers, and an unknown tag, type or malformed number ends the
 * read with an IOException. The access mode is held back until finish, which should follow the app
 * config's parse and then applies the theme colours, dialog styles and that mode.
 */
package parser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.access.AccessConfig;
import app.access.AccessMode;
import app.access.BackgroundItem;
import app.access.BackgroundList;
import app.access.DialogStyles;
import app.access.StringEntry;
import app.core.AppType;
import app.model.Book;
import app.model.Page;
import app.settings.AppDefinition;
import app.settings.AppSettings;
import app.settings.ThemeDefaults;
import app.settings.SettingsDefaults;
import config.AppConfig;
import config.AppState;
import config.Device;
import config.ImageAsset;
import documents.Document;
import feeds.Feed;
import feeds.FeedItem;
import fonts.FontFace;
import language.Language;
import menu.MenuEntry;
import menu.MenuEntryType;
import model.OnboardingPage;
import preferences.PreferenceItem;
import preferences.PreferenceType;
import theme.ColorTheme;
import video.VideoItem;
import video.VideoType;

/**
 * Reads the app's config file (root element "app") and the onboarding config (root element
 * "onboarding") into an AppConfig. README.md, "Configuration file", describes both.
 */
public class ConfigParser {
    /**
     * The target of every read; setConfig must come before parse, which uses it for both root
     * kinds.
     */
    private AppConfig config;
    private String version;
    /**
     * Set only after an "app" root was read without an exception, so finish does nothing when only
     * onboarding configs were parsed.
     */
    private boolean appParsed = false;
    /**
     * Held from parseAccess until finish; stays ANY_DEVICE when the config has no access element.
     */
    private AccessMode accessMode = AccessMode.ANY_DEVICE;

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    /** The Android version the config is read on. */
    public void setVersion(String version) {
        this.version = version;
    }

    public void parse(InputStream input) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement();
        }
        catch (ParserConfigurationException | SAXException e) {
            // Parser setup and XML syntax errors are rethrown as IOException, so callers handle a
            // single exception type for every failure.
            throw new IOException(e.getMessage(), e);
        }
        // The root tag picks the kind of config; onboarding pages are appended to the config's
        // list, so each onboarding file read adds to the pages already there.
        switch (root.getTagName()) {
            case "app":
                parseApp(root);
                appParsed = true;
                break;
            case "onboarding":
                for (Element page : children(root, "page")) {
                    config.getOnboardingPages().add(parseOnboardingPage(page));
                }
                break;
            default:
                throw new IOException("Unknown configuration: " + root.getTagName());
        }
    }

    /** After the app's config: its theme colours, the dialog styles and the access mode. */
    public void finish() {
        // Skipped until an app config was read, because the steps below read the definition that
        // parseApp stores in the state.
        if (appParsed) {
            AppState state = config.getState();
            ThemeDefaults.applyTheme(state.getDefinition().getInterfaceSettings());
            DialogStyles.applyStyles(state);
            state.getAccessConfig().setMode(accessMode);
        }
    }

    private void parseApp(Element root) throws IOException {
        AppState state = config.getState();
        // The type attribute must be the exact name of an AppType constant; when absent the app is
        // STANDARD.
        AppDefinition definition = new AppDefinition(appType(attribute(root, "type", "STANDARD")));
        // The defaults go in first, so the file's settings override them.
        SettingsDefaults.applyAppDefaults(definition);
        state.setDefinition(definition);
        definition.setConfig(config);
        config.setApplicationId(attribute(root, "id", ""));
        config.setTitle(attribute(root, "title", ""));
        // Every direct child element is handled in document order, and a tag not listed below
        // aborts the whole read.
        for (Element element : children(root, null)) {
            switch (element.getTagName()) {
                case "setting":
                    // A setting without a name or value gets an empty string for it, as attribute
                    // gives for most optional attributes here.
                    definition.getSettings().setSetting(attribute(element, "name", ""), attribute(element, "value", ""));
                    break;
                case "database":
                    config.setDatabaseFileName(attribute(element, "file", ""));
                    // Database and assets default to enabled; when the attribute is present only
                    // the text "true", in any letter case, enables them.
                    config.setDatabaseEnabled(flag(element, "enabled", true));
                    break;
                case "assets":
                    state.getAssetConfig().getAssetMode().setEnabled(flag(element, "enabled", true));
                    break;
                case "interface":
                    parseInterface(element, definition.getInterfaceSettings());
                    break;
                case "access":
                    parseAccess(element, state.getAccessConfig());
                    break;
                case "language":
                    // A language is enabled and left-to-right unless its attributes say otherwise.
                    state.getLanguageList().add(new Language(attribute(element, "code", ""),
                            flag(element, "enabled", true), flag(element, "rtl", false)));
                    break;
                case "string":
                    readTexts(element, "text", state.getStrings().addEntry(attribute(element, "key", "")));
                    break;
                case "style":
                    state.getStyles().addRule(attribute(element, "selector", ""),
                            attribute(element, "name", ""), element.getTextContent().trim(), "text");
                    break;
                case "preference":
                    config.getPreferenceItems().add(parsePreference(element));
                    break;
                case "menu-item":
                    state.getMenuItems().add(parseMenuItem(element));
                    break;
                case "feed":
                    config.getFeeds().add(parseFeed(element));
                    break;
                case "document":
                    Document document = new Document(attribute(element, "file", ""));
                    document.setTitle(attribute(element, "title", ""));
                    config.getDocuments().add(document);
                    break;
                case "font":
                    config.getFonts().add(parseFont(element));
                    break;
                case "video":
                    config.getVideos().add(parseVideo(element));
                    break;
                case "images":
                    // Each images element opens a set by its name and adds its image children,
                    // whose width and height default to 0.
                    BackgroundList images = config.getImageSets().addSet(attribute(element, "set", ""));
                    for (Element image : children(element, "image")) {
                        images.add(new BackgroundItem(attribute(image, "file", ""),
                                number(image, "width"), number(image, "height")));
                    }
                    break;
                case "trial":
                    state.getTrialSettings().setEnabled(flag(element, "enabled", true));
                    // A trial without days gets 0 days; its message is the element's trimmed text.
                    state.getTrialSettings().setDays(number(element, "days"));
                    state.getTrialSettings().setExitOnExpiry(flag(element, "exit-on-expiry", false));
                    state.getTrialSettings().setMessage(element.getTextContent().trim());
                    break;
                case "book":
                    // The definition is passed in so the book's features can start from the app
                    // settings.
                    definition.getBooks().add(parseBook(element, definition));
                    break;
                default:
                    throw new IOException("Unknown element: " + element.getTagName());
            }
        }
        // a book that names no fonts may be shown in any font family of the config
        for (Book book : definition.getBooks()) {
            // This list is the one the fonts attribute filled in parseBook; the loop runs after
            // all children, so fonts declared after a book in the file are included as well.
            List fontNames = book.getFontConfig(null).getFontNames();
            // Taken before the inner loop, so only an initially empty list receives faces: with
            // faces A, B and A again, a book naming no fonts ends with A and B, while a book
            // naming C keeps only C.
            boolean named = !fontNames.isEmpty();
            for (FontFace face : config.getFonts()) {
                if (!named && !fontNames.contains(face.getFamilyName())) {
                    fontNames.add(face.getFamilyName());
                }
            }
        }
    }

    private void parseInterface(Element element, AppSettings settings) throws IOException {
        // A missing style stays null, where the other attributes here default to text.
        settings.setStyleName(attribute(element, "style", null));
        settings.setColorTheme(attribute(element, "color-theme", "Normal"));
        settings.setReaderModule(flag(element, "reader", true));
        settings.setUtilityModule(flag(element, "utility", false));
        // Text scale defaults to 100 and must be an integer, or the read fails.
        config.getState().getLanguageSettings().setTextScale(number(element, "text-scale", 100));
        // Each color-theme child adds a theme by name, enabled unless it says otherwise.
        for (Element theme : children(element, "color-theme")) {
            ColorTheme colorTheme = new ColorTheme(attribute(theme, "name", ""));
            colorTheme.setEnabled(flag(theme, "enabled", true));
            settings.getColorThemes().add(colorTheme);
        }
    }

    private void parseAccess(Element element, AccessConfig access) throws IOException {
        // The mode text must match an AccessMode value; when absent it is ANY_DEVICE.
        String mode = attribute(element, "mode", AccessMode.ANY_DEVICE.getValue());
        accessMode = AccessMode.fromValue(mode);
        if (accessMode == null) {
            throw new IOException("Unknown access mode: " + mode);
        }
        access.setSecret(attribute(element, "secret", ""));
        // Name and value are read for every child, but only setting and option use them; a device
        // reads its own id and alert.
        for (Element child : children(element, null)) {
            String name = attribute(child, "name", "");
            String value = attribute(child, "value", "");
            switch (child.getTagName()) {
                case "setting":
                    access.getStore().putString(name, value);
                    break;
                case "option":
                    access.getOptions().put(name, value);
                    break;
                case "device":
                    Device device = new Device(attribute(child, "id", ""));
                    device.setAlert(attribute(child, "alert", ""));
                    access.getDevices().add(device);
                    break;
                default:
                    throw new IOException("Unknown element: " + child.getTagName());
            }
        }
    }

    private PreferenceItem parsePreference(Element element) throws IOException {
        String typeName = attribute(element, "type", "");
        // The type is required: the empty default matches none of the PreferenceType values, so a
        // preference without a type aborts the read.
        PreferenceType type = PreferenceType.fromValue(typeName);
        if (type == null) {
            throw new IOException("Unknown preference type: " + typeName);
        }
        PreferenceItem item = new PreferenceItem(attribute(element, "key", ""), type);
        item.setTitle(attribute(element, "title", ""));
        item.setStringValue(attribute(element, "value", ""));
        for (Element entry : children(element, "entry")) {
            // Entries map each value to its trimmed label text; a repeated value replaces the
            // label but keeps its first place in the LinkedHashMap order.
            item.getEntries().put(attribute(entry, "value", ""), entry.getTextContent().trim());
        }
        return item;
    }

    private MenuEntry parseMenuItem(Element element) throws IOException {
        // A menu item without a type is a LINK.
        String typeName = attribute(element, "type", MenuEntryType.LINK.getValue());
        MenuEntryType type = MenuEntryType.fromValue(typeName);
        if (type == null) {
            throw new IOException("Unknown menu item type: " + typeName);
        }
        MenuEntry entry = new MenuEntry(type);
        // Titles, URLs and Facebook ids may each be given once per language through a lang
        // attribute.
        readTexts(element, "title", entry.getTitles());
        readTexts(element, "url", entry.getUrls());
        readTexts(element, "facebook-id", entry.getFacebookIds());
        for (Element icon : children(element, "icon")) {
            // Icons are image assets whose width and height default to 0 and must be integers.
            entry.getIcon().add(new ImageAsset(attribute(icon, "file", ""), number(icon, "width"), number(icon, "height")));
        }
        return entry;
    }

    private Feed parseFeed(Element element) throws IOException {
        Feed feed = new Feed(attribute(element, "id", ""));
        feed.setTitle(attribute(element, "title", ""));
        for (Element child : children(element, "item")) {
            // link-type must be an integer, 0 when absent; feed marks an item that opens another
            // feed by its id instead of a URL.
            FeedItem item = new FeedItem(attribute(child, "id", ""), number(child, "link-type"), flag(child, "feed", false));
            item.setTitle(attribute(child, "title", ""));
            item.setUrl(attribute(child, "url", ""));
            feed.getItems().add(item);
        }
        return feed;
    }

    private FontFace parseFont(Element element) {
        // Family and file are the face's identity; the remaining attributes default to empty text,
        // except weight and style.
        FontFace face = new FontFace(attribute(element, "family", ""), attribute(element, "file", ""));
        face.setAlternateFilename(attribute(element, "alternate", ""));
        face.setFormat(attribute(element, "format", ""));
        face.setCssText(element.getTextContent().trim());
        // Weight and style default to the CSS keyword "normal".
        face.setWeight(attribute(element, "weight", "normal"));
        face.setStyle(attribute(element, "style", "normal"));
        face.setRtl(flag(element, "rtl", false));
        return face;
    }

    private VideoItem parseVideo(Element element) throws IOException {
        // A video without a type is OTHER; any other text must match a VideoType value.
        String typeName = attribute(element, "type", VideoType.OTHER.getValue());
        VideoType type = VideoType.fromValue(typeName);
        if (type == null) {
            throw new IOException("Unknown video type: " + typeName);
        }
        VideoItem video = new VideoItem();
        video.setType(type);
        video.setOnlineUrl(attribute(element, "url", ""));
        video.setFilename(attribute(element, "file", ""));
        video.setImageFilename(attribute(element, "image", ""));
        video.setTitle(attribute(element, "title", ""));
        return video;
    }

    private Book parseBook(Element element, AppDefinition definition) {
        Book book = new Book(attribute(element, "id", ""));
        book.setName(attribute(element, "name", ""));
        book.setFontFamily(attribute(element, "font", ""));
        // The fonts attribute is a comma list: " A, ,B" yields A and B, since each part is trimmed
        // and blank parts are dropped.
        for (String family : attribute(element, "fonts", "").split(",")) {
            if (!family.trim().isEmpty()) {
                book.getFontConfig(null).getFontNames().add(family.trim());
            }
        }
        // Defaults are set before the feature children, so a feature element named in the file
        // overrides the default.
        book.getFeatures().setDefaults(definition.getSettings());
        for (Element child : children(element, "feature")) {
            book.getFeatures().setFeature(attribute(child, "name", ""), attribute(child, "value", ""));
        }
        // Each page child becomes a page with its id, trimmed text and optional font.
        for (Element child : children(element, "page")) {
            Page page = new Page(attribute(child, "id", ""));
            page.setText(child.getTextContent().trim());
            page.setFontFamily(attribute(child, "font", ""));
            book.getPages().add(page);
        }
        return book;
    }

    private OnboardingPage parseOnboardingPage(Element element) {
        OnboardingPage page = new OnboardingPage();
        page.setImage(attribute(element, "image", ""));
        page.setTopTitle(attribute(element, "top-title", ""));
        page.setTopSubtitle(attribute(element, "top-subtitle", ""));
        page.setBottomTitle(attribute(element, "bottom-title", ""));
        page.setBottomSubtitle(attribute(element, "bottom-subtitle", ""));
        return page;
    }

    /** Child elements with this tag hold a text each, per "lang" (none: the default language). */
    private static void readTexts(Element parent, String tag, StringEntry into) {
        // A child without lang stores its trimmed text under StringEntry.DEFAULT_LANGUAGE.
        for (Element element : children(parent, tag)) {
            into.setValue(attribute(element, "lang", StringEntry.DEFAULT_LANGUAGE), element.getTextContent().trim());
        }
    }

    private static AppType appType(String name) throws IOException {
        try {
            // valueOf is case-sensitive, so "standard" fails while "STANDARD" succeeds.
            return AppType.valueOf(name);
        }
        catch (IllegalArgumentException e) {
            throw new IOException("Unknown app type: " + name, e);
        }
    }

    /**
     * Only direct children are returned, never deeper descendants; text and comment nodes are
     * skipped.
     */
    private static List<Element> children(Element parent, String tag) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // A null tag accepts every element; otherwise the node name must equal the tag
            // exactly.
            if (node instanceof Element && (tag == null || tag.equals(node.getNodeName()))) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static String attribute(Element element, String name, String defaultValue) {
        // An attribute present but empty yields the empty string, not the default.
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    private static boolean flag(Element element, String name, boolean defaultValue) {
        // Boolean.parseBoolean treats any text but "true", ignoring case, as false, so
        // enabled="yes" disables.
        return Boolean.parseBoolean(attribute(element, name, Boolean.toString(defaultValue)));
    }

    private static int number(Element element, String name) throws IOException {
        // An absent number counts as 0.
        return number(element, name, 0);
    }

    private static int number(Element element, String name, int defaultValue) throws IOException {
        String value = attribute(element, name, Integer.toString(defaultValue));
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            // Malformed text names the attribute in the message: width="12px" throws "Not a
            // number: width="12px"".
            throw new IOException("Not a number: " + name + "=\"" + value + "\"", e);
        }
    }
}
