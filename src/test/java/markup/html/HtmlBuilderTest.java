/*
 * Plain JUnit tests of the HTML building in ContentConfig, using the config parsed from the app's
 * asset AppConfig.xml. setUp makes a new config and builder for every test, so a setMode or state
 * change in one test does not carry over to another. Each test checks the exact strings written
 * for markdown links, font faces, theme colors, video blocks, scaled CSS sizes, dates, localized
 * text and the document start. Tests that switch RenderMode show how HTML, EPUB and partial output
 * differ from the output the builder gives before any mode is set.
 */
package markup.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

import app.access.ResourceList;
import app.style.CssRule;
import config.AppConfig;
import fonts.FontFace;
import fonts.FontFaceList;
import parser.ConfigParser;
import util.Translator;

/** The app's HTML building, with the app's own config file. */
public class HtmlBuilderTest {
    private AppConfig config;
    private ContentConfig builder;

    @Before
    public void setUp() throws Exception {
        config = new AppConfig();
        ConfigParser parser = new ConfigParser();
        parser.setConfig(config);
        // The path is relative to the working directory, so the tests must run from the module's
        // root folder.
        try (InputStream input = new FileInputStream("src/main/assets/AppConfig.xml")) {
            parser.parse(input);
        }
        parser.finish();
        builder = new ContentConfig(config);
        // This prefix appears in every image and font URL the tests expect.
        builder.setBaseUrl("file:///android_asset/");
    }

    @Test
    public void markdownLinks() {
        String text = "[a](song.mp3) ![b](pic.png) [c](https://x.org) [d](mailto:m@x.org) [e](tel:123) [f](page-2) [g]()";
        // With the prefix "p-", a sound file becomes an "A-" link, an image in a wrapping div has
        // its classes prefixed and its path under images/, web, mailto and tel targets each get
        // their own class, a plain target gets "link", and an empty target leaves only the text
        // "g".
        assertEquals("<a href=\"A-song.mp3\" class=\"audio-link\">a</a>"
                + " <div class=\"p-image-block\"><img class=\"p-image\" src=\"file:///android_asset/images/pic.png\"/></div>"
                + " <a href=\"https://x.org\" class=\"web-link\">c</a>"
                + " <a href=\"mailto:m@x.org\" class=\"email-link\">d</a>"
                + " <a href=\"tel:123\" class=\"tel-link\">e</a>"
                + " <a href=\"page-2\" class=\"link\">f</a> g", builder.replaceMarkdownLinks(text, "p-"));

        // Outside the app an audio link plays a numbered audio element.
        builder.setMode(RenderMode.HTML);
        // In HTML mode the folder "sounds/" is replaced by "audio/", and the element id is
        // numbered with three digits, starting at 001.
        assertEquals("<audio id=\"audio001\" src=\"audio/song.mp3\" preload=\"auto\"></audio>"
                + "<a href=\"#\" onClick=\"document.getElementById('audio001').play();\" class=\"audio-link\">a</a>",
                builder.replaceMarkdownLinks("[a](sounds/song.mp3)", ""));

        // An EPUB chapter is XHTML, so an ampersand in a link is written as an entity.
        builder.setMode(RenderMode.EPUB);
        // "&b=2" becomes "&amp;b=2" only in EPUB mode.
        assertEquals("<a href=\"https://x.org/?a=1&amp;b=2\" class=\"web-link\">h</a>",
                builder.replaceMarkdownLinks("[h](https://x.org/?a=1&b=2)", ""));
    }

    @Test
    public void fontFaces() {
        FontFaceList faces = new FontFaceList();
        FontFace face = new FontFace("Book Serif", "BookSerif.ttf");
        face.setAlternateFilename("BookSerif.woff");
        face.setFormat("truetype");
        face.setCssText("font-weight: bold; font-language: fr; font-features: smcp;");
        faces.add(face);
        faces.add(new FontFace("Plain", "Plain.ttf"));
        StringBuilder sb = new StringBuilder();
        // With true, the face that has an alternate file uses that file. A name with a space is
        // quoted and a single-word name is not, only font-weight is kept from the CSS text, the
        // format is written only where it is set, and the list ends with a blank line.
        builder.appendFontFaces(faces, "fonts", sb, true);
        String n = System.lineSeparator();
        assertEquals("@font-face {" + n + "    font-family: 'Book Serif';" + n
                + "    src: url('file:///android_asset/fonts/BookSerif.woff')  format('truetype');" + n
                + "    font-weight: bold;" + n + "}" + n
                + "@font-face {" + n + "    font-family: Plain;" + n
                + "    src: url('file:///android_asset/fonts/Plain.ttf');" + n + "}" + n + n, sb.toString());
    }

    @Test
    public void themeColorsAsCssVariables() {
        // The test expects the second theme in the parsed config to be Sepia, which must then be
        // missing from the CSS.
        config.getState().getColorThemes().get(1).setEnabled(false);
        StringBuilder sb = new StringBuilder();
        builder.appendThemeColors(config.getState(), sb);
        String css = sb.toString();
        // Themes are written last first; a disabled theme is left out.
        assertTrue(css.startsWith("body[data-color-theme=\"Dark\"] {" + System.lineSeparator() + "--PrimaryColor: #181818;"));
        assertTrue(css.contains("body[data-color-theme=\"Normal\"] {" + System.lineSeparator() + "--PrimaryColor: #3F51B5;"));
        assertFalse(css.contains("Sepia"));
    }

