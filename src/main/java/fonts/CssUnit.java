package fonts;

/** The unit of a CSS size. A size without a known unit has NONE. */
public enum CssUnit {
    PIXELS("px"),
    POINTS("pt"),
    PERCENT("%"),
    RELATIVE_EM("em"),
    RELATIVE_REM("rem"),
    RELATIVE_VW("vw"),
    RELATIVE_VH("vh"),
    NONE("");

    private final String value;

    CssUnit(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Case-insensitive; an unknown unit gives NONE, and so does null, since equalsIgnoreCase(null)
     * is false.
     */
    public static CssUnit fromValue(String value) {
        for (CssUnit unit : values()) {
            if (unit.value.equalsIgnoreCase(value)) {
                return unit;
            }
        }
        return NONE;
    }
}
