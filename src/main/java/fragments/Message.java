/*
 * Holds what a message dialog shows: a fixed title and text, a button set that defaults to OK
 * alone, an optional click listener, and a loggable flag that stays true because nothing here
 * changes it.
 */
package fragments;

import java.util.EnumSet;

import app.access.ButtonKind;
import app.download.StringUtils;

/**
 * What a MessageDialog shows: title, text, the buttons in their enum order, and who hears the
 * clicks.
 */
public class Message {

    private final String title;
    private final String text;
    /**
     * EnumSet iterates in enum declaration order, so the buttons always appear in that order,
     * whatever order they were added in.
     */
    private EnumSet<ButtonKind> buttons = EnumSet.of(ButtonKind.OK);
    private MessageListener listener;
    private boolean loggable = true;

    public Message(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() { return title; }

    /**
     * MessageDialog hides the title view whenever this is false.
     */
    public boolean hasTitle() { return StringUtils.hasText(title); }

    public String getText() { return text; }

    public EnumSet<ButtonKind> getButtons() { return buttons; }

    /**
     * The set passed in is stored as it is, without being copied.
     */
    public void setButtons(EnumSet<ButtonKind> buttons) { this.buttons = buttons; }

    public MessageListener getListener() { return listener; }

    public void setListener(MessageListener listener) { this.listener = listener; }

    public boolean isLoggable() { return loggable; }
}
