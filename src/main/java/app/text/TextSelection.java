package app.text;

import app.model.ReferenceInfo;

/**
 * The text of a reference that an action, such as a video export, works on.
 */
public class TextSelection {
    private final ReferenceInfo reference;

    public TextSelection(ReferenceInfo reference) {
        this.reference = reference;
    }

    public ReferenceInfo getReference() {
        return reference;
    }
}
