package markup.html;

/** What an HtmlBuilder writes for: the app, a part of a page, an EPUB or a web page. */
public enum RenderMode {
    APP,
    PARTIAL_HTML,
    EPUB,
    HTML
}
