package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurTransformTest {
    @Test
    public void blurKeepsTheSizeAndSoftensAnEdgeByTheRadius() {
        Bitmap source = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        for (int x = 45; x < 90; x++) {
            for (int y = 0; y < 60; y++) {
                source.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap blurred = new BlurTransform(12, 0.33F).transform(new BitmapPoolAdapter(), source, 90, 60);
        assertEquals(90, blurred.getWidth());
        assertEquals(60, blurred.getHeight());
        assertTrue(Color.red(blurred.getPixel(2, 30)) < 20);
        assertTrue(Color.red(blurred.getPixel(87, 30)) > 235);
        int edge = Color.red(blurred.getPixel(45, 30));
        assertTrue("edge " + edge, edge > 60 && edge < 195);
        // further from the edge than the radius nothing changes
        assertTrue(Color.red(blurred.getPixel(30, 30)) < 20);

        assertEquals(new BlurTransform(12, 0.33F), new BlurTransform(12, 0.33F));
        assertNotEquals(new BlurTransform(12, 0.33F), new BlurTransform(20, 0.33F));
    }
}
