package app.access;

/**
 * Writing direction of a text.
 */
public enum Direction
{
    LEFT_TO_RIGHT, RIGHT_TO_LEFT
}
