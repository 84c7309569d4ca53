package config;

import app.style.DialogRegistry;

/**
 * The app's state while it runs.
 */
public class AppState
{
    private final DialogRegistry styles = new DialogRegistry();

    /**
     * The app's style set.
     */
    public DialogRegistry getStyles() { return styles; }
}
