package app.base;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import app.util.BitmapUtils;
import model.OnboardingPage;

import java.util.HashMap;
import java.util.Map;

/**
 * The onboarding pages' images, read from the assets once each.
 */
public class ImageStore {

    private final AssetManager assets;
    private final Map<String, Bitmap> images = new HashMap<>();

    public ImageStore(AssetManager assets) {
        this.assets = assets;
    }

    public Bitmap loadImage(OnboardingPage page) {
        String path = page.getImage();
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (!images.containsKey(path)) {
            images.put(path, BitmapUtils.loadBitmap(assets, path));
        }
        return images.get(path);
    }
}
