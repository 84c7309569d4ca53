package css;

/** How CSS declarations are written out. */
public enum CssFormat {
    /**
     * The only format; CssDeclarations.format writes one line either way.
     */
    SINGLE_LINE
}
