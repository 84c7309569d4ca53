/*
 * Callback that receives the MessageDialog and which of its buttons was clicked.
 */
package fragments;

import app.access.ButtonKind;

public interface MessageListener {
    void onButtonClicked(MessageDialog dialog, ButtonKind clicked);
}
