package config;

/** An image in the assets with its size in pixels. */
public class ImageAsset {
    private final String path;
    private final int width;
    private final int height;

    public ImageAsset(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() { return path; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
