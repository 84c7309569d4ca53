package resources;

import config.AppConfig;
import markup.html.HtmlBuilder;
import markup.html.RenderMode;

/** Builds the HTML of the app's resource pages (documents, feeds). */
public class ResourceLoader extends HtmlBuilder {

    /**
     * All building comes from HtmlBuilder; the caller chooses the render mode.
     */
    public ResourceLoader(AppConfig config, RenderMode mode) {
        super(config, mode);
    }
}
