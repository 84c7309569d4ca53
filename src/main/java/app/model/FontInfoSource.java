package app.model;

/**
 * What a page gives for one of its sections to tell the fonts its text is shown in.
 */
public interface FontInfoSource {
}
