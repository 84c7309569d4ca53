package app.access;

import java.util.HashMap;
import java.util.Map;

import app.download.StringUtils;

/**
 * Named access options, held as strings.
 */
public class OptionStore
{
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) { values.put(key, value); }

    public String getString(String key, String defaultValue)
    {
        String value = values.get(key);
        return (value != null) ? value : defaultValue;
    }

    /**
     * The default when the option is absent or not a number.
     */
    public int getInt(String key, int defaultValue)
    {
        String value = values.get(key);
        // The pattern accepts only an optional minus and digits around trimmed whitespace, so
        // "1.5" or "+3" give the default.
        return (value != null && value.trim().matches("-?\\d+")) ? StringUtils.toInt(value) : defaultValue;
    }
}
