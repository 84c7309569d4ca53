/*
 * Builds HTML, EPUB XHTML or app-view markup from formatted text. A RenderMode chooses the
 * doctype, the space entity, the image folders, the regex flags and how links and videos become
 * interactive. Subclasses write a document into the shared output buffer with writeDocumentStart,
 * the head and body open and close helpers, and writeLine, then read it back with getOutput.
 * Fragment helpers such as openDiv, buildSpan and divWithClass build their result in one reused
 * scratch buffer and return it as a string. Markdown-style links are rewritten through one cached
 * pattern, and videos become poster blocks with play links.
 */
package markup.html;

import app.access.StringCatalog;
import app.access.StringEntry;
import app.access.ImageFiles;
import app.access.ResourceList;

import fonts.CssUnit;
import fonts.FontFace;
import fonts.FontFaceList;

import css.CssDeclarations;
import css.CssFormat;
import app.style.CssRule;

import config.AppConfig;
import config.AppState;

import theme.ColorTheme;

import video.VideoItem;
import video.VideoType;

import util.Translator;
import app.download.DateUtils;
import app.download.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Subclasses can override resolveLink to turn custom link paths into their own markup. Settings,
 * videos and string catalogs are read through the AppConfig passed to the two-argument
 * constructor, so with the other constructors getConfig returns null.
 */
public abstract class HtmlBuilder {
    /*
    This is a base class for converting the formatted text to HTML.
     */
    protected static String newline = System.getProperty("line.separator");
    /**
     * Main document buffer; writeDocumentStart empties it and writeLine appends to it.
     */
    protected StringBuilder output;
    /**
     * Reused by clearScratch for every fragment helper, so each helper's string must be taken
     * before the next helper call resets the buffer.
     */
    private StringBuilder scratch;
    protected RenderMode mode;
    private Locale locale;
    /**
     * Either empty or ending in "/" when set through setBaseUrl, so it can be put straight in
     * front of relative paths.
     */
    private String baseUrl = "";
    private String caption = "";
    private boolean defaultSpacing = true;
    /**
     * Non-breaking space entity for the current mode; setMode switches it to the numeric form for
     * EPUB.
     */
    protected String space = "&nbsp;";
    /**
     * Class of the last div opened by openDivWithId, openDivOn or divWithIdAndContent.
     */
    protected String currentClass = "";
    private boolean markdownEnabled = true;
    /**
     * Compiled lazily by getLinkPattern, using the regex flags of the mode in force at that first
     * call.
     */
    private Pattern linkPattern = null;
    /**
     * File names of audio links written in non-APP modes for the current document. Its size
     * numbers the audio element ids, and writeDocumentStart clears it.
     */
    private List audioFiles = null;
    private AppConfig config;

    /**
     * Uses APP mode and leaves config null.
     */
    public HtmlBuilder() {
        this.initialize(RenderMode.APP);
    }

