package video;

/** The kind of a configured video; its value names the CSS class "video-" + value. */
public enum VideoType {
    MP4("mp4"),
    YOUTUBE("youtube"),
    VIMEO("vimeo"),
    DAILY_MOTION("dailymotion"),
    HLS_PLAYLIST("hls"),
    GOSPEL_FILM("gospel-film"),
    JESUS("jesus"),
    OTHER("other"),
    NONE("none");

    private final String value;

    VideoType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches the value string, not the constant name, case-sensitively. Null or unknown input
     * gives null, which callers must handle.
     */
    public static VideoType fromValue(String value) {
        for (VideoType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
