/*
 * Offers two choices for where the users database lives, each with a string value.
 * AccessConfig.getDatabaseLocation converts the stored setting with fromValue, which returns null
 * for null or unmatched text, and then falls back to APP_SPECIFIC.
 */
package app.access;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DatabaseLocation
{
    APP_SPECIFIC("app-specific"),
    TOP_LEVEL("top-level");

    private final String value;
    private static final Map byValue = new HashMap<>();

    static
    {
        for(DatabaseLocation location : EnumSet.allOf(DatabaseLocation.class))
        {
            byValue.put(location.getValue(), location);
        }
    }

    DatabaseLocation(String value)
    {
        this.value = value;
    }

    public static DatabaseLocation fromValue(String value) {
        return (value != null ? (DatabaseLocation) byValue.get(value) : null);
    }

    public String getValue()
    {
        return value;
    }
}