    @Test
    public void videoBlocksAndIframes() {
        // An empty subclass is enough to collect the resources that appendVideo registers.
        ResourceList resources = new ResourceList() { };
        StringBuilder sb = new StringBuilder();
        builder.appendVideo(sb, resources, "https://www.youtube.com/watch?v=Intro000001");
        // The video id is listed in the config with the title Introduction and a background image;
        // the first block gets the element id VIDEO0, its link is VIDEO-0, and it adds one
        // resource entry.
        assertTrue(sb.toString().contains("<div class=\"video-container video-youtube video-16-9\" id=\"VIDEO0\""
                + " style=\"background-image:url('file:///android_asset/images/background-1.png');\">"));
        assertTrue(sb.toString().contains("<a href=\"VIDEO-0\"><img src=\"file:///android_asset/video_play_01.png\"/></a>"));
        assertTrue(sb.toString().contains("<span class=\"video-title\">Introduction</span>"));
        assertEquals(1, resources.getEntries().size());

        // Outside the app the block plays the video's embed URL.
        builder.setMode(RenderMode.HTML);
        sb.setLength(0);
        builder.appendVideo(sb, resources, "https://www.youtube.com/watch?v=Intro000001");
        // The count goes on across calls on the same builder, so the second video is VIDEO1 even
        // after the mode change and the buffer reset; the watch id becomes an embed URL.
        assertTrue(sb.toString().contains("playOnlineVideo('VIDEO1', 'https://www.youtube.com/embed/Intro000001?autoplay=1&rel=0')"));

        // A video the config does not list becomes an iframe.
        sb.setLength(0);
        builder.appendVideo(sb, resources, "https://vimeo.com/123");
        // A Vimeo page URL becomes its player URL inside a 420-wide iframe.
        assertTrue(sb.toString().contains("<iframe width=\"420\" src=\"https://player.vimeo.com/video/123\" "));
    }

    @Test
    public void scaledCssSizes() {
        CssRule rule = new CssRule("div.text", "Text", "font-size: 12px; color: red;", "text", false);
        // 12px at 150 percent gives 18px, and the color is left as it is.
        builder.scaleFontSize(rule, 150);
        assertEquals("font-size: 18px; color: red;", rule.getText());
        // 1.5em times 1.5 gives 2.25em; a size without a unit, such as "12", is returned
        // unchanged.
        assertEquals("2.25em", builder.scaleCssSize("1.5em", 150));
        assertEquals("12", builder.scaleCssSize("12", 150));
        // Scaling by 100 leaves 18px as it is.
        builder.scaleFontSize(rule, 100);
        assertEquals("18px", rule.getPropertyValue("font-size"));
    }

    @Test
    public void datesAndLocalizedText() {
        Date now = new Date();
        // The expected time uses HH:mm in the default locale, the same as the builder.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now);
        assertEquals("Today | " + time, builder.formatDate(now));
        Date yesterday = new Date(now.getTime() - 24 * 3600 * 1000L);
        assertEquals("Yesterday | " + time, builder.formatDate(yesterday));
        // The epoch is neither today nor yesterday, so the full day, month and year come before
        // the time.
        Date old = new Date(0);
        assertEquals(new SimpleDateFormat("dd MMM yyyy | HH:mm", Locale.getDefault()).format(old), builder.formatDate(old));

        config.getState().getLanguageSettings().setLanguage("fr");
        // French has its own text; German has none, so the English text is used; an unknown key
        // returns the key itself.
        assertEquals("Suivant", builder.localizeText("Onboarding_Button_Next"));
        config.getState().getLanguageSettings().setLanguage("de");
        assertEquals("Next", builder.localizeText("Onboarding_Button_Next"));
        assertEquals("Yesterday", builder.localizeText("Date_Yesterday"));
        assertEquals("No_Such_Key", builder.localizeText("No_Such_Key"));
        // Translator.INSTANCE is shared by every test, so its strings are set from this config and
        // cleared at the end. Setting the language to "fr" on the config state then changes what
        // translate returns, and "%s %d" with 2 gives "Passer 2".
        Translator.INSTANCE.setStrings(config.getState().getStrings());
        config.getState().getLanguageSettings().setLanguage("fr");
        assertEquals("Passer 2", Translator.INSTANCE.format("%s %d", Translator.INSTANCE.translate("Onboarding_Button_Skip"), 2));
        Translator.INSTANCE.setStrings(null);
    }

    @Test
    public void documentStartPerMode() {
        String n = System.lineSeparator();
        builder.writeDocumentStart();
        // Each check compares only the latest call, so the output from an earlier call does not
        // remain in getOutput.
        assertEquals("<html>" + n, builder.getOutput());
        builder.setMode(RenderMode.EPUB);
        builder.writeDocumentStart();
        assertTrue(builder.getOutput().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + n + "<html xmlns="));
        builder.setMode(RenderMode.HTML);
        builder.writeDocumentStart();
        assertEquals("<!DOCTYPE html>" + n + "<html>" + n, builder.getOutput());
        builder.setMode(RenderMode.PARTIAL_HTML);
        builder.writeDocumentStart();
        // Partial HTML writes no document start at all.
        assertEquals("", builder.getOutput());
    }
}
