/*
 * Queues render requests by posting one Runnable per request on the root view and tracking it in
 * pending until it runs or release drops it. Each run removes its task from pending, parses the
 * JSON into TextSettings and draws into a new bitmap through one shared TextRegions. It then
 * reports either onRendered with the text height that drawText returns or onFailed. Font families
 * are cached by their fontInfo JSON, and faces are looked up by name in the font folder of the
 * assets.
 */
package app.chapter;

import app.access.ShadowStyle;
import app.access.SizeUnit;
import app.access.TextAlignment;
import app.access.TextSettings;
import app.access.VerticalAlignment;
import app.base.TextRegions;
import app.util.FontFamily;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Renders the text layer of a render request (JSON: text, reference, settings, fontInfo) into a
 * transparent bitmap of the image's size. Requests run one after another on the main thread, as
 * posts on the editor's root view, so nothing runs once that view is gone; each result or failure
 * goes to the request's callback with the request's id.
 */
public class TextRenderer {
    /**
     * Each request that runs gets exactly one of these calls; a request removed by release gets
     * none.
     */
    public interface Callback {
        void onFailed(int requestId);

        void onRendered(int requestId, Bitmap overlay, int textHeight);
    }

    private final FragmentActivity activity;
    private final ViewGroup root;
    private final String fontFolder;
    /**
     * Shared by every request; requests never overlap because they run one at a time as posts on
     * the root view.
     */
    private final TextRegions textLayout = new TextRegions();
    /**
     * Keyed by the fontInfo object's JSON text, so requests with the same font info reuse loaded
     * typefaces.
     */
    private final Map<String, FontFamily> fonts = new HashMap<>();
    /**
     * Tasks posted but not yet run, kept so release can take them back off the view's queue.
     */
    private final Set<Runnable> pending = new HashSet<>();

    /** fontFolder: the folder in the assets that holds the font files that requests name. */
    public TextRenderer(FragmentActivity activity, ViewGroup root, String fontFolder) {
        this.activity = activity;
        this.root = root;
        // A null folder means the root of the assets.
        this.fontFolder = fontFolder != null ? fontFolder : "";
    }

