/*
 * Enumerates button kinds, each tied to a lowercase string such as "no-thanks" or "sign-out". The
 * static block indexes every constant by that string so fromValue can map it back. Matching is
 * exact, so "OK" or null returns null.
 */
package app.access;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ButtonKind
{
    OK("ok"),
    CANCEL("cancel"),
    YES("yes"),
    NO("no"),
    NO_THANKS("no-thanks"),
    CLOSE("close"),
    DELETE("delete"),
    SIGN_OUT("sign-out");

    private final String value;
    private static final Map byValue = new HashMap<>();

    static
    {
        for(ButtonKind button : EnumSet.allOf(ButtonKind.class))
        {
            byValue.put(button.getValue(), button);
        }
    }

    ButtonKind(String value)
    {
        this.value = value;
    }

    public static ButtonKind fromValue(String value) {
        return (value != null ? (ButtonKind) byValue.get(value) : null);
    }

    public String getValue()
    {
        return value;
    }
}
