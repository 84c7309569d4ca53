/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package widget;

public interface ConfirmHandler {
    void onConfirm();
}
