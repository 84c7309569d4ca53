package text;

import config.AppConfig;
import markup.html.HtmlBuilder;
import markup.html.RenderMode;

/** Builds the HTML of the app's text for the renderer. */
public class TextStore extends HtmlBuilder {

    public TextStore(AppConfig config, RenderMode mode) {
        // All building is HtmlBuilder's; the caller picks the render mode.
        super(config, mode);
    }
}
