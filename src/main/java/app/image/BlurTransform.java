package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Blurs a bitmap by a radius in pixels of the image. For speed the blur runs on a copy scaled by
 * the factor (0.33 makes it a third of the size, with the radius scaled alike); the result is
 * scaled back to the size of the image.
 */
public class BlurTransform extends BitmapTransformation {
    /**
     * Part of hashCode and of the disk cache key, so changing it leaves earlier cached results
     * unused.
     */
    private static final String ID = "app.image.BlurTransform";

    private final int radius;
    private final float factor;

    public BlurTransform(int radius, float factor) {
        this.radius = radius;
        this.factor = factor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Kept at least 1 so that a tiny factor or image never asks for a zero-sized bitmap.
        int smallWidth = Math.max(1, Math.round(width * factor));
        int smallHeight = Math.max(1, Math.round(height * factor));
        // each of the two passes below reaches half the radius
        int smallRadius = Math.max(1, Math.round(radius * factor / 2));

        Bitmap small = Bitmap.createScaledBitmap(toTransform, smallWidth, smallHeight, true);
        // The buffer has the same length because blurRows writes the transposed image, which has
        // the same number of pixels.
        int[] pixels = new int[smallWidth * smallHeight];
        int[] buffer = new int[pixels.length];
        small.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        // two box blurs in each direction come close to a gaussian blur
        for (int pass = 0; pass < 2; pass++) {
            // The first call writes the row-blurred image transposed into buffer. The second reads
            // buffer as rows of smallHeight and writes back into pixels in the original
            // orientation, so pixels holds the result after each pass.
            blurRows(pixels, buffer, smallWidth, smallHeight, smallRadius);
            blurRows(buffer, pixels, smallHeight, smallWidth, smallRadius);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
        // createScaledBitmap can return the source itself when the size does not change. Recycling
        // it then would destroy the bitmap the caller passed in.
        if (small != toTransform) {
            small.recycle();
        }

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // A null source rectangle draws the whole small bitmap stretched to the full size. The
        // filter flag smooths the enlargement. The result keeps the input size, not outWidth by
        // outHeight.
        new Canvas(result).drawBitmap(blurred, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        blurred.recycle();
        return result;
    }

    /**
     * Averages each pixel with the radius pixels on either side in its row (edges repeated) and
     * writes the rows as columns, so a second call with width and height swapped blurs the
     * columns and turns the image back.
     */
    static void blurRows(int[] source, int[] target, int width, int height, int radius) {
        // The sums are divided by the full window with integer division, so every average is
        // rounded down.
        int window = radius * 2 + 1;
        for (int row = 0; row < height; row++) {
            int start = row * width;
            int alpha = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            for (int i = -radius; i <= radius; i++) {
                // Indices outside the row are clamped, so the edge pixel counts once for each
                // missing neighbour.
                int pixel = source[start + Math.max(0, Math.min(width - 1, i))];
                // >>> keeps the alpha in 0 to 255; >> would carry the sign bit of an opaque pixel.
                alpha += pixel >>> 24;
                red += (pixel >> 16) & 0xFF;
                green += (pixel >> 8) & 0xFF;
                blue += pixel & 0xFF;
            }
            for (int column = 0; column < width; column++) {
                // Writing to column * height + row stores the row as a column of the target.
                target[column * height + row] = ((alpha / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);
                // The running sums move one step: the pixel entering the window is added and the
                // one leaving it is removed, both clamped at the edges. This makes the cost per
                // pixel independent of the radius.
                int added = source[start + Math.min(width - 1, column + radius + 1)];
                int removed = source[start + Math.max(0, column - radius)];
                alpha += (added >>> 24) - (removed >>> 24);
                red += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
                green += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
                blue += (added & 0xFF) - (removed & 0xFF);
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        // Glide relies on equals, hashCode and updateDiskCacheKey agreeing: two transforms with
        // the same radius and factor must be equal, give the same hash and write the same key.
        return other instanceof BlurTransform
                && ((BlurTransform) other).radius == radius
                && ((BlurTransform) other).factor == factor;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + Math.round(factor * 100);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key must change whenever radius or factor changes, otherwise a cached blur made with
        // other values would be reused.
        messageDigest.update((ID + radius + "/" + factor).getBytes(StandardCharsets.UTF_8));
    }
}