    public void requestRender(final int requestId, final String requestJson, final Callback callback) {
        // An anonymous class instead of a lambda, so that run can pass itself as this to remove
        // its own entry.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                pending.remove(this);
                render(requestId, requestJson, callback);
            }
        };
        // Added before posting, so release can find a task as soon as requestRender returns.
        pending.add(task);
        root.post(task);
    }

    /** Drops the requests not yet rendered; their callbacks are not called. */
    public void release() {
        for (Runnable task : pending) {
            // removeCallbacks matches the exact Runnable instance that was posted.
            root.removeCallbacks(task);
        }
        // The renderer stays usable, and later requests are queued as before.
        pending.clear();
    }

    private void render(int requestId, String requestJson, Callback callback) {
        Bitmap overlay;
        int textHeight;
        try {
            // Missing or mistyped keys, unknown enum names, non-numeric highlight keys and image
            // sizes that createBitmap rejects all throw, and each ends in onFailed.
            JSONObject request = new JSONObject(requestJson);
            TextSettings settings = readSettings(request.getJSONObject("settings"));
            // ARGB_8888 starts fully transparent, so only the drawn text covers the image.
            overlay = Bitmap.createBitmap(settings.getImageWidth(), settings.getImageHeight(), Bitmap.Config.ARGB_8888);
            // A missing "text" draws as empty; a reference is passed only when the key is present.
            textHeight = textLayout.drawText(new Canvas(overlay), settings, loadFont(request.getJSONObject("fontInfo")),
                    request.optString("text", ""), request.has("reference") ? request.getString("reference") : null);
        } catch (JSONException | RuntimeException e) {
            Log.w("TextRenderer", "Request " + requestId + " failed", e);
            callback.onFailed(requestId);
            return;
        }
        // Called outside the try block, so an exception thrown by onRendered is not turned into
        // onFailed.
        callback.onRendered(requestId, overlay, textHeight);
    }

    private TextSettings readSettings(JSONObject json) throws JSONException {
        // Every key read below is required; a missing one throws JSONException.
        TextSettings settings = new TextSettings();
        settings.setImageWidth(json.getInt("imageWidth"));
        settings.setImageHeight(json.getInt("imageHeight"));
        settings.setXPercent((float) json.getDouble("xPercent"));
        // The vertical position and the text size arrive in pixels, while the unit of the line
        // spacing comes from the request.
        settings.setY(SizeUnit.PIXELS, json.getInt("yPx"));
        settings.setVerticalAlignment(VerticalAlignment.valueOf(json.getString("verticalAlignment")));
        settings.setTextWidthPercent((float) json.getDouble("textWidthPercent"));
        settings.setTextAlignment(TextAlignment.valueOf(json.getString("textAlignment")));
        settings.setLineSpacing(SizeUnit.valueOf(json.getString("lineSpacingUnit")), json.getInt("lineSpacing"));
        settings.setMaxLines(json.getInt("maxLines"));
        settings.setTextColorCode(json.getString("textColor"));
        settings.setTextOpacity(json.getInt("textOpacity"));
        settings.setHighlightWordsColor(json.getString("highlightWordsColor"));
        settings.setHighlightWordsOpacity(json.getInt("highlightWordsOpacity"));
        JSONObject colors = json.getJSONObject("highlightedWordColors");
        // Each key of the highlight maps must parse as an int, or NumberFormatException fails the
        // request.
        for (Iterator<String> keys = colors.keys(); keys.hasNext(); ) {
            String key = keys.next();
            settings.setHighlightedWordColor(Integer.parseInt(key), colors.getString(key));
        }
        JSONObject opacities = json.getJSONObject("highlightedWordOpacities");
        for (Iterator<String> keys = opacities.keys(); keys.hasNext(); ) {
            String key = keys.next();
            settings.setHighlightedWordOpacity(Integer.parseInt(key), opacities.getInt(key));
        }
        settings.setTextSize(SizeUnit.PIXELS, (float) json.getDouble("textSizePx"));
        settings.setLetterSpacing((float) json.getDouble("letterSpacing"));
        settings.setBold(json.getBoolean("bold"));
        settings.setItalic(json.getBoolean("italic"));
        settings.setShadowEffect(ShadowStyle.valueOf(json.getString("shadowEffect")));
        settings.setShadowSize((float) json.getDouble("shadowSize"));
        settings.setReferenceDisplayed(json.getBoolean("referenceDisplayed"));
        settings.setReferenceBold(json.getBoolean("referenceBold"));
        settings.setReferenceItalic(json.getBoolean("referenceItalic"));
        settings.setReferenceTextSize(json.getInt("referenceTextSizePercent"));
        return settings;
    }

    /** An empty file name means the style is derived from the regular face. */
    private FontFamily loadFont(JSONObject fontInfo) throws JSONException {
        // Key order is part of the key, since the serialized text is compared.
        String key = fontInfo.toString();
        FontFamily family = fonts.get(key);
        if (family == null) {
            // cssFamily is optional, and null is passed on when it is missing.
            String name = fontInfo.optString("cssFamily", null);
            Typeface regular = loadFace(fontInfo.getString("regularFile"));
            // With no regular file found, Typeface.create gives a system face for the family name,
            // or the default face when the name is null.
            family = new FontFamily(name, regular != null ? regular : Typeface.create(name, Typeface.NORMAL),
                    loadFace(fontInfo.getString("boldFile")),
                    loadFace(fontInfo.getString("italicFile")),
                    loadFace(fontInfo.getString("boldItalicFile")));
            // Cached even when some faces are null, so files that are missing are not searched for
            // again.
            fonts.put(key, family);
        }
        return family;
    }

    /** The font file in the font folder whose name, with or without extension, is the one given. */
    private Typeface loadFace(String name) {
        if (name.isEmpty()) {
            return null;
        }
        AssetManager assets = activity.getAssets();
        try {
            // The folder is listed again for each face loaded; only whole families are cached.
            String[] files = assets.list(fontFolder);
            for (String file : files != null ? files : new String[0]) {
                // The first match in listing order wins; "Bold" matches "Bold.ttf" but not
                // "Bolder.ttf", because a dot must follow the name.
                if (file.equals(name) || file.startsWith(name + ".")) {
                    // An empty folder means the asset root, so no leading slash is added.
                    return Typeface.createFromAsset(assets, fontFolder.isEmpty() ? file : fontFolder + "/" + file);
                }
            }
        } catch (IOException | RuntimeException e) {
            // A face that fails to load is logged and returned as null, as a missing file is.
            Log.w("TextRenderer", "Cannot load font " + name, e);
        }
        return null;
    }
}
