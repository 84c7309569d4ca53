package video;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.access.SettingsStore;
import app.download.StringUtils;

/**
 * A video that a page shows or links to: its kind, an online URL and/or a file, a picture and a
 * title.
 */
public class VideoItem
{
    private static final Pattern youTube = Pattern.compile("(?:youtube\\.com/(?:watch\\?v=|embed/)|youtu\\.be/)([\\w-]+)");
    private static final Pattern vimeo = Pattern.compile("vimeo\\.com/(?:video/)?(\\d+)");
    private static final Pattern dailyMotion = Pattern.compile("(?:dailymotion\\.com/(?:embed/)?video/|dai\\.ly/)(\\w+)");

    /**
     * Fields start as NONE and "", so a new item's getters never return null and the has methods
     * start false.
     */
    private VideoType type = VideoType.NONE;
    private String onlineUrl = "";
    private String filename = "";
    private String imageFilename = "";
    private String title = "";

    public VideoType getType() { return type; }
    public String getOnlineUrl() { return onlineUrl; }
    public String getFilename() { return filename; }
    public String getImageFilename() { return imageFilename; }
    public String getTitle() { return title; }
    public boolean hasOnlineUrl() { return StringUtils.isNotEmpty(onlineUrl); }
    public boolean hasFilename() { return StringUtils.isNotEmpty(filename); }
    public boolean hasTitle() { return StringUtils.isNotEmpty(title); }

    /**
     * The online URL is a file that the page's player plays itself.
     */
    public boolean isDirectFile() { return type == VideoType.MP4 || type == VideoType.HLS_PLAYLIST; }

    public void setType(VideoType type) { this.type = type; }
    public void setOnlineUrl(String onlineUrl) { this.onlineUrl = onlineUrl; }
    public void setFilename(String filename) { this.filename = filename; }
    public void setImageFilename(String imageFilename) { this.imageFilename = imageFilename; }
    public void setTitle(String title) { this.title = title; }

    /**
     * The URL that shows the video in an iframe: a YouTube, Vimeo or Dailymotion page becomes its
     * embed URL (YouTube suggests only videos of the same channel when the setting
     * "video-youtube-related-same-channel" is on); any other URL is kept.
     */
    public static String getEmbedUrl(String url, boolean autoplay, SettingsStore settings)
    {
        // Autoplay goes first, so a YouTube URL with both gives ".../embed/ID?autoplay=1&rel=0".
        List<String> parameters = new ArrayList<>();
        if (autoplay)
            parameters.add("autoplay=1");
        String embedUrl;
        Matcher matcher;
        // The patterns are tried in this order and the first match wins.
        if ((matcher = youTube.matcher(url)).find())
        {
            embedUrl = "https://www.youtube.com/embed/" + matcher.group(1);
            if (settings.getBoolean("video-youtube-related-same-channel"))
                parameters.add("rel=0");
        }
        else if ((matcher = vimeo.matcher(url)).find())
            embedUrl = "https://player.vimeo.com/video/" + matcher.group(1);
        else if ((matcher = dailyMotion.matcher(url)).find())
            embedUrl = "https://www.dailymotion.com/embed/video/" + matcher.group(1);
        else
            return url;
        // A URL matching no pattern was already returned as given, without autoplay. A match with
        // no parameters gets no "?".
        return parameters.isEmpty() ? embedUrl : embedUrl + "?" + String.join("&", parameters);
    }
}
