package markup.html;

import config.AppConfig;

/** Builds the HTML of the app's content pages. */
public class ContentConfig extends HtmlBuilder {

    public ContentConfig(AppConfig config) {
        // Always renders for the app, with the same mode as ContentPrefs.
        super(config, RenderMode.APP);
    }
}
