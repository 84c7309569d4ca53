package app.core;

/**
 * The kind of app. RAB apps take the "R" rows of the settings tables, every other type the "S"
 * rows.
 */
public enum AppType
{
    /**
     * Any type added here takes the "S" rows.
     */
    STANDARD, RAB
}
