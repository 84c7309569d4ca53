/*
 * Lists the shadow styles, each paired with a lowercase string. A static block fills a map from
 * each string to its constant when the enum is initialised.
 */
package app.access;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

//----------------------------------------------------------------------------------------------
public enum ShadowStyle
    {
    /**
     * The strings are the map keys, so each must differ from the others.
     */
    NONE("none"),
    SHADOW("shadow"),
    GLOW("glow");

    private String value;

//----------------------------------------------------------------------------------------------
    private ShadowStyle(String value) { this.value = value; }

//----------------------------------------------------------------------------------------------
    public String getValue() { return value; }

//----------------------------------------------------------------------------------------------
    private static final Map BY_NAME = new HashMap();

//----------------------------------------------------------------------------------------------
    static
        {
        // Fills the map after all constants exist, for example "glow" to GLOW.
        for (ShadowStyle e : EnumSet.allOf(ShadowStyle.class))
            BY_NAME.put(e.getValue(), e);
        }
    }
//----------------------------------------------------------------------------------------------
