/*
 * Two sync modes, manual and service, each with a lowercase string. fromValue looks that string up
 * in a static map filled from both constants and returns null for null or unknown input.
 */
package app.access;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SyncMode
{
    MANUAL("manual"),
    SERVICE("service");

    private String value;
    private static final Map byValue = new HashMap<>();

    static
    {
        for(SyncMode syncMode : EnumSet.allOf(SyncMode.class))
        {
            byValue.put(syncMode.getValue(), syncMode);
        }
    }

    SyncMode(String value)
    {
        this.value = value;
    }

    public static SyncMode fromValue(String value) {
        return (value != null ? (SyncMode)byValue.get(value) : null);
    }

    public String getValue()
    {
        return value;
    }
}
