package service;

import config.AppConfig;
import markup.html.HtmlBuilder;
import markup.html.RenderMode;

/** Builds the HTML of the app's service pages (messages, access screens). */
public class ServiceConfig extends HtmlBuilder {

    public ServiceConfig(AppConfig config) {
        // Service pages always render in APP mode; only this class fixes the mode.
        super(config, RenderMode.APP);
    }
}
