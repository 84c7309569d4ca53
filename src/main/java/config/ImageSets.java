package config;

import java.util.HashMap;
import java.util.Map;

import app.access.BackgroundList;

/** The config's named image sets, such as "background" and "watermark". */
public class ImageSets {
    private final Map<String, BackgroundList> sets = new HashMap<>();

    /** Empty when the config names no such set. */
    public BackgroundList getImages(String setName) {
        // A missing set gives a fresh list on each call that is never stored, so items added to it
        // are lost.
        return sets.getOrDefault(setName, new BackgroundList());
    }

    /**
     * Replaces any set of the same name with an empty one.
     */
    public BackgroundList addSet(String setName) {
        BackgroundList list = new BackgroundList();
        sets.put(setName, list);
        return list;
    }
}
