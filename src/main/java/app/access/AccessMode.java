/*
 * Lists the modes AccessConfig can switch between, each paired with a lowercase string. A static
 * map filled from every constant lets fromValue turn a stored string back into a mode. Lookup is
 * exact, so "code" gives CODE_REQUIRED, while "Code" or null gives null.
 */
package app.access;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AccessMode
{
    ANY_DEVICE("any"),
    RESTRICTED_DEVICES("restricted"),
    CODE_REQUIRED("code"),
    CALCULATOR("calc"),
    REGISTER("register");

    private final String value;
    private static final Map byValue = new HashMap<>();

    static
    {
        for(AccessMode mode : EnumSet.allOf(AccessMode.class))
        {
            byValue.put(mode.getValue(), mode);
        }
    }

    AccessMode(String value)
    {
        this.value = value;
    }

    public static AccessMode fromValue(String value) {
        return (value != null ? (AccessMode) byValue.get(value) : null);
    }

    public String getValue()
    {
        return value;
    }
}