    /**
     * Keeps only digits and dots, then parses the result: "1.5em" gives 1.5 and "24px" gives 24.
     * Every other character, including a minus sign, is dropped. A string with no digits, or with
     * two dots such as "1.2.3", fails to parse and yields 0, as does null.
     */
    private float parseNumber(String value) {
        if (value != null) {
            StringBuilder sb = new StringBuilder(value.length());
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (Character.isDigit(c) || c == '.') {
                    sb.append(c);
                }
            }
            try {
                return Float.parseFloat(sb.toString());
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
        return 0f;
    }

    protected static String localize(String key) {
        return Translator.INSTANCE.translate(key);
    }

    protected static String localizeFormat(String pattern, Object... args) {
        return Translator.INSTANCE.format(pattern, args);
    }

    /**
     * Called by every constructor; setMode runs here so the space entity and the spacing flag
     * match the starting mode.
     */
    private void initialize(RenderMode mode) {
        this.output = new StringBuilder();
        this.output.setLength(0);
        this.locale = Locale.getDefault();
        this.scratch = new StringBuilder();
        this.setMode(mode);
        this.audioFiles = new ArrayList();
    }

    private static String withTrailingSlash(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        return (!url.endsWith("/"))
                ? url + "/"
                : url;
    }

    /**
     * Puts the folder in front unless the path already starts with it: ("a.png", "media") gives
     * "media/a.png", while "media/a.png" is returned as is. With an empty prefix every path starts
     * with "" and comes back unchanged; an empty path is also returned untouched.
     */
    public static String prependPath(String path, String prefix) {
        if (StringUtils.isNotEmpty(path)) {
            String basePrefix = withTrailingSlash(prefix);
            if (path.startsWith(basePrefix)) {
                return path;
            }
            return basePrefix + path;
        }
        return path;
    }

    /**
     * Escapes text for a quoted attribute value. The ampersand is replaced first so the entities
     * made by the later replacements are not escaped a second time.
     */
    private static String attributeValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    /**
     * Writes the class and the content exactly as given, with no escaping.
     */
    protected static void appendSpan(StringBuilder sb, String spanClassName, String spanContent) {
        sb.append("<span class=\"");
        sb.append(spanClassName);
        sb.append("\">");
        sb.append(spanContent);
        sb.append("</span>");
    }

    /**
     * Both settings readers go through the config, so they need an instance built with an
     * AppConfig.
     */
    protected String getSettingString(String key, String defaultValue) {
        return getConfig().getState().getSettings().getStringOrDefault(key, defaultValue);
    }

    public String getCaption() {
        return this.caption;
    }

    /**
     * Only HTML mode places the image file in the mode's image folder; the other modes keep the
     * stored file name. withBase then adds the base URL, but skips it when resolveImagePath has
     * already put it in front.
     */
    protected String imageUrl(VideoItem item) {
        String path = item.getImageFilename();
        if (StringUtils.isNotEmpty(path)
                && mode == RenderMode.HTML) {
            path = this.resolveImagePath(path);
        }
        path = this.withBase(path);
        return path;
    }

    protected String getOutput() {
        return this.output.toString();
    }

    /**
     * Returns the live buffer, so anything the caller appends becomes part of the document.
     */
    protected StringBuilder getOutputBuilder() {
        return this.output;
    }

    protected String resolveImagePath(String fileName) {
        String path = imageDirectory();
        if (StringUtils.isNotEmpty(path)) {
            fileName = path + "/" + fileName;
        }
        return this.baseUrl + fileName;
    }

    /**
     * PARTIAL_HTML shares the app's images folder, while EPUB uses a folder one level above the
     * content file.
     */
    protected String imageDirectory() {
        switch (this.mode) {
            case APP:
            case PARTIAL_HTML:
                return AppConfig.getImagesFolder();
            case EPUB:
                return "../Images";
            case HTML:
                return "images";
            default:
                return "";
        }
    }

    /**
     * Hook for custom link paths. The null returned here makes replaceMarkdownLinks fall back to a
     * plain anchor with class "link".
     */
    protected String resolveLink(String text, String link) {
        return null;
    }

    /**
     * Group 1 is an optional "!", group 2 is the label up to the closing bracket with no "["
     * inside, and group 3 is the path up to the first ")". For "![Map](map.png)" the groups are
     * "!", "Map" and "map.png".
     */
    protected Pattern getLinkPattern() {
        if (this.linkPattern == null) {
            this.linkPattern = this.compilePattern("(!?)\\[([^\\[]*?)\\]\\((.*?)\\)");
        }
        return this.linkPattern;
    }

    /**
     * Scales the number by the percent, and takes the unit from what remains after digits and dots
     * are removed. "16px" at 150 gives 24 followed by the unit's value, rounded to a whole number;
     * "1.5em" at 90 gives 1.35, with up to two decimals. Units not listed in the switch return the
     * size unchanged.
     */
    protected String scaleCssSize(String size, int percent) {
        float numericValue = parseNumber(size);
        CssUnit u = CssUnit.fromValue(StringUtils.removeDigits(size).replace(".", "").trim());
        float scaled = numericValue * percent / 100f;
        switch (u) {
            case PIXELS:
            case POINTS:
            case PERCENT:
                return Math.round(scaled) + u.getValue();
            case RELATIVE_EM:
            case RELATIVE_REM:
            case RELATIVE_VW:
            case RELATIVE_VH:
                DecimalFormat decimal = new DecimalFormat("#.##");
                return decimal.format(scaled) + u.getValue();
            default:
                break;
        }
        return size;
    }

    /**
     * Resolved like imageUrl: only HTML mode places the icon in the images folder before the base
     * URL is added.
     */
    protected String videoPlayIcon() {
        String path = "video_play_01.png";
        if (this.mode == RenderMode.HTML) {
            path = this.resolveImagePath(path);
        }
        return this.withBase(path);
    }

    /**
     * Empties and returns the shared scratch buffer; the contents of any earlier fragment are lost
     * at this point.
     */
    protected StringBuilder clearScratch() {
        this.scratch.delete(0, scratch.length());
        return this.scratch;
    }

    protected boolean isConfigFlagSet(String key) {
        return this.getConfig().getState().getSettings().getBoolean(key);
    }

    protected boolean isApp() {
        return this.mode == RenderMode.APP;
    }

    protected boolean isMailto(String link) {
        return link.toLowerCase().startsWith("mailto:");
    }

    protected boolean isEpub() {
        return this.mode == RenderMode.EPUB;
    }

    protected boolean isDefaultSpacing() {
        return this.defaultSpacing;
    }

    /**
     * Case-insensitive check that skips anything starting with "http", so only local files count.
     * "Sounds/Bell.MP3" is audio, but an http URL to an mp3 is not.
     */
    protected boolean isAudioFile(String link) {
        String testLink = link.toLowerCase();
        if (!testLink.startsWith("http")) {
            String ext = StringUtils.getFileExtension(testLink);
            if (ext != null) {
                return (ext.equals("mp3")
                        || ext.equals("ogg")
                        || ext.equals("wav"));
            }
        }
        return false;
    }

    protected boolean isTelLink(String link) {
        return link.toLowerCase().startsWith("tel:");
    }

    /**
     * Also matches "https" links, since only the first four letters are compared.
     */
    protected boolean isHttpLink(String link) {
        return link.toLowerCase().startsWith("http");
    }

    /**
     * Each match is replaced by markup chosen in this order: an empty path, audio files, images
     * marked with "!", then http, mailto and tel links, and finally the resolveLink hook. When
     * markdown is disabled, the links collapse to their labels instead.
     */
    protected String replaceMarkdownLinks(String text, String parentClassName) {
        if (!this.markdownEnabled) {
            return this.stripMarkdownLinks(text);
        }

        Pattern p = getLinkPattern();
        Matcher m = p.matcher(text);
        StringBuffer buf = new StringBuffer(text.length());
        while (m.find()) {
            String isImage = m.group(1);
            String linkLabel = m.group(2);
            String linkPath = m.group(3);
            String formattedLink;
            // An empty path such as "[Home]()" leaves only the label.
            if (StringUtils.isEmpty(linkPath)) {
                formattedLink = linkLabel;
            }
            else if (this.isAudioFile(linkPath)) {
                String audioTag = "";
                String audioId = "";
                String onClick = "";
                String href = "#";
                // In the app, the link points at an "A-" name built from the file name, and no
                // audio element is written.
                if (this.mode == RenderMode.APP) {
                    audioId = "A-" + StringUtils.getFileName(linkPath);
                    href = attributeValue("A-" + StringUtils.getFileName(linkPath));
                }
                else {
                    // Adding to the list before reading its size numbers the first audio link 1
                    // and gives each later link a new id within the document.
                    this.audioFiles.add(StringUtils.getFileName(linkPath));
                    audioId = "audio" + StringUtils.formatNumber(this.audioFiles.size(), 3);
                    String audioFile = attributeValue("audio/" + StringUtils.getFileName(linkPath));
                    audioTag = "<audio id=\"" + audioId + "\" src=\"" + audioFile + "\" preload=\"auto\"></audio>";
                    onClick = " onClick=\"document.getElementById('" + audioId + "').play();\"";
                }
                formattedLink = audioTag
                        + "<a href=\"" + href + "\"" + onClick + " class=\"audio-link\">"
                        + linkLabel + "</a>";
            }
            else if (ImageFiles.isImageFile(linkPath)
                    && isImage != null
                    && isImage.equals("!")) {
                String imagePath = linkPath;
                // A bare file name is placed in the mode's image folder; a path containing "/" is
                // used as written.
                if (!linkPath.contains("/")) {
                    imagePath = this.resolveImagePath(linkPath);
                }
                // The parent class is joined with no separator, so "note-" gives
                // "note-image-block" and "note-image".
                String classPath = parentClassName + "image-block";
                String imagePathClass = parentClassName + "image";
                formattedLink = "<div class=\"" + classPath + "\">"
                        + "<img class=\"" + imagePathClass + "\" src=\"" + attributeValue(imagePath) + "\"/>"
                        + "</div>";
            }
            else if (this.isHttpLink(linkPath)) {
                formattedLink = "<a href=\"" + attributeValue(linkPath) + "\" class=\"web-link\">" + linkLabel + "</a>";
            }
            else if (this.isMailto(linkPath)) {
                formattedLink = "<a href=\"" + attributeValue(linkPath) + "\" class=\"email-link\">" + linkLabel + "</a>";
            }
            else if (this.isTelLink(linkPath)) {
                formattedLink = "<a href=\"" + attributeValue(linkPath) + "\" class=\"tel-link\">" + linkLabel + "</a>";
            }
            else {
                //  This is a custom path. Provide a mechanism for replacing the
                //  text for specific paths, falling back to a plain link.
                String replaceValue = this.resolveLink(linkLabel, linkPath);
                if (replaceValue == null) {
                    formattedLink = "<a href=\"" + attributeValue(linkPath) + "\" class=\"link\">" + linkLabel + "</a>";
                }
                else {
                    formattedLink = replaceValue;
                }
            }
            // quoteReplacement stops "$" and "\" in the generated markup from being read as group
            // references by appendReplacement.
            m.appendReplacement(buf, Matcher.quoteReplacement(formattedLink));
        }
        m.appendTail(buf);
        return buf.toString();
    }

    /**
     * Replaces every link with its label, so "see [Map](map.png)" becomes "see Map"; image and
     * audio links lose their paths too.
     */
    protected String stripMarkdownLinks(String text) {
        Pattern p = getLinkPattern();
        Matcher m = p.matcher(text);
        StringBuffer buf = new StringBuffer(text.length());
        while (m.find()) {
            String linkLabel = m.group(2);
            m.appendReplacement(buf, Matcher.quoteReplacement(linkLabel));
        }
        m.appendTail(buf);
        return buf.toString();
    }

    public void setBaseUrl(String url) {
        this.baseUrl = withTrailingSlash(url);
    }

    /**
     * With an empty base, every URL already starts with it and comes back unchanged. URLs that
     * already carry the base are not prefixed twice.
     */
    public String withBase(String url) {
        if (StringUtils.isNotEmpty(url)) {
            if (!url.startsWith(this.baseUrl)) {
                return this.baseUrl + url;
            }
        }
        return url;
    }

    /**
     * PARTIAL_HTML has no case, so switching to it keeps the space entity and spacing flag of the
     * previous mode; at construction these are the field defaults. EPUB uses the numeric entity
     * because XHTML parsed as XML has no named nbsp entity without a DTD.
     */
    public void setMode(RenderMode mode) {
        this.mode = mode;
        switch (mode) {
            case APP:
                this.space = "&nbsp;";
                this.defaultSpacing = true;
                break;
            case EPUB:
                this.space = "&#160;";
                this.defaultSpacing = false;
                break;
            case HTML:
                this.space = "&nbsp;";
                this.defaultSpacing = false;
                break;
        }
    }

    /**
     * The string is taken from the scratch buffer before returning, so the next fragment helper
     * can reuse the buffer.
     */
    protected String buildSpan(String className, String text) {
        StringBuilder sb = this.clearScratch();

        appendSpan(sb, className, text);
        return sb.toString();
    }

    /**
     * Writes raw JavaScript into the output with no script tags, so it belongs inside an open
     * script element. setupHoverBlocks reads each element's computed background. A value that is
     * not rgb(...), or is pure black, is treated as transparent with a fixed hover colour.
     * Otherwise darkenColor with factor 0.92 sets the hover colour: rgb(200,100,50) is #c86432,
     * and 200, 100 and 50 scale to 184, 92 and 46, giving #b85c2e.
     */
    protected void writeHoverScript() {
        this.writeLine("function darkenColor(hex, factor) {");
        this.writeLine("    hex = hex.replace('#', '');");
        // A short hex value such as "#abc" has each digit doubled to "aabbcc" before the channels
        // are parsed.
        this.writeLine("    if (hex.length === 3) {");
        this.writeLine("        hex = hex.split('').map(function(c){ return c + c; }).join('');");
        this.writeLine("    }");
        this.writeLine("");
        this.writeLine("    var r = parseInt(hex.substring(0,2), 16);");
        this.writeLine("    var g = parseInt(hex.substring(2,4), 16);");
        this.writeLine("    var b = parseInt(hex.substring(4,6), 16);");
        this.writeLine("");
        this.writeLine("    r = Math.round(r * factor);");
        this.writeLine("    g = Math.round(g * factor);");
        this.writeLine("    b = Math.round(b * factor);");
        this.writeLine("");
        // The clamps keep factors above 1 from pushing a channel past 255.
        this.writeLine("    r = Math.max(0, Math.min(255, r));");
        this.writeLine("    g = Math.max(0, Math.min(255, g));");
        this.writeLine("    b = Math.max(0, Math.min(255, b));");
        this.writeLine("");
        this.writeLine("    return '#' + ('0' + r.toString(16)).slice(-2)");
        this.writeLine("               + ('0' + g.toString(16)).slice(-2)");
        this.writeLine("               + ('0' + b.toString(16)).slice(-2);");
        this.writeLine("}");
        this.writeLine("");
        this.writeLine("function setupHoverBlocks(selector) {");
        this.writeLine("    var blocks = document.querySelectorAll(selector);");
        this.writeLine("");
        this.writeLine("    blocks.forEach(function(el) {");
        this.writeLine("        var bg = window.getComputedStyle(el).backgroundColor;");
        this.writeLine("        var m = bg.match(/rgb\\((\\d+),\\s*(\\d+),\\s*(\\d+)\\)/);");
        this.writeLine("");
        this.writeLine("        var baseHex = null;");
        this.writeLine("        var hoverHex = null;");
        this.writeLine("");
        this.writeLine("        if (!m) {");
        this.writeLine("            baseHex = 'transparent';");
        this.writeLine("            hoverHex = '#EEEEEE';");
        this.writeLine("        } else {");
        this.writeLine("            var r = parseInt(m[1]);");
        this.writeLine("            var g = parseInt(m[2]);");
        this.writeLine("            var b = parseInt(m[3]);");
        this.writeLine("");
        this.writeLine("            if (r === 0 && g === 0 && b === 0 && bg.indexOf('rgba') === -1) {");
        this.writeLine("                baseHex = 'transparent';");
        this.writeLine("                hoverHex = '#EEEEEE';");
        this.writeLine("            } else {");
        this.writeLine("                baseHex = '#' +");
        this.writeLine("                    ('0' + r.toString(16)).slice(-2) +");
        this.writeLine("                    ('0' + g.toString(16)).slice(-2) +");
        this.writeLine("                    ('0' + b.toString(16)).slice(-2);");
        this.writeLine("                hoverHex = darkenColor(baseHex, 0.92);");
        this.writeLine("            }");
        this.writeLine("        }");
        this.writeLine("");
        this.writeLine("        el.dataset.baseBg = baseHex;");
        this.writeLine("        el.dataset.hoverBg = hoverHex;");
        this.writeLine("");
        this.writeLine("        el.addEventListener('mouseenter', function() {");
        this.writeLine("            el.style.backgroundColor = el.dataset.hoverBg;");
        this.writeLine("        });");
        this.writeLine("");
        this.writeLine("        el.addEventListener('mouseleave', function() {");
        this.writeLine("            if (el.dataset.baseBg === 'transparent')");
        this.writeLine("                el.style.backgroundColor = 'transparent';");
        this.writeLine("            else");
        this.writeLine("                el.style.backgroundColor = el.dataset.baseBg;");
        this.writeLine("        });");
        this.writeLine("    });");
        this.writeLine("}");
    }

    protected void openBody() {
        this.writeLine("<body>");
    }

    /**
     * Appends to the document buffer; fragment builders use appendLine on their own StringBuilder
     * instead.
     */
    protected void writeLine(String line) {
        this.output.append(line).append(newline);
    }

    protected void openBodyWithClass(String className) {
        this.writeLine("<body class=\"" + className + "\">");
    }

    protected void appendLine(StringBuilder sb, String line) {
        sb.append(line);
        sb.append(newline);
    }

    protected String openDiv(String className) {
        return this.openDivWithId(className, null);
    }

    /**
     * EPUB needs the self-closing form because its content is parsed as XML.
     */
    protected void writeCharset() {
        if (this.mode == RenderMode.EPUB) {
            this.writeLine("<meta charset=\"utf-8\" />");
        } else {
            this.writeLine("<meta charset=\"utf-8\">");
        }
    }

    /**
     * Leaves out the id attribute when it is empty, and records the class as currentClass. The
     * returned tag is left open, so callers append divEnd themselves.
     */
    protected String openDivWithId(String className, String id) {
        StringBuilder sb = this.clearScratch();

        sb.append("<div class=\"");
        sb.append(className);
        sb.append("\"");
        if (StringUtils.isNotEmpty(id)) {
            sb.append(" id=\"");
            sb.append(id);
            sb.append("\"");
        }
        sb.append(">");
        this.currentClass = className;
        return sb.toString();
    }

    /**
     * Also stops user zooming by capping the scale at 1 and turning off user scaling.
     */
    protected void writeViewport() {
        this.writeLine("<meta name=\"viewport\" "
                + "content=\"width=device-width, "
                + "initial-scale=1, "
                + "maximum-scale=1.0, "
                + "user-scalable=0\">");
    }

    /**
     * Unlike openDivWithId, it writes straight into the caller's buffer, starting on a new line,
     * and leaves the scratch buffer alone.
     */
    protected void openDivOn(StringBuilder sb, String className) {
        sb.append(newline);
        sb.append("<div class=\"");
        sb.append(className);
        sb.append("\">");
        this.currentClass = className;
    }

    protected void openHead() {
        this.writeLine("<head>");
    }

    /**
     * A scale of 100 is skipped, and rules without a font-size are left alone; otherwise the value
     * is rewritten through scaleCssSize.
     */
    protected void scaleFontSize(CssRule rule, int scale) {
        if (scale != 100) {
            String fontSize = rule.getPropertyValue("font-size");
            if (StringUtils.isNotEmpty(fontSize)) {
                String scaledSize = this.scaleCssSize(fontSize, scale);
                rule.setPropertyValue("font-size", scaledSize);
            }
        }
    }

    /**
     * Must run first for each document. It empties the buffer and the audio list, so output and
     * audio numbering from an earlier document are dropped. PARTIAL_HTML writes no opening html
     * element.
     */
    protected void writeDocumentStart() {
        this.output.setLength(0);
        this.audioFiles.clear();
        switch (this.mode) {
            case APP:
                this.writeLine("<html>");
                break;
            case EPUB:
                this.writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                this.writeLine("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\" xml:lang=\"en\" lang=\"en\">");
                break;
            case HTML:
                this.writeLine("<!DOCTYPE html>");
                this.writeLine("<html>");
                break;
        }
    }

    /**
     * The cheap check for "[" avoids running the pattern on text that cannot hold a link.
     */
    protected boolean hasMarkdownLink(String value) {
        if (value != null
                && value.contains("[")) {
            Matcher h = this.getLinkPattern().matcher(value);
            return h.find();
        }
        return false;
    }

    /**
     * EPUB wraps the script body in CDATA, so XML parsing leaves characters such as "<" and "&" in
     * the code alone. closeScript ends the same section, so the two calls must be paired while the
     * mode is unchanged.
     */
    protected void openScript(StringBuilder sb) {
        this.appendLine(sb, "<script type='text/javascript'>");
        if (this.getMode() == RenderMode.EPUB) {
            this.appendLine(sb, "<![CDATA[");
        }
    }

    /**
     * APP mode compiles without UNICODE_CHARACTER_CLASS, so classes such as \w match only ASCII
     * there; the other modes match Unicode letters and digits.
     */
    protected Pattern compilePattern(String expression) {
        int flags = 0;
        if (!this.isApp()) {
            flags = Pattern.UNICODE_CHARACTER_CLASS;
        }
        return Pattern.compile(expression, flags);
    }

    protected void openStyle() {
        this.writeLine("<style type=\"text/css\">");
    }

    protected String divWithClass(String className, String content) {
        return this.divWithIdAndContent(className, null, content);
    }

    public void writeFontFaces(FontFaceList faceList, String relativePath, StringBuilder appendTo) {
        this.appendFontFaces(faceList, relativePath, appendTo, false);
    }

    /**
     * Builds a complete, closed div in the scratch buffer, starting on a new line; the content
     * goes in unescaped.
     */
    protected String divWithIdAndContent(String className, String id, String content) {
        StringBuilder sb = this.clearScratch();

        sb.append(newline);
        sb.append("<div class=\"");
        sb.append(className);
        sb.append("\"");
        if (StringUtils.isNotEmpty(id)) {
            sb.append(" id=\"");
            sb.append(id);
            sb.append("\"");
        }
        sb.append(">").append(content).append("</div>");
        this.currentClass = className;
        return sb.toString();
    }

    public void appendFontFaces(FontFaceList faceList, String relativePath, StringBuilder sb, boolean replaceWithAlternate) {
        int size = faceList.size();
        for (int i = 0; i < size; i++) {
            FontFace face = faceList.get(i);
            this.appendLine(sb, "@font-face {");
            String familyName = face.getFamilyName();
            // "My Font" becomes 'My Font'; one-word names are left unquoted.
            if (familyName.contains(" ")) {
                familyName = "'" + familyName + "'";
            }
            this.appendLine(sb, "    font-family: " + familyName + ";");

            String fontPath;
            if (replaceWithAlternate) {
                String alternatePath = face.getFilename(true);
                if (StringUtils.isEmpty(alternatePath)) {
                    //  No alternate assigned.
                    fontPath = face.getFilename();
                } else {
                    //  Use the alternate path.
                    fontPath = alternatePath;
                }
            } else {
                fontPath = face.getFilename();
            }
            if (StringUtils.isNotEmpty(relativePath)) {
                fontPath = relativePath + "/" + fontPath;
            }
            fontPath = this.baseUrl + fontPath;

            String format = "";
            if (face.hasFormat()) {
                format = "  format('" + face.getFormat() + "')";
            }
            this.appendLine(sb, "    src: url('" + fontPath + "')" + format + ";");

            CssDeclarations d = new CssDeclarations(face.getCssText());
            d.removeProperty("font-language");
            d.removeProperty("font-features");
            String finished = d.format(CssFormat.SINGLE_LINE);
            if (StringUtils.isNotEmpty(finished)) {
                this.appendLine(sb, "    " + finished);
            }
            this.appendLine(sb, "}");
        }
        this.appendLine(sb, "");
    }

    protected void closeBody() {
        this.writeLine("</body>");
    }

    /**
     * Writes one rule per enabled theme, keyed on the body's data-color-theme attribute. Each rule
     * declares a "--name" custom property for every colour, with that theme's value. Themes are
     * walked from last to first, so the first enabled theme's rule comes last in the output.
     */
    public void appendThemeColors(AppState state, StringBuilder appendTo) {
        List<ColorTheme> themes = state.getColorThemes();
        themes = themes.stream().filter(t -> t.isEnabled()).collect(Collectors.toList());

        for (int i = themes.size() - 1; i >= 0; i--) {
            ColorTheme theme = themes.get(i);
            this.appendLine(appendTo, "body[data-color-theme=\"" + theme.getName() + "\"] {");
            state.getColors().forEach(v -> {
                String line = "--" + v.getName() + ": " + v.getValue(theme.getName()) + ";";
                this.appendLine(appendTo, line);
            });
            this.appendLine(appendTo, "}");
        }
    }

    protected String divEnd() {
        return "</div>";
    }

    /**
     * Videos found by URL in the config get the full poster block. Any other URL is embedded
     * directly as a 16:9 iframe, using the embed address from VideoItem.
     */
    protected void appendVideo(StringBuilder sb, ResourceList resources, String url) {
        VideoItem item = this.getConfig().getVideos().findByUrl(url);
        if (item != null) {
            this.appendVideoBlock(sb, item, resources);
        } else {
            String iframeUrl = VideoItem.getEmbedUrl(url, false, this.getConfig().getState().getSettings());
            sb.append(newline);
            sb.append(newline);
            // openDiv returns the scratch contents as a new string, and appending it at once keeps
            // the next openDiv from overwriting it.
            sb.append(openDiv("video-block"));
            sb.append(openDiv("video-container video-16-9"));
            sb.append(newline);
            sb.append("  <iframe width=\"420\" src=\"");
            sb.append(iframeUrl);
            sb.append("\" ");
            sb.append("frameborder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen>");
            sb.append("</iframe>");
            sb.append(newline);
            sb.append(divEnd());
            sb.append(divEnd());
            sb.append(newline);
        }
    }

    protected void closeDiv(StringBuilder sb) {
        sb.append("</div>");
    }

    /**
     * Registers the video with the resource list, and the returned index forms the container id
     * "VIDEO" + index. The container shows the poster image as its background and holds a
     * play-icon link. In the app the link points at "VIDEO-" + index; elsewhere it calls the
     * page's playVideoFile or playOnlineVideo with that id. A video with neither an online URL nor
     * a file gets no link. The title block appears only when the video has a title and the
     * "video-show-titles" setting is on.
     */
    protected void appendVideoBlock(StringBuilder sb, VideoItem item, ResourceList resources) {
        if (item != null) {
            int index = resources.addEntry(item);
            String id = "VIDEO" + index;
            String imageUrl = this.imageUrl(item);
            String playIcon = this.videoPlayIcon();
            sb.append(newline);
            sb.append(newline);
            sb.append(openDiv("video-block"));
            sb.append(newline);
            String containerClassType = "video-container";
            VideoType vt = item.getType();
            // Most types add a class built from their type value plus the 16:9 class. JESUS gets
            // its own class with no ratio class, and NONE gets only the ratio class.
            switch (vt) {
                case MP4:
                case YOUTUBE:
                case VIMEO:
                case DAILY_MOTION:
                case HLS_PLAYLIST:
                case GOSPEL_FILM:
                case OTHER:
                    containerClassType = "video-container" + " video-" + vt.getValue();
                    containerClassType += " video-16-9";
                    break;
                case JESUS:
                    containerClassType = "video-container" + " video-jesus";
                    break;
                case NONE:
                    containerClassType = "video-container" + " video-16-9";
                    break;
            }
            String contentId = " id=\"" + id + "\"";
            String backgroundImage = " style=\"background-image:url('" + imageUrl + "');\"";
            String containerClass = " class=\"" + containerClassType + "\"";
            sb.append("<div");
            sb.append(containerClass);
            sb.append(contentId);
            sb.append(backgroundImage);
            sb.append(">");
            sb.append(newline);
            if (this.isApp()) {
                String name = "VIDEO-" + index;
                String link = "href=\"" + name + "\"";
                sb.append("<a " + link + "><img src=\"" + playIcon + "\"/></a>");
                sb.append(newline);
            } else {
                if (item.hasOnlineUrl()) {
                    String link;
                    String file = item.getOnlineUrl();
                    // Direct files play from their own URL; other online videos are first turned
                    // into embed URLs, with the flag set to true.
                    if (item.isDirectFile()) {
                        link = "href=\"#\" onClick=\"playVideoFile('"
                                + id + "', '" + file
                                + "'); return false;\"";

                    } else {
                        String url = VideoItem.getEmbedUrl(item.getOnlineUrl(), true, this.getConfig().getState().getSettings());
                        link = "href=\"#\" onClick=\"playOnlineVideo('"
                                + id + "', '" + url
                                + "'); return false;\"";
                    }
                    sb.append("<a " + link + "><img src=\"" + playIcon + "\"/></a>");
                    sb.append(newline);
                }
                else if (item.hasFilename()) {
                    // Local files are addressed under the relative "video/" folder.
                    String file = "video/" + item.getFilename();
                    String link = "href=\"#\" onClick=\"playVideoFile('"
                            + id + "', '" + file
                            + "'); return false;\"";
                    sb.append("<a " + link + "><img src=\"" + playIcon + "\"/></a>");
                    sb.append(newline);
                }
            }
            sb.append(divEnd());
            sb.append(newline);
            if (item.hasTitle()
                    && this.isConfigFlagSet("video-show-titles")) {
                sb.append(openDiv("video-title"));
                sb.append(this.buildSpan("video-title", item.getTitle()));
                sb.append(divEnd());
                sb.append(newline);
            }
            // Closes the outer video-block; the container was closed before the title.
            sb.append(divEnd());
            sb.append(newline);
        }
    }

    protected void closeHead() {
        this.writeLine("</head>");
    }

    protected void closeHtml() {
        this.writeLine("</html>");
    }

    /**
     * Must mirror openScript, closing the CDATA section first in EPUB mode.
     */
    protected void closeScript(StringBuilder sb) {
        if (this.getMode() == RenderMode.EPUB) {
            this.appendLine(sb, "]]>");
        }
        this.appendLine(sb, "</script>");
    }

    protected void closeStyle() {
        this.writeLine("</style>");
    }

    /**
     * Today and yesterday show a localized word plus the time in 24-hour form. Other dates show
     * day, short month name, year and time, all in the builder's locale.
     */
    protected String formatDate(Date entryDate) {
        String formatted = "";
        if (DateUtils.isToday(entryDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", this.locale);
            formatted = localize("Date_Today") + " | " + sdf.format(entryDate);
        } else if (DateUtils.isYesterday(entryDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", this.locale);
            formatted = localize("Date_Yesterday") + " | " + sdf.format(entryDate);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy | HH:mm", this.locale);
            formatted = sdf.format(entryDate);
        }
        return formatted;
    }

    protected AppConfig getConfig() {
        return this.config;
    }

    /**
     * Looks first in the bundled string catalog, in the catalog's own language. It falls back to
     * the Translator when there is no catalog, no entry or an empty text. Needs a non-null config.
     */
    protected String localizeText(String key) {
        AppConfig config = this.getConfig();
        StringCatalog catalog = config.getState().getStrings();
        String text = "";
        if (catalog != null) {
            //  First check for a bundled string definition.
            StringEntry entry = catalog.getEntry(key);
            if (entry != null) {
                text = entry.getText(catalog.getLanguage());
            }
        }
        if (StringUtils.isEmpty(text)) {
            //  Try the system.
            text = HtmlBuilder.localize(key);
        }
        return text;
    }

    public RenderMode getMode() {
        return this.mode;
    }

    /**
     * Unlike the default constructor this picks the mode, but config still stays null.
     */
    public HtmlBuilder(RenderMode mode) {
        this.initialize(mode);
    }

    public HtmlBuilder(AppConfig config, RenderMode mode) {
        this.config = config;
        this.initialize(mode);
    }

}
