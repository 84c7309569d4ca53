package app.access;

/**
 * How an item lines up within its placement.
 */
public enum Alignment
{
    START, CENTER, END
}
