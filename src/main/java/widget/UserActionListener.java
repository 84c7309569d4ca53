package widget;

/**
 * Implemented by the host of the user screens. Action 1 opens "add user", 2 the users list.
 */
public interface UserActionListener {
    void onUserAction(int actionType);

    void onCredentialsEntered(String devicesUrl, String accessCode);

    void onNavigateBack();
}
