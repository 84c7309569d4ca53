/*
 * Drives TextRenderer inside a Robolectric activity with native graphics, so real bitmaps are
 * drawn and can be read back. requestRender only queues work, so results fill only once the main
 * looper is idled. The callback records each outcome in two lists in the order the renderer
 * reports them. The request helper builds a full JSON request, while a JSON holding only an empty
 * settings object must fail. Calling release drops a request that is still queued.
 */
package app.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRendererTest {
    /**
     * Shared by both callback methods: one string per outcome, in report order. overlays holds
     * only the bitmaps of successful renders, so overlays.get(0) belongs to the first rendered
     * entry.
     */
    private final List<String> results = new ArrayList<>();
    private final List<Bitmap> overlays = new ArrayList<>();

    private final TextRenderer.Callback callback = new TextRenderer.Callback() {
        @Override
        public void onFailed(int requestId) {
            results.add("failed " + requestId);
        }

        @Override
        public void onRendered(int requestId, Bitmap overlay, int textHeight) {
            // Only whether textHeight is positive is recorded, not its value, so the assertion
            // holds whatever the native font metrics give.
            results.add("rendered " + requestId + " " + (textHeight > 0));
            overlays.add(overlay);
        }
    };

    /**
     * The embedded requestId is 1, yet the results read 3 and 5, the ids passed to requestRender,
     * so the reported id comes from the argument. Only the image size varies between calls.
     */
    private static String request(int width, int height) throws Exception {
        JSONObject settings = new JSONObject()
                .put("imageWidth", width).put("imageHeight", height).put("xPercent", 10).put("yPx", 0)
                .put("yUnit", "PERCENT").put("verticalAlignment", "CENTER").put("textWidthPercent", 80)
                .put("textAlignment", "CENTER").put("lineSpacing", 0).put("lineSpacingUnit", "PERCENT")
                .put("maxLines", 0).put("textColor", "#FFFFFF").put("textOpacity", 100)
                .put("highlightWordsColor", "#FFBF00").put("highlightWordsOpacity", 100)
                .put("highlightedWordColors", new JSONObject().put("1", "#FF0000"))
                .put("highlightedWordOpacities", new JSONObject().put("1", 100))
                .put("textSizePx", 30).put("letterSpacing", 0).put("bold", true).put("italic", false)
                .put("shadowEffect", "NONE").put("shadowSize", 0.1).put("referenceDisplayed", true)
                .put("referenceBold", false).put("referenceItalic", true).put("referenceTextSizePercent", 70);
        JSONObject fontInfo = new JSONObject().put("cssFamily", "sans-serif").put("regularFile", "")
                .put("boldFile", "").put("italicFile", "").put("boldItalicFile", "").put("rtl", false);
        return new JSONObject().put("requestId", 1).put("text", "In the beginning").put("reference", "Genesis 1:1")
                .put("settings", settings).put("fontInfo", fontInfo).toString();
    }

    @Test
    public void rendersEachRequestOnTheMainThreadIntoATransparentLayerOfTheImageSize() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);
        TextRenderer renderer = new TextRenderer(activity, root, "");

        renderer.requestRender(3, request(400, 300), callback);
        renderer.requestRender(4, "{\"settings\":{}}", callback);
        // Both calls have returned without any callback, so rendering runs later on the main
        // looper and not inside requestRender.
        assertTrue("nothing before the main thread runs", results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // Outcomes arrive in request order, and the request lacking text and font info fails
        // without affecting the one queued before it.
        assertEquals(List.of("rendered 3 true", "failed 4"), results);
        Bitmap overlay = overlays.get(0);
        assertEquals(400, overlay.getWidth());
        assertEquals(300, overlay.getHeight());
        // The top-left pixel is untouched by the text, so a transparent value there shows the
        // layer is not filled with a background.
        assertEquals(Color.TRANSPARENT, overlay.getPixel(0, 0));

        // Request 5 is queued and release is called before the looper runs. The size staying at 2
        // shows that a released renderer reports neither success nor failure for pending work.
        renderer.requestRender(5, request(400, 300), callback);
        renderer.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
    }
}
