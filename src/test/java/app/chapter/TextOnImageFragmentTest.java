/*
 * Robolectric tests that drive TextOnImageFragment the way a user would: the editor is opened from
 * MainActivity's drawer, a generated photo is picked, and the tests work its tabs, tool buttons,
 * sliders, colour pickers, the image and the options menu. Outcomes are read from the editor's
 * private fields through reflection (settings, renderPending, requestCounter) and from the pixels
 * of the preview. ink() measures the preview as the box of pixels that are neither the blue photo
 * nor its red corner. Every synthetic touch moves a shared clock 60 ms on, and separate gestures
 * add another second, so taps and drags are timed the way a gesture detector expects.
 */
package app.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.access.ShadowStyle;
import app.access.TextAlignment;
import app.access.TextSettings;
import app.base.AppViewModel;
import app.base.MainActivity;
import app.base.R;
import app.base.ViewIds;
import app.widget.SliderView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import config.ImageSets;
import fonts.FontFace;
import fonts.FontFaceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextOnImageFragmentTest {
    // Tabs (one font, so no font tab) and the tools on them, in the order the editor makes them.
    private static final int STYLE = 1, LAYOUT = 2, COLOUR = 3, HIGHLIGHT = 4, SHADOW = 5, ADJUST = 6, BLUR = 7, REFERENCE = 8;
    /**
     * Indexes into every ImageButton found depth-first in the pager, so they follow the order in
     * which the tools are added across all pages.
     */
    private static final int BOLD = 0, ITALIC = 1, LEFT = 2, CENTRE = 3, RIGHT = 4, UPPER = 5, CAPITALISED = 6,
            NO_SHADOW = 7, DROP_SHADOW = 8, GLOW = 9, REFERENCE_BOLD = 10, REFERENCE_ITALIC = 11;
    /**
     * Indexes into every SliderView, counted the same way as the buttons.
     */
    private static final int SIZE = 0, LETTER_SPACING = 1, LINE_SPACING = 2, WIDTH = 3, OPACITY = 4, HIGHLIGHT_OPACITY = 5,
            SHADOW_SIZE = 6, BRIGHTNESS = 7, CONTRAST = 8, SATURATION = 9, BLUR_SIZE = 10, REFERENCE_SIZE = 11;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private TextOnImageFragment editor;
    /**
     * A growing offset in milliseconds added to the uptime of each synthetic event, so every event
     * is later than the one before it.
     */
    private long clock;

    private static void settle() {
        // Idling several times lets work posted by earlier posted work, such as renders set off by
        // a layout, run to the end.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void open() {
        open(false);
    }

    /** Opens the editor from the drawer, with the overlay renderer when overlays is true. */
    private void open(boolean overlays) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The flag has to be in the definition settings before the editor is created, because the
        // editor reads it when it opens.
        activity.getAppConfig().getState().getDefinition().getSettings().putBoolean("text-on-image-html", overlays);
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // Selects the drawer item as a tap would; the editor then replaces the content container.
        navigation.getMenu().performIdentifierAction(R.id.menu_text_on_image, 0);
        settle();
        editor = (TextOnImageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Opens the editor and picks a 300x200 blue photo with a red square at its top left. */
    private void openOnPhoto() throws Exception {
        open();
        // Hands the file path to the activity as a picked image, which makes the editor render on
        // it.
        activity.onImageSelected(photo().getPath());
        settle();
    }

    private File photo() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact BLUE and RED values survive for the equality checks.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private TextSettings settings() throws Exception {
        // Reflection returns the editor's live settings object, so assertions see each change the
        // moment a tool applies it.
        return (TextSettings) field("settings").get(editor);
    }

    private Field field(String name) throws Exception {
        Field field = TextOnImageFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private ImageView image() {
        return activity.findViewById(ViewIds.image);
    }

    private Bitmap preview() {
        // The copy keeps a captured preview fixed when later renders replace the drawable, so two
        // captures can be compared with sameAs.
        return ((BitmapDrawable) image().getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    private void tab(int position) {
        TabLayout tabs = activity.findViewById(ViewIds.tabs);
        tabs.getTabAt(position).select();
    }

    private <T extends View> List<T> tools(Class<T> type) {
        List<T> found = new ArrayList<>();
        // The pager holds every tool page, so tools on tabs that are not selected are found too.
        collect(activity.findViewById(ViewIds.pager), type, found);
        return found;
    }

    /**
     * Descent stops at a matching view, so views of the type nested inside a match are not
     * collected.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private void click(int button) {
        tools(ImageButton.class).get(button).performClick();
    }

    private void slide(int slider, int progress) {
        SliderView view = tools(SliderView.class).get(slider);
        // Maps a progress of 0 to 100 onto the padded track; for a 200 px slider with 10 px
        // padding on each side, 50 gives 10 + 180 * 0.5 = 100.
        float x = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) * progress / 100.0F;
        // A press and release at the same point sets the value without a drag.
        touch(view, MotionEvent.ACTION_DOWN, x, 1);
        touch(view, MotionEvent.ACTION_UP, x, 1);
    }

    private void touch(View view, int action, float... points) {
        clock += 60;
        // The points come as x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on.
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis() + clock;
        // Down time and event time are the same, so each event counts as freshly started; the
        // precisions are 1 and the other fields 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** 0, 1: the text colour's square and hue strip; 2, 3: the highlight colour's. */
    private ImageView picker(int index) {
        List<ImageView> pickers = new ArrayList<>();
        for (ImageView view : tools(ImageView.class)) {
            // The square and the hue strip of both colour tools are the only ImageViews scaled
            // with FIT_XY, and they come in traversal order.
            if (view.getScaleType() == ImageView.ScaleType.FIT_XY) {
                pickers.add(view);
            }
        }
        return pickers.get(index);
    }

    /** Taps the image at a pixel of the picture. */
    private void tapImage(float x, float y) {
        float[] point = {x, y};
        // The image matrix turns picture pixels into view coordinates, so the tap lands on the
        // given picture pixel whatever the scaling is.
        image().getImageMatrix().mapPoints(point);
        touch(image(), MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(image(), MotionEvent.ACTION_UP, point[0], point[1]);
    }

    /** The box of the text (what is not the photo) as left, top, right, bottom, and its pixel count. */
    private static int[] ink(Bitmap bitmap) {
        // The box starts inverted (minimums at MAX_VALUE, maximums at -1) so the first hit sets
        // it; if nothing is found it stays that way with a count of 0.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1, 0};
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Pixels in the 40 by 40 red square are skipped, so only the drawn text and its
                // effects count.
                if (bitmap.getPixel(x, y) != Color.BLUE && (x >= 40 || y >= 40)) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                    box[4]++;
                }
            }
        }
        return box;
    }

    private static int count(Bitmap bitmap, int color) {
        int found = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only exact colour matches count, so blended or anti-aliased pixels are left out.
                found += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return found;
    }

    @Test
    public void editorOpensFromTheDrawerOnABackgroundOfTheConfigWithTheTextFitted() {
        open();
        Bitmap bitmap = preview();
        // The default background from the config is 16 px wide.
        assertEquals(16, bitmap.getWidth());
        int light = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Pixels with a red channel above 200 show that light text has been drawn on the
                // background.
                light += Color.red(bitmap.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        assertTrue(light > 0);
    }

    @Test
    public void editorOpensOnBlackWhenTheConfigHasNoBackgroundSet() throws Exception {
        AppViewModel model = AppViewModel.from(RuntimeEnvironment.getApplication());
        model.initializeConfig();
        // Emptying the private map of image sets before the editor opens leaves the config with no
        // background, so the editor falls back to a 1080 px black image.
        Field sets = ImageSets.class.getDeclaredField("sets");
        sets.setAccessible(true);
        ((Map<?, ?>) sets.get(model.getConfig().getImageSets())).clear();
        open();
        assertEquals(1080, preview().getWidth());
        assertEquals(Color.BLACK, preview().getPixel(0, 0));
    }

    @Test
    public void styleLayoutColourAndOpacityToolsChangeTheDrawnText() throws Exception {
        openOnPhoto();
        TextSettings settings = settings();
        int[] plain = ink(preview());

        tab(STYLE);
        click(BOLD);
        click(ITALIC);
        assertTrue(settings.isBold() && settings.isItalic());
        // Bold and italic together draw more pixels than the plain text.
        assertTrue(ink(preview())[4] > plain[4]);
        float fitted = settings.getTextSize();
        // The top of the size slider goes beyond the size the editor fitted on opening.
        slide(SIZE, 100);
        assertTrue(settings.getTextSize() > fitted);
        int[] larger = ink(preview());
        assertTrue(larger[3] - larger[1] > plain[3] - plain[1]);
        slide(LETTER_SPACING, 50);
        // The middle of the letter-spacing slider gives 0.1.
        assertEquals(0.1F, settings.getLetterSpacing(), 0.001F);
        // The smallest size keeps each line short enough for the alignment checks below.
        slide(SIZE, 0);

        tab(LAYOUT);
        click(LEFT);
        assertEquals(TextAlignment.LEFT, settings.getTextAlignment());
        // Left-aligned text starts near 30 px and right-aligned text ends near 270 px, which are
        // 10 and 90 percent of the 300 px photo.
        assertEquals(30, ink(preview())[0], 4);
        click(RIGHT);
        assertEquals(270, ink(preview())[2], 4);
        int[] single = ink(preview());
        slide(LINE_SPACING, 100);
        assertEquals(100, settings.getLineSpacing());
        // The largest line spacing makes the block taller than single spacing.
        assertTrue(ink(preview())[3] - ink(preview())[1] > single[3] - single[1]);
        click(CENTRE);
        slide(WIDTH, 0);
        // The width slider starts at 20 percent, and centred text keeps the middle of its box at
        // 50 percent.
        assertEquals(20.0F, settings.getTextWidthPercent(), 0.01F);
        assertEquals(50.0F, settings.getXPercent() + settings.getTextWidthPercent() / 2, 0.01F);

        tab(COLOUR);
        ImageView picker = picker(0);
        // Touching the top-right corner of the square gives #FF0000.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, 0);
        assertEquals("#FF0000", settings.getTextColorCode());
        assertTrue(count(preview(), Color.RED) > 20);
        ImageView hue = picker(1);
        // The middle of the hue strip gives #00FFFF.
        touch(hue, MotionEvent.ACTION_DOWN, hue.getWidth() / 2.0F, 5);
        assertEquals("#00FFFF", settings.getTextColorCode());
        assertTrue(count(preview(), Color.CYAN) > 20);
        slide(OPACITY, 0);
        // The opacity slider's lowest position gives 50, not 0.
        assertEquals(50, settings.getTextOpacity());
        // half-opaque cyan over the blue photo: green at most half
        int green = 0;
        Bitmap faded = preview();
        for (int x = 40; x < 300; x++) {
            for (int y = 40; y < 200; y++) {
                green = Math.max(green, Color.green(faded.getPixel(x, y)));
            }
        }
        // Cyan at 50 percent over blue gives a green of about 255 * 0.5 = 128, hence 8 of slack.
        assertEquals(128, green, 8);
    }

    @Test
    public void aTappedWordAloneTakesTheHighlightColourOpacityAndCase() throws Exception {
        openOnPhoto();
        TextSettings settings = settings();
        String text = editor.getArguments().getString("text");
        tab(HIGHLIGHT);
        // the first word: the leftmost text at the top line
        Bitmap before = preview();
        int[] box = ink(before);
        // Scans the top 6 rows of the ink box for the leftmost drawn pixel, which belongs to the
        // first word of the first line.
        int left = box[2];
        for (int x = box[0]; x <= box[2]; x++) {
            for (int y = box[1]; y < box[1] + 6; y++) {
                left = before.getPixel(x, y) != Color.BLUE ? Math.min(left, x) : left;
            }
        }
        // The tap lands 1 px right of and 5 px below that pixel, inside the first word.
        tapImage(left + 1, box[1] + 5);
        // The tapped word, index 0, takes #FFBF00 as its default highlight colour.
        assertEquals("{0=#FFBF00}", settings.getHighlightedWordColors().toString());
        assertTrue(count(preview(), 0xFFFFBF00) > 5);

        // Index 3 is the hue strip of the highlight colour.
        ImageView hue = picker(3);
        touch(hue, MotionEvent.ACTION_DOWN, hue.getWidth() / 2.0F, 5);
        assertEquals("{0=#00FFFF}", settings.getHighlightedWordColors().toString());
        Bitmap highlighted = preview();
        assertTrue(count(highlighted, Color.CYAN) > 5);
        // Only the tapped word turns cyan; the rest of the text stays white and covers more than
        // five times as many pixels.
        assertTrue(count(highlighted, Color.WHITE) > 5 * count(highlighted, Color.CYAN));
        slide(HIGHLIGHT_OPACITY, 0);
        assertEquals("{0=50}", settings.getHighlightedWordOpacities().toString());
        // At the lowest highlight opacity of 50, blending leaves no pixel exactly cyan.
        assertEquals(0, count(preview(), Color.CYAN));

        click(UPPER);
        // Upper case changes the first word into "IN", the first two characters of the text, and
        // capitalised brings the text back as it was.
        assertEquals("IN" + text.substring(2), editor.getArguments().getString("text"));
        click(CAPITALISED);
        assertEquals(text, editor.getArguments().getString("text"));
    }

    @Test
    public void shadowGlowImageAdjustmentsAndBlurShowInThePicture() throws Exception {
        openOnPhoto();
        TextSettings settings = settings();
        tab(SHADOW);
        click(NO_SHADOW);
        assertEquals(ShadowStyle.NONE, settings.getShadowEffect());
        // With no shadow there is no dark pixel outside the red square.
        assertEquals(0, dark(preview())[4]);
        click(GLOW);
        int[] glow = dark(preview());
        slide(SHADOW_SIZE, 100);
        // The top of the shadow-size slider gives 0.2, and a bigger glow darkens more pixels.
        assertEquals(0.2F, settings.getShadowSize(), 0.001F);
        assertTrue(dark(preview())[4] > glow[4]);
        click(DROP_SHADOW);
        int[] shadow = dark(preview());
        // The drop shadow's dark box starts further right and lower than the glow's, because the
        // shadow is offset down and to the right.
        assertTrue(shadow[0] > glow[0] && shadow[1] > glow[1]);

        tab(ADJUST);
        slide(BRIGHTNESS, 100);
        assertEquals(100, settings.getImageBrightness());
        // The bottom-right pixel shows the adjustment: the largest brightness lifts blue
        // 0xFF0000FF to 0xFF8080FF.
        assertEquals(0xFF8080FF, preview().getPixel(299, 199));
        slide(BRIGHTNESS, 50);
        slide(CONTRAST, 0);
        // The lowest contrast gives -80 and turns the same pixel into 0xFF666699.
        assertEquals(-80, settings.getImageContrast());
        assertEquals(0xFF666699, preview().getPixel(299, 199));
        slide(CONTRAST, 50);
        slide(SATURATION, 0);
        int grey = preview().getPixel(299, 199);
        // The lowest saturation makes the three channels equal.
        assertTrue(Color.red(grey) == Color.blue(grey) && Color.green(grey) == Color.blue(grey));
        slide(SATURATION, 50);
        // Putting each slider back at its middle leaves the photo's blue exactly as it was.
        assertEquals(Color.BLUE, preview().getPixel(299, 199));

        tab(BLUR);
        // Pixel (40, 10) is just right of the red square; a blur mixes red into it.
        assertEquals(Color.BLUE, preview().getPixel(40, 10));
        slide(BLUR_SIZE, 100);
        Bitmap blurred = awaitRender();
        int edge = blurred.getPixel(40, 10);
        // The pixel's value in hex is the failure message.
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 60 && Color.blue(edge) > 60);
        // a blur set while another is being made is made next
        slide(BLUR_SIZE, 0);
        // These quick changes end at 100, and the result must match the earlier blur at 100.
        slide(BLUR_SIZE, 20);
        slide(BLUR_SIZE, 100);
        assertTrue(awaitRender().sameAs(blurred));
    }

    /** A family with bold and italic faces but no bold-italic one: bold italic is derived from the regular face. */
    @Test
    public void boldItalicWithoutItsOwnFaceTakesTheRegularFace() {
        FontFaceList fonts = new FontFaceList();
        for (String file : new String[] {"normal normal", "bold normal", "normal italic"}) {
            FontFace face = new FontFace("Serif", file);
            face.setWeight(file.split(" ")[0]);
            face.setStyle(file.split(" ")[1]);
            fonts.add(face);
        }
        // With no bold-italic face, bold italic resolves to the regular face instead of the bold
        // face.
        assertEquals("normal normal", fonts.findFont("Serif", "bold", "italic").getFilename());
        assertEquals("bold normal", fonts.findFont("Serif", "bold", "normal").getFilename());
    }

    /** Waits for Glide's blur and the render that follows it. */
    private Bitmap awaitRender() throws Exception {
        // Polls up to 300 times at 10 ms, about 3 seconds. The main looper is idled between sleeps
        // so the render that follows the blur can run.
        for (int i = 0; i < 300 && field("renderPending").getBoolean(editor); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return preview();
    }

    /** The box and count of the shadow's or glow's dark pixels. */
    private static int[] dark(Bitmap bitmap) {
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Pixels with a blue channel under 200 are marked black and all others blue, so
                // ink() gives the box and count of the dark pixels.
                marked.setPixel(x, y, Color.blue(bitmap.getPixel(x, y)) < 200 ? Color.BLACK : Color.BLUE);
            }
        }
        return ink(marked);
    }

    @Test
    public void referenceHasItsOwnBoldItalicAndSize() throws Exception {
        openOnPhoto();
        TextSettings settings = settings();
        tab(REFERENCE);
        int[] plain = ink(preview());
        click(REFERENCE_BOLD);
        // The reference's bold setting is separate from the text's.
        assertTrue(settings.isReferenceBold() && !settings.isBold());
        Bitmap boldPicture = preview();
        int[] bold = ink(boldPicture);
        assertTrue(bold[4] > plain[4]);
        click(REFERENCE_ITALIC);
        assertTrue(settings.isReferenceItalic() && !settings.isItalic());
        // Italic changes the picture, even though the pixel count may hardly move.
        assertFalse(preview().sameAs(boldPicture));
        slide(REFERENCE_SIZE, 100);
        // The top of the reference-size slider gives 100, and the taller reference makes the ink
        // box taller.
        assertEquals(100, settings.getReferenceTextSize());
        int[] larger = ink(preview());
        assertTrue(larger[3] - larger[1] > bold[3] - bold[1]);
    }

    @Test
    public void dragMovesPinchSizesAndDoubleTapEditsTheText() throws Exception {
        openOnPhoto();
        TextSettings settings = settings();
        int[] start = ink(preview());
        // a pinch, once begun at 261 px apart, to 174 px narrows the centred text about its middle
        touch(image(), MotionEvent.ACTION_DOWN, 10, 97);
        touch(image(), MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 97, 310, 97);
        touch(image(), MotionEvent.ACTION_MOVE, 29.5F, 97, 290.5F, 97);
        // The span goes from 261 to 174 px, a ratio of 2/3, so a width of 80 percent becomes 80 *
        // 2/3, about 53.3 percent.
        touch(image(), MotionEvent.ACTION_MOVE, 73, 97, 247, 97);
        touch(image(), MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 73, 97, 247, 97);
        touch(image(), MotionEvent.ACTION_UP, 73, 97);
        assertEquals(80 * 2 / 3.0F, settings.getTextWidthPercent(), 0.1F);
        assertEquals(50, settings.getXPercent() + settings.getTextWidthPercent() / 2, 0.01F);
        int[] narrow = ink(preview());
        assertTrue(narrow[2] - narrow[0] < start[2] - start[0]);

        // a drag by 32 px on screen moves the text by 30 px of the picture
        drag(160, 100, 192, 132);
        int[] moved = ink(preview());
        assertEquals(narrow[0] + 30, moved[0], 2);
        assertEquals(narrow[1] + 30, moved[1], 2);

        // the double tap opens the host's editor with the text and reference when the book allows it
        clock += 1000;
        tapImage(150, 100);
        tapImage(150, 100);
        // Without the book's feature, no dialog opens.
        assertNull(ShadowAlertDialog.getLatestDialog());
        activity.getAppConfig().getState().getDefinition().findBook("JHN").getFeatures()
                .setFeature("bc-allow-text-on-image-edit-text", "true");
        clock += 1000;
        tapImage(150, 100);
        tapImage(150, 100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        assertEquals(editor.getArguments().getString("text"), fields.get(0).getText().toString());
        // The second field is filled with the reference, which defaults to "John 1".
        assertEquals("John 1", fields.get(1).getText().toString());
        fields.get(0).setText("Love one another");
        fields.get(1).setText("John 13:34");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Love one another", editor.getArguments().getString("text"));
        assertEquals("John 13:34", editor.getArguments().getString("ref-text"));
        // The shorter text draws fewer pixels than before.
        assertTrue(ink(preview())[4] < moved[4]);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        // The jump in time keeps this press from being read as part of an earlier tap.
        clock += 1000;
        touch(image(), MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(image(), MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(image(), MotionEvent.ACTION_MOVE, toX, toY);
        touch(image(), MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void menuSavesAndSharesTheImageAfterTheGrantAndTheVideoThroughTheExportDialog() throws Exception {
        openOnPhoto();
        ShadowActivity host = shadowOf(activity);
        // the titles are the config's texts, else the built-in ones
        activity.getAppConfig().getState().getStrings().addEntry("Share_Image").setValue("default", "Partager l'image");
        activity.invalidateOptionsMenu();
        settle();
        // The item titles come from the config's strings when an entry exists, otherwise from the
        // built-in texts.
        assertEquals("Partager l'image", host.getOptionsMenu().findItem(200).getTitle().toString());
        assertEquals("Save image", host.getOptionsMenu().findItem(202).getTitle().toString());
        menu(202);
        // Saving and sharing first ask for a permission (codes 204 and 205), and nothing is
        // written before the answer comes back.
        assertEquals(204, host.getLastRequestedPermission().requestCode);
        menu(200);
        String[] permissions = host.getLastRequestedPermission().requestedPermissions;
        assertEquals(205, host.getLastRequestedPermission().requestCode);
        assertEquals(0, shadowOf(activity.getContentResolver()).getInsertStatements().size());

        // The grant goes on the application first; the result for 204 then saves the image into
        // the media store under Pictures with a name built from the reference.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(204, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        ContentValues saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/org.example.reader", saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("John-1-[0-9-]+\\.jpg"));
        assertEquals("Image saved: " + saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME), message());

        activity.onRequestPermissionsResult(205, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The started activity is a chooser; the share intent is carried in its EXTRA_INTENT.
        Intent send = host.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals("John 1", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));

        menu(203);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        File[] videos = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, videos.length);
        assertTrue(new String(Files.readAllBytes(videos[0].toPath()), StandardCharsets.ISO_8859_1).startsWith("STAND-IN VIDEO 10s\n\u00ff\u00d8"));
        assertEquals("Video saved: " + videos[0].getName(), message());

        menu(201);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        send = host.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://app.base.fileprovider/cache/export/John-1-"));
    }

    /** Picks an item of the options menu. */
    private void menu(int id) {
        // Runs the menu item through the options menu recorded by the shadow, as a selection
        // would.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
    }

    private String message() {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Message");
        return ((TextView) dialog.requireView().findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void backgroundsComeFromThePhotoPickerTheListAndTheLegacyPickerAndSurviveReCreation() throws Exception {
        open();
        File photo = photo();
        ShadowActivity host = shadowOf(activity);
        tab(0);
        // The first row of the gallery opens the system photo picker, and the second row is a
        // background from the config.
        RecyclerView gallery = tools(RecyclerView.class).get(0);
        gallery.getChildAt(0).performClick();
        Intent pick = host.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        // The picked file arrives as the result of the picker intent.
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        assertEquals(300, preview().getWidth());

        gallery.getChildAt(1).performClick();
        assertEquals(16, preview().getWidth());
        assertEquals("images/background-1.png", settings().getImageFilename());

        // A result with request code 2000 sends a picked file through the same path, without any
        // intent having been started.
        host.callOnActivityResult(2000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Bitmap picked = preview();
        assertEquals(300, picked.getWidth());

        // the settings saved in the arguments (here by the double tap) come back with the editor
        tab(STYLE);
        click(BOLD);
        slide(SIZE, 100);
        float largest = settings().getTextSize();
        activity.getAppConfig().getState().getDefinition().findBook("JHN").getFeatures()
                .setFeature("bc-allow-text-on-image-edit-text", "true");
        tapImage(150, 100);
        tapImage(150, 100);
        Bitmap edited = preview();
        TextSettings before = settings();
        // Recreating replaces both the activity and the fragment, so both are looked up again.
        controller.recreate();
        settle();
        activity = controller.get();
        editor = (TextOnImageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        TextSettings after = settings();
        // A new settings object comes back that still has bold and the picked photo's path.
        assertTrue(after != before && after.isBold());
        assertEquals(photo.getPath(), after.getImageFilename());
        assertTrue(preview().sameAs(edited));
        // the size slider still reaches the size fitted before
        slide(SIZE, 50);
        slide(SIZE, 100);
        // Moving the slider down and back up to its top gives exactly the size from before the
        // recreation.
        assertEquals(largest, settings().getTextSize(), 0.001F);
    }

    @Test
    public void overlayRequestsAreDeDuplicatedThrottledWhileDraggingAndLateOnesDropped() throws Exception {
        open(true);
        activity.onImageSelected(photo().getPath());
        // Captured before settling: the text drawn at once, before the renderer's overlay comes
        // back.
        Bitmap direct = preview();
        settle();
        // requestCounter counts the overlay requests the editor has sent.
        int sent = requests();
        Bitmap overlaid = preview();
        // the renderer's overlay replaces the text drawn at once
        assertFalse(direct.sameAs(overlaid));

        // the same settings again: no new request
        tab(LAYOUT);
        // Centre is already set, and a single tap changes nothing, so the settings match the last
        // request and nothing is sent.
        click(CENTRE);
        tapImage(150, 100);
        settle();
        assertEquals(sent, requests());

        // a result that comes after a newer request is dropped; the newest is shown
        tab(STYLE);
        click(BOLD);
        click(ITALIC);
        // Each style change sends its own request. The older result arrives after the newer
        // request and is dropped, so settling sends nothing more and the picture changes.
        assertEquals(sent + 2, requests());
        settle();
        assertEquals(sent + 2, requests());
        assertFalse(preview().sameAs(overlaid));

        // while dragging: one request in flight, the newest position queued and sent 40 ms after the last
        clock += 1000;
        touch(image(), MotionEvent.ACTION_DOWN, 160, 100);
        touch(image(), MotionEvent.ACTION_MOVE, 180, 110);
        // The first move sends a request at once, and the moves after it wait while that request
        // is in flight.
        assertEquals(sent + 3, requests());
        touch(image(), MotionEvent.ACTION_MOVE, 190, 120);
        touch(image(), MotionEvent.ACTION_MOVE, 200, 130);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent + 3, requests());
        // 40 ms after the last move, only the newest queued position is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(sent + 4, requests());
        // the end of the drag sends the final position at once
        touch(image(), MotionEvent.ACTION_MOVE, 210, 140);
        // Releasing sends the final position without the 40 ms wait, and settling sends nothing
        // after it.
        touch(image(), MotionEvent.ACTION_UP, 210, 140);
        assertEquals(sent + 5, requests());
        settle();
        assertEquals(sent + 5, requests());
    }

    @Test
    public void dragStopsAtTheThreePercentMarginsAndWidthKeepsLeftOrRightEdgeWithinTheImage() throws Exception {
        openOnPhoto();
        TextSettings settings = settings();
        drag(160, 100, -400, -400);
        // Dragging far off the top left stops at 3 percent on both axes; the top ink at 6 px is 3
        // percent of the 200 px height.
        assertEquals(3.0F, settings.getXPercent(), 0.01F);
        assertEquals(3.0F, settings.getYPercent(), 0.01F);
        assertEquals(6, ink(preview())[1]);
        drag(160, 100, 800, 800);
        // At the far bottom right, X stops at 100 - 3 - 80 = 17 for an 80 percent box, and the
        // text ends no lower than 194 px, 3 percent above the bottom.
        assertEquals(17.0F, settings.getXPercent(), 0.01F);
        int bottom = ink(preview())[3];
        assertTrue(bottom <= 194 && bottom > 185);

        tab(LAYOUT);
        click(LEFT);
        slide(WIDTH, 100);
        // Left-aligned text keeps its left edge at 17, so the widest box reaches the image edge:
        // 100 - 17 = 83.
        assertEquals(83.0F, settings.getTextWidthPercent(), 0.01F);
        slide(WIDTH, 0);
        // Narrowing left-aligned text keeps X at 17, which leaves a 20 percent box ending at 37.
        assertEquals(17.0F, settings.getXPercent(), 0.01F);
        click(RIGHT);
        slide(WIDTH, 20);
        // The slider runs from 20 at 0 to 100 at 100, 0.8 per step, so 20 gives 36. Right-aligned
        // text keeps its right edge at 37.
        assertEquals(36.0F, settings.getTextWidthPercent(), 0.01F);
        assertEquals(37.0F, settings.getXPercent() + settings.getTextWidthPercent(), 0.01F);
    }

    private int requests() throws Exception {
        // Reads the editor's private request counter through reflection.
        return field("requestCounter").getInt(editor);
    }
}
