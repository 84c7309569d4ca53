package markup.html;

import config.AppConfig;

/** Builds the HTML of the settings pages. */
public class ContentPrefs extends HtmlBuilder {

    public ContentPrefs(AppConfig config) {
        // Always renders for the app, with the same mode as ContentConfig.
        super(config, RenderMode.APP);
    }
}
