package app.base;

/**
 * Told when the trial period has run out.
 */
public interface ExpiryHandler {
    void handleExpiry();
}
