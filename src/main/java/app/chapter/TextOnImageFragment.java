/*
 * Lets the user place a passage and its reference over a background image, style them through a
 * row of tabs with sliders, buttons and colour pickers, and save or share the result as an image
 * or, through ExportDialog, as a video. Most controls write into one TextSettings object and then
 * call render(). render() loads the background, blurs it through Glide and applies brightness,
 * contrast and saturation. drawRender then adds the watermark and either draws the text directly
 * or pastes an overlay bitmap made by TextRenderer. Overlay requests are keyed by a string of
 * every setting, so identical states are not sent twice, and while a finger is down they are
 * throttled and queued. Text and settings are stored in the fragment arguments, so a recreated
 * fragment restores them instead of refitting the text size.
 */
package app.chapter;

import app.access.BackgroundItem;
import app.access.BackgroundList;
import app.access.ImageLocation;
import app.access.SettingsStore;
import app.access.ShadowStyle;
import app.access.SizeUnit;
import app.access.TextAlignment;
import app.access.TextSettings;
import app.access.VerticalAlignment;

import app.base.DrawableIds;
import app.base.PermissionHelper;
import app.base.PlatformCheck;
import app.base.TextRegions;

import app.download.FileUtils;
import app.download.Permission;
import app.download.PointPair;
import app.download.StringUtils;

import app.settings.FontConfig;
import app.settings.WatermarkPosition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import app.widget.ShareIntentBuilder;
import app.widget.SliderView;
import app.widget.FontListAdapter;

import app.model.Book;
import app.model.FontInfoSource;
import app.model.Page;
import app.model.ReferenceInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.sil.app.android.common.components.CustomViewPager;

import app.text.TextSelection;

import app.util.BitmapUtils;
import app.util.FontFamily;
import app.util.MediaFiles;

import app.base.LayoutIds;
import app.base.ViewIds;

import app.tabs.BackgroundAdapter;
import app.tabs.TabItem;
import app.tabs.TabPagerAdapter;

import app.image.BlurTransform;

import app.host.EditorHost;

import fonts.FontFace;

public class TextOnImageFragment extends BaseFragment {
    /**
     * Implemented by the hosting activity, which onAttach casts to this type. onImageSelected
     * receives the storage path of a photo-picker result, and onEditText is called on double tap
     * when the book enables text editing.
     */
    public interface OnSelectedTextListener {
        void onImageSelected(String filename);
        void onEditText(Book project, Page page, String text, String referenceText);
    }

    /**
     * Set in onAttach from the host activity; it stays null when the fragment is attached to a
     * context that is not an Activity.
     */
    private OnSelectedTextListener listener = null;
    /**
     * Down position of the current gesture, used by trackTouchMove to decide whether the finger
     * left the touch slop; touchMoved turns true once it did, and that blocks word selection for
     * the gesture.
     */
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    private boolean touchMoved = false;
    /**
     * True during a pinch; onScroll and isHighlightTap ignore events while it is set, so a
     * two-finger gesture neither moves the text nor selects a word.
     */
    private boolean scaling = false;
    /**
     * True from the first touch until a finger lifts or the gesture is cancelled;
     * requestRenderDebounced throttles overlay requests while it is set, and trackDragState
     * renders once more when it clears.
     */
    private boolean dragging = false;
    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Book project;
    private Page page;
    private ReferenceInfo referenceInfo;
    private String text;
    private String originalText;
    private String referenceText;
    private ImageView previewView;
    private View rootView;
    private TextSettings settings;
    private ImageButton alignLeftButton;
    private ImageButton alignCenterButton;
    private ImageButton alignRightButton;
    private ImageButton boldButton;
    private ImageButton italicButton;
    private ImageButton noShadowButton;
    private ImageButton shadowButton;
    private ImageButton glowButton;
    private ImageButton referenceBoldButton;
    private ImageButton referenceItalicButton;
    private ImageButton uppercaseButton;
    private ImageButton capitalizeButton;
    private SliderView sizeSlider;
    private SliderView referenceSizeSlider;
    private SliderView lineSpacingSlider;
    private SliderView letterSpacingSlider;
    private SliderView textWidthSlider;
    private SliderView textOpacitySlider;
    private SliderView highlightOpacitySlider;
    private SliderView brightnessSlider;
    private SliderView contrastSlider;
    private SliderView saturationSlider;
    private SliderView blurSlider;
    private SliderView shadowSizeSlider;
    /**
     * Bitmap chain for the preview: baseBitmap is the decoded background, blurredBitmap is Glide's
     * blurred copy, adjustedBitmap holds brightness, contrast and saturation changes, and
     * renderBitmap is the frame that is shown, saved and shared. resetRenderState clears the chain
     * when the image changes.
     */
    private Bitmap baseBitmap;
    private Bitmap blurredBitmap;
    private Bitmap adjustedBitmap;
    private Bitmap renderBitmap;
    private BackgroundAdapter backgroundAdapter;
    private FontListAdapter fontAdapter;
    /**
     * True until the first frame is drawn for settings that were not restored; that frame fits the
     * text size to the image.
     */
    private boolean initialRender = true;
    /**
     * Set by render() and cleared by drawRender(); while it is set, further render() calls return
     * at once.
     */
    private boolean renderPending = false;
    private TextRenderer renderer;
    private FontFamily fontFamily;
    private Bitmap watermarkBitmap;
    /**
     * Copy of the settings used for the last drawn frame; null forces the blur and the image
     * adjustments to be rebuilt on the next render.
     */
    private TextSettings cachedSettings;
    /**
     * Height in bitmap pixels of the drawn text block, taken from direct drawing or reported with
     * the overlay; onScroll uses it to keep the block inside the image.
     */
    private int textBlockHeight;
    /**
     * Upper end of the text size slider; it stays 13 until the first auto-fit or a value restored
     * from saved instance state replaces it.
     */
    private float autoFontSize = 13.0F;

    /**
     * Hue and saturation chosen in the text colour pickers, kept apart from the colour itself
     * because greys and black lose their hue, and black loses its saturation, when converted back
     * from RGB to HSV.
     */
    private int textHue = 0;
    private float textSaturation = 0.0F;
    private ImageView textHueView;
    private ImageView textPickerView;
    private Bitmap hueStripBitmap;
    private Bitmap textHueBitmap;
    private Bitmap textGradientBitmap;
    private Bitmap textPickerBitmap;

    /**
     * Highlight picker state, starting at hue 45 with full saturation; it follows the same rules
     * as the text colour fields.
     */
    private int highlightHue = 45;
    private float highlightSaturation = 1.0F;
    private ImageView highlightHueView;
    private ImageView highlightPickerView;
    private Bitmap highlightHueBitmap;
    private Bitmap highlightGradientBitmap;
    private Bitmap highlightPickerBitmap;

    /**
     * Index of the highlight tab, recorded while the tabs are built; it is -1 before that.
     */
    private int highlightTabPosition = -1;
    /**
     * Word chosen by tapping on the highlight tab, counted the same way as in findWordBounds; -1
     * means none, which disables case changes and per-word colours.
     */
    private int selectedWordIndex = -1;
    private int selectedTabPosition = 0;

    /**
     * Text height reported together with cachedOverlay; it is reset to 0 whenever the overlay is
     * dropped.
     */
    private int overlayTextHeight = 0;
    /**
     * Last request id handed out. Ids start at 1, so 0 can mean that no request is pending.
     */
    private int requestCounter = 0;
    /**
     * Id of the only overlay request whose result is accepted; it is 0 when none is in flight.
     */
    private int pendingRequestId = 0;
    /**
     * Keys from buildSettingsKey. lastRenderedKey belongs to cachedOverlay, pendingRenderKey to
     * the request in flight, and queuedRenderKey to the latest state waiting to be sent.
     */
    private String lastRenderedKey = null;
    private String pendingRenderKey = null;
    private String queuedRenderKey = null;
    /**
     * Uptime in milliseconds of the last request sent, used for the 40 ms spacing during drags.
     * delayedRenderTask is the single posted task that sends a queued key later.
     */
    private long lastRequestTime = 0L;
    private Runnable delayedRenderTask = null;

    /**
     * Last overlay bitmap from TextRenderer, sized like renderBitmap; it is pasted over the image
     * instead of drawing the text directly.
     */
    private Bitmap cachedOverlay;
    private ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher;

    /**
     * Registers the system photo picker only when the platform offers it, so photoPickerLauncher
     * stays null otherwise. pickImage checks the same condition before launching and otherwise
     * falls back to pickImageLegacy. A chosen URI is turned into a file path by the storage helper
     * and handed to the activity's onImageSelected.
     */
    private void registerPhotoPicker() {
        if (canUsePhotoPicker()) {
            photoPickerLauncher =
                    registerForActivityResult(
                            new ActivityResultContracts.PickVisualMedia(),
                            uri -> {
                                // The PickVisualMedia contract delivers null when the user closes
                                // the picker without choosing anything, so that case only logs.
                                if (uri != null) {
                                    String filename = getStorageHelper().getFilePath(uri);
                                    Log.d("AB-PhotoPicker", "Selected URI: " + uri);
                                    Log.d("AB-PhotoPicker", "Selected Filename: " + filename);
                                    listener.onImageSelected(filename);
                                } else {
                                    Log.d("AB-PhotoPicker", "No media selected");
                                }
                            });
        }
    }

    private boolean canUsePhotoPicker() {
        return ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(getContext());
    }

    /**
     * Looks up a named colour for the app's current colour theme and parses it, falling back to
     * defaultColor when the value cannot be read. Tab, slider, icon and accent colours all come
     * through here.
     */
    private int getThemeColor(String key, int defaultColor) {
        String value = getAppDefinition().getInterfaceSettings().getColors().getColor(key, getAppDefinition().getInterfaceSettings().getColorTheme());
        return BitmapUtils.parseColor(value, defaultColor);
    }

    /**
     * Handles one-finger gestures on the preview: a double tap opens the text editor and a scroll
     * drags the text block. onDown returns true because a GestureDetector only goes on to report
     * scrolls and double taps when the down event is consumed.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            openTextEditor();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scaling || renderBitmap == null) {
                return true;
            }

            TextSettings s = getSettings();

            // Factor from view to bitmap pixels. For a 1080 px bitmap shown 360 px wide it is 3,
            // so a 10 px finger move shifts the text 30 px; distanceX is the previous position
            // minus the current one, hence the subtraction.
            float scale = (float) renderBitmap.getWidth() / previewView.getWidth();

            int newLeftPx = percentToPixelsX(s.getXPercent()) - (int) (distanceX * scale);
            // Keeps the left edge at least 3% in from the image edge; on a 1080 px bitmap that is
            // 32 px.
            newLeftPx = Math.max(newLeftPx, percentToPixelsX(3.0F));

            float newLeftPct = pixelToPercentX(newLeftPx);
            float margin = 3f;
            // Keeps the right edge 3% from the image edge: with a text width of 80% the left edge
            // can go no further than 17%.
            newLeftPct = Math.min(newLeftPct, 100f - s.getTextWidthPercent() - margin);

            s.setXPercent(newLeftPct);

            // A vertically centred block has no stored top, so the drag starts from the centred
            // top, (height - textBlockHeight) / 2; a 1080 px image with a 400 px block gives 340
            // px.
            int textTopPx = (s.getVerticalAlignment() == VerticalAlignment.CENTER ? (renderBitmap.getHeight() - textBlockHeight) / 2 : percentToPixelsY(s.getYPercent())) - (int) (distanceY * scale);
            textTopPx = Math.max(textTopPx, percentToPixelsY(3.0F));
            // The upper bound keeps the block's bottom 3% above the image bottom, and Math.max(0,
            // ...) stops that bound from going negative. Because min is applied last, a block
            // taller than the room is pinned to that bound rather than to the top margin.
            textTopPx = Math.min(textTopPx, Math.max(0, renderBitmap.getHeight() - textBlockHeight - percentToPixelsY(3.0F)));

            s.setY(SizeUnit.PERCENT, pixelToPercentY(textTopPx));
            // Clearing the centre alignment stops the next scroll from recomputing the top from
            // the centred position, so later scrolls continue from the Y just stored.
            s.setVerticalAlignment(VerticalAlignment.NONE);
            render();

            return true;
        }
    }

    /**
     * Pinch gestures resize the text width; the scaling flag set here blocks onScroll and
     * word-selection taps until the pinch ends.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float textWidth = getSettings().getTextWidthPercent();
            // Scale factors are relative to the previous event, so multiplying them in turn
            // follows the pinch: a width of 50% times 1.1 gives 55%. setTextWidth clamps the
            // result, and the slider is refreshed to show it.
            textWidth *= detector.getScaleFactor();

            setTextWidth(textWidth);
            refreshTextWidthSlider();
            render();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaling = false;
        }
    }

    /**
     * Converts bitmap pixels to a percentage of renderBitmap's width, so 540 px on a 1080 px
     * bitmap is 50.0. Like the other three converters it needs renderBitmap to exist, and onScroll
     * checks that first.
     */
    public float pixelToPercentX(int px) {
        return (float) (px * 100.0 / renderBitmap.getWidth());
    }

    public float pixelToPercentY(int px) {
        return (float) (px * 100.0 / renderBitmap.getHeight());
    }

    /**
     * Truncates toward zero: 3% of 1080 px is 32.4 and becomes 32.
     */
    private int percentToPixelsX(float percent) {
        return (int) (percent * renderBitmap.getWidth() / 100.0f);
    }

    public int percentToPixelsY(float percent) {
        return (int) (percent * renderBitmap.getHeight() / 100.0f);
    }

    @Override
    public int getContentHeightPercent() {
        return 75;
    }

    /**
     * Height for the preview image: the screen height minus the toolbar height and 220 dp.
     * Example: on a 1080 px wide, 2200 px tall screen with a 150 px toolbar and 220 dp equal to
     * 660 px, the result 1390 is at least the width, so WRAP_CONTENT is returned.
     */
    private int getContentHeight() {
        int screenWidth = getScreenWidth();
        int height = getScreenHeight() - getHostActivity().getToolbarHeight() - dpToPx(220);
        // WRAP_CONTENT is used when the space left is at least the screen width, so that
        // a square image is not stretched beyond its natural height.
        if (height >= screenWidth) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return height;
    }

    /**
     * Replaces the preview's layout params so its height follows getContentHeight and its width
     * fills the parent.
     */
    private void updateLayoutHeight() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getContentHeight());
        previewView.setLayoutParams(layoutParams);
    }

    /**
     * Packs the passage into the argument bundle. 'text' is the editable copy and 'original-text'
     * keeps the unedited passage that case changes compare against. The reference string is stored
     * only when referenceInfo is given; onCreateView builds a ReferenceInfo from it either way,
     * and hasReference reports whether it is present.
     */
    public static TextOnImageFragment newInstance(ReferenceInfo referenceInfo, String paragraphText, String referenceText) {
        TextOnImageFragment fragment = new TextOnImageFragment();

        Bundle bundle = new Bundle();
        bundle.putString("text", paragraphText);
        bundle.putString("original-text", paragraphText);
        bundle.putString("ref-text", referenceText);
        if (referenceInfo != null) {
            bundle.putString("reference", referenceInfo.getReferenceString());
        }
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Same as newInstance, but also writes a complete set of settings into the arguments. Because
     * saveSettings sets 'settings-supplied', restoreSettings then returns true, and the first
     * render keeps the given text size instead of fitting it to the image.
     */
    public static TextOnImageFragment newInstanceWithSettings(ReferenceInfo referenceInfo, String paragraphText, String referenceText, TextSettings s) {
        TextOnImageFragment f = TextOnImageFragment.newInstance(referenceInfo, paragraphText, referenceText);
        Bundle args = f.getArguments();
        if (args != null && s != null) {
            saveSettings(args, s);
        }
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            try {
                listener = (OnSelectedTextListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a + " must implement OnSelectedTextListener");
            }
        }
    }

    public void saveImage() {
        saveOrShareImage(1);
    }

    public void saveVideo() {
        showExportOptions(1);
    }

    public boolean hasReference() {
        // True only when the arguments carry a non-empty reference string; a fragment without
        // arguments has none.
        Bundle bundle = getArguments();
        if (bundle != null) {
            return StringUtils.isNotEmpty(bundle.getString("reference"));
        }
        return false;
    }

    /**
     * Replaces the text after it was edited elsewhere. originalText is reset too, so later case
     * changes compare against the new wording, and the whole state is written back to the
     * arguments so a recreated fragment shows the edit.
     */
    public void updateText(String newText, String newRefText) {
        text = newText;
        originalText = newText;
        referenceText = newRefText;

        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString("text", text);
            bundle.putString("original-text", originalText);
            bundle.putString("ref-text", referenceText);
            saveSettings(bundle, getSettings());
        }

        render();
    }

    public void shareImage() {
        saveOrShareImage(2);
    }

    public void shareVideo() {
        showExportOptions(2);
    }

    /**
     * An empty filename keeps the current image setting but still discards all bitmaps, so the
     * background is decoded again. The overlay is kept because the text has not changed;
     * drawRender pastes it again only when its size still matches the new frame.
     */
    public void setBackgroundImage(String filename) {
        if (StringUtils.isNotEmpty(filename)) {
            getSettings().setImage(ImageLocation.STORAGE, filename);
        }
        resetRenderState(true);
        render();
    }

    /**
     * Maps menu action ids to the four export paths: 200 and 201 share an image or a video, 202
     * and 203 save them, and other ids are ignored. Images are written directly by
     * saveOrShareImage and videos go through ExportDialog; in both, 1 means save and 2 means
     * share.
     */
    public void handleMenuAction(int actionId) {
        switch (actionId) {
            case 200:
                shareImage();
                return;
            case 201:
                shareVideo();
                return;
            case 202:
                saveImage();
                return;
            case 203:
                saveVideo();
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.textOnImage, container, false);

        // save actual view for later use
        rootView = view;

        Bundle bundle = getArguments();
        if (bundle != null) {
            text = bundle.getString("text");
            originalText = bundle.getString("original-text", text);
            referenceText = bundle.getString("ref-text");
            String referenceString = bundle.getString("reference");
            // The book and page are found from the reference; both stay null when the book is not
            // found, which disables text editing and makes loadDefaultFont use the app's default
            // font.
            referenceInfo = new ReferenceInfo(referenceString);
            project = getAppDefinition().findBook(referenceInfo.getBookId());
            if (project != null) {
                page = project.getPage(referenceInfo.getPageId());
            }
        }

        loadDefaultSettings();
        boolean restored = restoreSettings(bundle);
        // Forces drawRender to rebuild the image adjustments on the first render, since nothing
        // has been drawn with these settings yet.
        cachedSettings = null;
        // the size slider's maximum comes back with the layout it was fitted for
        if (savedInstanceState != null) {
            autoFontSize = savedInstanceState.getFloat("auto-font-size", autoFontSize);
        }

        loadDefaultFont();
        registerPhotoPicker();
        setupActionBar();

        previewView = view.findViewById(ViewIds.image);
        previewView.setAdjustViewBounds(true);
        // Every touch goes through the two tracking methods first, so isHighlightTap can see
        // whether this gesture moved, and then reaches both detectors. Returning true claims the
        // whole gesture stream. The detectors are assigned just below, before the view is returned
        // and can receive touches.
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                trackTouchMove(event);
                trackDragState(event);
                gestureDetector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
                if (isHighlightTap(event)) {
                    selectWord(event);
                }
                return true;
            }
        });
        gestureDetector = new GestureDetectorCompat(
                previewView.getContext(),
                new GestureListener()
        );
        scaleDetector = new ScaleGestureDetector(
                previewView.getContext(),
                new ScaleListener()
        );

        createTabs();
        syncAllControls();

        initRenderer();
        initialRender = !restored;

        updateLayoutHeight();
        render();

        return view;
    }

    /**
     * autoFontSize is not part of the arguments, so it is saved here. A fragment with restored
     * settings does not refit the text, and without this value its size slider would fall back to
     * 13 as its maximum.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("auto-font-size", autoFontSize);
    }

    @Override
    public void onDestroyView() {
        // Cancels any posted render task and releases the renderer and overlay before the view
        // goes away.
        releaseResources();
        super.onDestroyView();
    }

    /**
     * The padding is captured once, outside the listener, so each inset dispatch adds the
     * navigation bar height to the original bottom padding instead of stacking onto the previous
     * result. requestApplyInsets makes the listener run even for views added after insets were
     * first dispatched.
     */
    private void applyWindowInsets(View view) {
        final int paddingLeft = view.getPaddingLeft();
        final int paddingTop = view.getPaddingTop();
        final int paddingRight = view.getPaddingRight();
        final int paddingBottom = view.getPaddingBottom();

        // add padding below navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(
                view,
                (v, insets) -> {
                    Insets nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                    v.setPadding(
                            paddingLeft,
                            paddingTop,
                            paddingRight,
                            paddingBottom + nav.bottom
                    );

                    return insets;
                }
        );
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Copies the current settings into every control that exists. The null checks in the helpers
     * matter because the font and reference tabs are created only under conditions, and the picker
     * refreshes return early until their views have a size.
     */
    private void syncAllControls() {
        TextSettings settings = getSettings();

        refreshToolButtons();
        syncSliders(settings);

        refreshHueSlider();
        refreshTextPicker();
        refreshHighlightHue();
        refreshHighlightPicker();

        if (fontAdapter != null) {
            fontAdapter.setSelectedFont(settings.getFontFamily());
        }
    }

    /**
     * Each range here must match the one applySliderValue uses for the same slider, or touching a
     * slider would make the value jump: both map progress 0..100 onto, for example, -20..100 for
     * line spacing.
     */
    private void syncSliders(TextSettings settings) {
        if (sizeSlider != null) {
            setSliderValue(sizeSlider, settings.getTextSize(), getMinFontSizePercent(), getMaxFontSize());
        }
        if (letterSpacingSlider != null) {
            setSliderValue(letterSpacingSlider, settings.getLetterSpacing(), 0.0F, 0.2F);
        }
        if (lineSpacingSlider != null) {
            setSliderValue(lineSpacingSlider, settings.getLineSpacing(), -20.0F, 100.0F);
        }
        refreshTextWidthSlider();
        if (textOpacitySlider != null) {
            setSliderValue(textOpacitySlider, settings.getTextOpacity(), 50.0F, 100.0F);
        }
        if (highlightOpacitySlider != null) {
            setSliderValue(highlightOpacitySlider, settings.getHighlightWordsOpacity(), 50.0F, 100.0F);
        }
        if (brightnessSlider != null) {
            setSliderValue(brightnessSlider, settings.getImageBrightness(), -100.0F, 100.0F);
        }
        if (contrastSlider != null) {
            setSliderValue(contrastSlider, settings.getImageContrast(), -80.0F, 80.0F);
        }
        if (saturationSlider != null) {
            setSliderValue(saturationSlider, settings.getImageSaturation(), -100.0F, 100.0F);
        }
        if (blurSlider != null) {
            setSliderValue(blurSlider, settings.getImageBlur(), 0.0F, 10.0F);
        }
        if (shadowSizeSlider != null) {
            setSliderValue(shadowSizeSlider, settings.getShadowSize(), 0.0F, 0.2F);
        }
        if (referenceSizeSlider != null) {
            setSliderValue(referenceSizeSlider, settings.getReferenceTextSize(), 40.0F, 100.0F);
        }
    }

    /**
     * Looks at the word with the same index in the unedited text, with both strings split by
     * findWordBounds, so it finds the matching word as long as editing has not changed the number
     * of words. A missing word or an empty original gives false.
     */
    private boolean isWordCapitalized(int wordIndex) {
        if (StringUtils.isNotEmpty(originalText)) {
            int[] originalWordBounds = findWordBounds(originalText, wordIndex);
            if (originalWordBounds != null) {
                String originalWord = originalText.substring(originalWordBounds[0], originalWordBounds[1]);
                if (StringUtils.isNotEmpty(originalWord)) {
                    if (Character.isUpperCase(originalWord.charAt(0))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Used by the lowercase button: the word is lowered, then its first letter is raised again if
     * the unedited word began with a capital. Example: a current word 'LORD' whose original was
     * 'Lord' becomes 'Lord'; with the original 'lord' it becomes 'lord'.
     */
    private String applyCapitalization(String word, int wordIndex) {
        String lower = word.toLowerCase(Locale.getDefault());

        if (StringUtils.isNotEmpty(lower) && isWordCapitalized(wordIndex)) {
            return word.substring(0, 1).toUpperCase(Locale.getDefault()) + lower.substring(1);
        }

        return lower;
    }

    /**
     * Rewrites the selected word in text and leaves originalText untouched, so the word's
     * first-letter case can be restored later. Nothing happens without a selection or when the
     * case already matches. The cached overlay and its key are dropped because they show the old
     * spelling, so the next frame draws the text directly and, when overlays are on, requests a
     * fresh one.
     */
    private void changeCase(boolean upperCase) {
        if (selectedWordIndex < 0 || StringUtils.isEmpty(text)) {
            return;
        }

        int[] wordBounds = findWordBounds(text, selectedWordIndex);
        if (wordBounds == null) {
            return;
        }

        String original = text.substring(wordBounds[0], wordBounds[1]);
        String altered;

        if (upperCase) {
            altered = original.toUpperCase(Locale.getDefault());
        }
        else {
            altered = applyCapitalization(original, selectedWordIndex);
        }

        if (original.equals(altered)) {
            return;
        }

        text = text.substring(0, wordBounds[0]) + altered + text.substring(wordBounds[1]);
        // The edited text is saved to the arguments so it survives recreation of the fragment.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putString("text", text);
            saveSettings(bundle, getSettings());
        }

        refreshToolButtons();
        recycleOverlay();
        overlayTextHeight = 0;
        lastRenderedKey = null;
        render();
    }

    // words are separated by spaces, zero-width spaces and line breaks
    private int[] findWordBounds(String value, int wordIndex) {
        int wordStart = -1;
        int wordCount = 0;
        for (int i = 0; i < value.length(); i++) {
            if (isWordSeparator(value.charAt(i))) {
                if (wordStart >= 0) {
                    if (wordCount == wordIndex) {
                        return new int[]{wordStart, i};
                    }
                    wordCount++;
                    wordStart = -1;
                }
            } else if (wordStart < 0) {
                wordStart = i;
            }
        }
        if (wordStart >= 0 && wordCount == wordIndex) {
            return new int[]{wordStart, value.length()};
        }
        return null;
    }

    private boolean isWordSeparator(char c) {
        return c == ' ' || c == '\u200b' || c == '\n';
    }

    /**
     * Selects the word under a tap on the highlight tab. The settings receive the render size
     * before the word boxes are asked for, and the boxes are compared with a point in renderBitmap
     * coordinates. Each box is grown by 1% of the image width on every side, 10.8 px on a 1080 px
     * image. The first box containing the point wins, and a tap outside every box changes nothing.
     */
    private void selectWord(MotionEvent event) {
        PointF bitmapPoint = mapTouchToBitmap(event);
        if (bitmapPoint == null || renderBitmap == null || StringUtils.isEmpty(text)) {
            return;
        }

        TextSettings settings = getSettings();
        settings.setImageWidth(renderBitmap.getWidth());
        settings.setImageHeight(renderBitmap.getHeight());

        List<TextRegions.TextRegion> regions = getTextLayout().getWordBounds(
                settings,
                fontFamily,
                text,
                referenceText
        );

        float hitPadding = renderBitmap.getWidth() * 0.01f;
        for (TextRegions.TextRegion region : regions) {
            RectF rect = new RectF(region.getBounds());
            rect.inset(-hitPadding, -hitPadding);
            if (rect.contains(bitmapPoint.x, bitmapPoint.y)) {
                selectedWordIndex = region.getWordIndex();
                settings.selectWord(region.getWordIndex());
                refreshToolButtons();
                recycleOverlay();
                overlayTextHeight = 0;
                // Clearing the overlay and its key makes the next frame draw the text directly, so
                // the new selection shows without waiting for an overlay.
                lastRenderedKey = null;
                render();
                return;
            }
        }
    }

    /**
     * Undoes the ImageView's scaling by inverting its image matrix, which turns view coordinates
     * into renderBitmap pixels. Returns null when there is no bitmap, the matrix cannot be
     * inverted, or the point falls outside the image, such as in the empty space around a
     * letterboxed image.
     */
    private PointF mapTouchToBitmap(MotionEvent event) {
        if (previewView != null && renderBitmap != null) {
            Matrix inverse = new Matrix();
            if (previewView.getImageMatrix().invert(inverse)) {
                float[] point = {event.getX(), event.getY()};
                inverse.mapPoints(point);
                if (point[0] >= 0.0F && point[0] <= renderBitmap.getWidth()
                        && point[1] >= 0.0F && point[1] <= renderBitmap.getHeight()) {
                    return new PointF(point[0], point[1]);
                }
            }
        }
        return null;
    }

    /**
     * Serialises the text, the reference, the settings and the font files into one JSON string for
     * TextRenderer. The id is requestCounter + 1, the value sendRenderRequest assigns right after
     * this returns, so the JSON and the callback id agree. A JSON error yields an empty string,
     * which sendRenderRequest treats as nothing to send.
     */
    private String buildRenderRequest() {
        try {
            TextSettings settings = getSettings();

            JSONObject payload = new JSONObject();
            payload.put("requestId", requestCounter + 1);
            payload.put("text", text);
            payload.put("reference", referenceText);
            payload.put("settings", buildSettingsJson(settings));
            payload.put("fontInfo", buildFontInfo(settings));
            return payload.toString();
        }
        catch (JSONException e) {
            return "";
        }
    }

    /**
     * Includes the image size, so the settings must already hold the render size; drawRender sets
     * it before any request is made.
     */
    private JSONObject buildSettingsJson(TextSettings s) throws JSONException {
        JSONObject settings = new JSONObject();
        settings.put("imageWidth", s.getImageWidth());
        settings.put("imageHeight", s.getImageHeight());
        settings.put("xPercent", s.getXPercent());
        settings.put("yPx", s.getYPx());
        settings.put("yUnit", s.getYUnit().name());
        settings.put("verticalAlignment", s.getVerticalAlignment().name());
        settings.put("textWidthPercent", s.getTextWidthPercent());
        settings.put("textAlignment", s.getTextAlignment().name());
        settings.put("lineSpacing", s.getLineSpacing());
        settings.put("lineSpacingUnit", s.getLineSpacingUnit().name());
        settings.put("maxLines", s.getMaxLines());
        settings.put("textColor", s.getTextColorCode());
        settings.put("textOpacity", s.getTextOpacity());
        settings.put("highlightWordsColor", s.getHighlightWordsColor());
        settings.put("highlightWordsOpacity", s.getHighlightWordsOpacity());
        settings.put("highlightedWordColors", buildHighlightedColorsJson(s));
        settings.put("highlightedWordOpacities", buildHighlightedOpacitiesJson(s));
        settings.put("textSizePx", s.getTextSizePx());
        settings.put("letterSpacing", s.getLetterSpacing());
        settings.put("bold", s.isBold());
        settings.put("italic", s.isItalic());
        settings.put("shadowEffect", s.getShadowEffect().name());
        settings.put("shadowSize", s.getShadowSize());
        settings.put("referenceDisplayed", s.isReferenceDisplayed());
        settings.put("referenceBold", s.isReferenceBold());
        settings.put("referenceItalic", s.isReferenceItalic());
        settings.put("referenceTextSizePercent", s.getReferenceTextSize());
        return settings;
    }

    /**
     * Looks up the regular, bold, italic and bold-italic faces of the selected family and sends
     * their base file names. A style whose file equals the regular one is sent empty, and so is a
     * missing face, so only distinct style files are named. rtl comes from the regular face and is
     * false when that face is missing.
     */
    private JSONObject buildFontInfo(TextSettings s) throws JSONException {
        String family = s.getFontFamily();
        FontFace fontFace = getAppConfig().getFonts().findFont(family, "normal", "normal");
        FontFace boldFace = getAppConfig().getFonts().findFont(family, "bold", "normal");
        FontFace italicFace = getAppConfig().getFonts().findFont(family, "normal", "italic");
        FontFace boldItalicFace = getAppConfig().getFonts().findFont(family, "bold", "italic");
        String regularFile = getFontFileName(fontFace);
        String boldFile = getFontFileName(boldFace);
        String italicFile = getFontFileName(italicFace);
        String boldItalicFile = getFontFileName(boldItalicFace);

        // styles that use the regular font file are sent empty
        if (StringUtils.isNotEmpty(regularFile)) {
            if (regularFile.equalsIgnoreCase(boldFile)) {
                boldFile = "";
            }
            if (regularFile.equalsIgnoreCase(italicFile)) {
                italicFile = "";
            }
            if (regularFile.equalsIgnoreCase(boldItalicFile)) {
                boldItalicFile = "";
            }
        }

        JSONObject fontInfo = new JSONObject();
        fontInfo.put("cssFamily", family);
        fontInfo.put("regularFile", regularFile);
        fontInfo.put("boldFile", boldFile);
        fontInfo.put("italicFile", italicFile);
        fontInfo.put("boldItalicFile", boldItalicFile);
        fontInfo.put("rtl", fontFace != null && fontFace.isRtl());
        return fontInfo;
    }

    /**
     * Keys are word indexes, written as strings because JSON object keys must be strings.
     */
    private JSONObject buildHighlightedColorsJson(TextSettings s) throws JSONException {
        JSONObject colors = new JSONObject();
        for (Map.Entry<Integer, String> entry : s.getHighlightedWordColors().entrySet()) {
            colors.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return colors;
    }

    private JSONObject buildHighlightedOpacitiesJson(TextSettings s) throws JSONException {
        JSONObject opacities = new JSONObject();
        for (Map.Entry<Integer, Integer> entry : s.getHighlightedWordOpacities().entrySet()) {
            opacities.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return opacities;
    }

    /**
     * A missing face, or one without a file name, gives an empty string.
     */
    private String getFontFileName(FontFace font) {
        return font == null || StringUtils.isEmpty(font.getFilename())
                ? ""
                : StringUtils.getBaseName(font.getFilename());
    }

    /**
     * Entry point for every redraw. While renderPending is set, further calls return at once;
     * drawRender clears it, so during an asynchronous blur every other render is dropped until the
     * blurred image arrives. The background is decoded only when baseBitmap is null, which happens
     * on the first render or after resetRenderState.
     */
    private void render() {
        if (renderPending) {
            return;
        }
        renderPending = true;

        TextSettings settings = getSettings();
        if (baseBitmap == null) {
            // ASSETS images are read from the app's assets and STORAGE images from a file path;
            // chooseBackgroundPath may first pick a random asset when no image is set.
            switch (settings.getImageLocation()) {
                case ASSETS:
                    baseBitmap = BitmapUtils.loadAssetBitmap(getAssetSource(), chooseBackgroundPath());
                    break;
                case STORAGE:
                    baseBitmap = BitmapFactory.decodeFile(chooseBackgroundPath());
                    break;
                default:
                    break;
            }
            // fall back to a black background
            if (baseBitmap == null) {
                // With this square the later steps never see a null base.
                baseBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
                new Canvas(baseBitmap).drawColor(Color.BLACK);
            }
            // A new base makes the cached adjustments stale; clearing cachedSettings makes the
            // blur and drawRender rebuild them.
            cachedSettings = null;
        }

        if (baseBitmap != null) {
            // Only a changed blur value starts a new Glide job; otherwise the blurred bitmap from
            // the last job is reused below.
            int blur = Math.max(0, Math.min(100, settings.getImageBlur()));
            if (blur > 0 && (cachedSettings == null || settings.getImageBlur() != cachedSettings.getImageBlur())) {
                // The radius scales with the shorter image side: blur 2 on a 1080 px square gives
                // round(1080 × 2 / 200) = 11 px, and blur 10 gives 54, which is capped to 50. The
                // minimum of 1 keeps the radius above zero on very small images.
                int radius = Math.max(1,
                        Math.min(50, Math.round(Math.min(baseBitmap.getWidth(), baseBitmap.getHeight()) * blur / 200.0F)));
                Glide.with(getBaseActivity()).asBitmap().load(baseBitmap).transform(new BlurTransform(radius, 0.33F))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException error, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // When the blur fails, the unblurred base is drawn, so the frame
                                // still completes and renderPending is cleared.
                                drawRender(baseBitmap);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // The blurred result is kept for later renders with the same blur
                                // value, which take the branch below instead of starting a new
                                // job.
                                blurredBitmap = bitmap;
                                drawRender(blurredBitmap);
                                // a blur value set while this one was made is made next
                                if (blur != settings.getImageBlur()) {
                                    cachedSettings = null;
                                    render();
                                }
                                return false;
                            }
                        }).submit();
                // Returning here leaves renderPending set until one of the listener callbacks
                // calls drawRender.
                return;
            }
            // The blur value has not changed since the last draw, so the stored blurred bitmap is
            // drawn again.
            if (settings.getImageBlur() > 0) {
                drawRender(blurredBitmap);
                return;
            }
            drawRender(baseBitmap);
        }
    }

    /**
     * Composes one frame into renderBitmap: the adjusted or plain image, the watermark, then the
     * text. It ignores calls when no render is pending. At the end it records the drawn settings
     * in cachedSettings and posts the frame to the ImageView through runOnUiThread.
     */
    private void drawRender(Bitmap sourceBitmap) {
        if (!renderPending) {
            return;
        }

        Bitmap activeBitmap;
        TextSettings settings = getSettings();

        if (settings.hasImageAdjustments()) {
            // Adjustments are recomputed only when there was no previous draw or an image value
            // changed since then; otherwise adjustedBitmap from that draw is reused.
            if (
                    cachedSettings == null ||
                    settings.getImageBlur() != cachedSettings.getImageBlur() ||
                    settings.getImageBrightness() != cachedSettings.getImageBrightness() ||
                    settings.getImageContrast() != cachedSettings.getImageContrast() ||
                    settings.getImageSaturation() != cachedSettings.getImageSaturation()
                ) {
                recycleAdjustedBitmap();
                adjustedBitmap = BitmapUtils.adjustImage(sourceBitmap, settings.getImageContrast(), settings.getImageBrightness(), settings.getImageSaturation());
            }
            activeBitmap = adjustedBitmap;
        }
        else {
            activeBitmap = baseBitmap;
        }

        // renderBitmap is created once and reused for every frame until resetRenderState recycles
        // it, so its size follows the first image it was created for.
        if (renderBitmap == null) {
            Bitmap.Config config = activeBitmap.getConfig();
            if (config == null) config = Bitmap.Config.ARGB_8888;

            // try creating bitmap of same size and bit depth
            try {
                renderBitmap = Bitmap.createBitmap(activeBitmap.getWidth(), activeBitmap.getHeight(), config);
            }
            // if not enough memory then reduce size and bit depth
            catch (OutOfMemoryError e) {
                // Half width and height with 16-bit pixels needs one eighth of the ARGB_8888
                // memory; the copy below then scales the image down into it.
                config = Bitmap.Config.RGB_565;
                renderBitmap = Bitmap.createBitmap(activeBitmap.getWidth()/2, activeBitmap.getHeight()/2, config);
            }
        }
        Canvas canvas = new Canvas(renderBitmap);

        // copy activeBitmap to renderBitmap
        if (activeBitmap.getWidth() == renderBitmap.getWidth()) {
            canvas.drawBitmap(activeBitmap, 0, 0, null);
        } else {
            Rect destRect = new Rect();
            destRect.set(0, 0, renderBitmap.getWidth()-1, renderBitmap.getHeight()-1);
            canvas.drawBitmap(activeBitmap, null, destRect, null);
        }

        int bitmapHeight = renderBitmap.getHeight();

        drawWatermark(canvas);

        if (StringUtils.isNotEmpty(text)) {
            if (initialRender) {
                // shrink the text until it fills at most 80% of the image height
                SizeUnit textSizeUnit = SizeUnit.PERCENT;
                // Percentage of the frame height the text takes: text measuring 972 px on a 1080
                // px image gives 90.
                float sizePercent = 100.0f * measureTextHeight() / bitmapHeight;
                while (sizePercent > 80) {
                    float textSize = settings.getTextSize();
                    textSize -= 0.5f;
                    settings.setTextSize(textSizeUnit, textSize);
                    sizePercent = 100.0f * measureTextHeight() / bitmapHeight;
                }

                // grow the text until it fills at least 90% of the image height; that size is the slider maximum
                float fittedTextSize = settings.getTextSize();
                while (sizePercent < 90) {
                    float textSize = settings.getTextSize();
                    textSize += 2.0f;
                    settings.setTextSize(textSizeUnit, textSize);
                    sizePercent = 100.0f * measureTextHeight() / bitmapHeight;
                }

                // The grown size becomes autoFontSize, the maximum of the size slider, so the
                // slider spans from 3% up to the size at which the text nearly fills the image.
                autoFontSize = settings.getTextSize();

                // The text itself is drawn at the size from the shrink step, not at the grown
                // maximum.
                settings.setTextSize(textSizeUnit, fittedTextSize);
                setSliderValue(sizeSlider, settings.getTextSize(), getMinFontSizePercent(), getMaxFontSize());

                // center the text vertically
                settings.setY(SizeUnit.PERCENT, 0);
                settings.setVerticalAlignment(VerticalAlignment.CENTER);
            }

            // The image size must be in the settings before the key is built and before the text
            // is drawn or measured.
            settings.setImageWidth(renderBitmap.getWidth());
            settings.setImageHeight(renderBitmap.getHeight());

            initRenderer();
            // A null key means overlays are off, which sends every frame to direct drawing below.
            String overlayKey = shouldBuildOverlay()
                    ? buildSettingsKey(settings, text, referenceText)
                    : null;
            // the overlay from the last render matches the current settings
            boolean overlayCurrent = overlayKey != null &&
                    overlayKey.equals(lastRenderedKey) &&
                    cachedOverlay != null &&
                    cachedOverlay.getWidth() == renderBitmap.getWidth() &&
                    cachedOverlay.getHeight() == renderBitmap.getHeight();

            // an older overlay is shown until the new one arrives
            boolean overlayReusable = overlayKey != null &&
                    cachedOverlay != null &&
                    cachedOverlay.getWidth() == renderBitmap.getWidth() &&
                    cachedOverlay.getHeight() == renderBitmap.getHeight();
            if (overlayCurrent) {
                canvas.drawBitmap(cachedOverlay, 0, 0, null);
                // overlayTextHeight holds the text height reported with the cached overlay. It
                // becomes the block height that limits dragging in onScroll.
                textBlockHeight = overlayTextHeight;
            }
            else if (overlayReusable) {
                canvas.drawBitmap(cachedOverlay, 0, 0, null);
                textBlockHeight = overlayTextHeight;
                // A request for the new key is sent in the background; its result replaces the
                // stale overlay and triggers another render.
                if (renderer != null) {
                    requestRenderDebounced(overlayKey);
                }
            }
            else {
                // Direct drawing is used when there is no overlay of the right size, such as on
                // the first frame or after the text changed; its return value becomes the block
                // height that limits dragging.
                textBlockHeight = getTextLayout().drawText(
                        canvas,
                        getSettings(),
                        fontFamily,
                        text,
                        referenceText
                );
                // A request is sent only when overlays are on and a renderer exists; the directly
                // drawn text stays on screen until the result arrives.
                if (overlayKey != null && renderer != null) {
                    requestRenderDebounced(overlayKey);
                }
            }
        }

        // Clearing renderPending here ends the window in which render() returns early, and the
        // auto-fit does not run again.
        initialRender = false;
        renderPending = false;
        if (cachedSettings == null) {
            cachedSettings = new TextSettings();
        }
        // cachedSettings is its own object, filled from settings by copyFrom; comparing it with
        // settings on the next draw shows which image values changed.
        cachedSettings.copyFrom(settings);

        // set render bitmap in UI thread
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    previewView.setImageBitmap(renderBitmap);
                    previewView.requestLayout();
                }
            });
        }
    }

    /**
     * Draws the first image of the 'watermark' image set, if there is one, scaled to a percentage
     * of the frame width with its aspect ratio kept. Example: a width setting of 20 on a 1080 px
     * frame gives 216 px, and a 400×100 watermark becomes 54 px tall. WatermarkPosition turns the
     * position, the sizes and the margin into the top-left corner. The bitmap is decoded once and
     * kept in watermarkBitmap.
     */
    private void drawWatermark(Canvas canvas) {
        String watermarkPath = chooseWatermark();
        if (!StringUtils.isNotEmpty(watermarkPath)) {
            return;
        }

        if (watermarkBitmap == null) {
            watermarkBitmap = BitmapUtils.loadAssetBitmap(getAssetSource(), watermarkPath);
        }

        SettingsStore settings = getStyleSettings();
        int margin = settings.getInt("text-on-image-watermark-margin");
        int watermarkWidth = settings.getInt("text-on-image-watermark-width");
        WatermarkPosition watermarkPosition = WatermarkPosition.fromString(settings.getString("text-on-image-watermark-position"));

        watermarkWidth = renderBitmap.getWidth() * watermarkWidth / 100;
        int watermarkHeight = (int)((double)watermarkBitmap.getHeight() / watermarkBitmap.getWidth() * watermarkWidth);

        PointPair topLeft = WatermarkPosition.getTopLeft(watermarkPosition, renderBitmap.getWidth(), renderBitmap.getHeight(), watermarkWidth, watermarkHeight, margin);

        Rect destRect = new Rect();
        destRect.set(topLeft.getLeft(), topLeft.getTop(), topLeft.getLeft()+watermarkWidth, topLeft.getTop()+watermarkHeight);
        canvas.drawBitmap(watermarkBitmap, null, destRect, null);
    }

    /**
     * Used only by the auto-fit loops; like drawRender, it puts the render size into the settings
     * before each measurement.
     */
    private int measureTextHeight() {
        getSettings().setImageWidth(renderBitmap.getWidth());
        getSettings().setImageHeight(renderBitmap.getHeight());

        return getTextLayout().measureText(
                getSettings(),
                fontFamily,
                text,
                referenceText
        );
    }

    /**
     * Joins with '|' every value that changes the text overlay, plus both strings, into one key.
     * Equal keys mean an identical overlay, so the key decides whether the cached overlay is
     * current and whether a request is a duplicate. A new setting that affects the overlay must be
     * added here, or changes to it will not refresh the overlay.
     */
    private String buildSettingsKey(TextSettings s, String textString, String referenceTextString) {
        return s.getImageWidth() + "|" + s.getImageHeight() + "|" + s.getXPercent() + "|" + s.getYPx() + "|" + s.getYUnit() + "|" + s.getVerticalAlignment() + "|"
                + s.getTextWidthPercent() + "|" + s.getTextAlignment() + "|" + s.getLineSpacing() + "|" + s.getLineSpacingUnit() + "|" + s.getMaxLines() + "|"
                + s.getTextColorCode() + "|" + s.getTextOpacity() + "|" + s.getFontFamily() + "|" + s.getHighlightWordsColor() + "|" + s.getHighlightWordsOpacity() + "|"
                + buildHighlightedColors(s) + "|" + buildHighlightedOpacities(s) + "|" + s.getTextSizePx() + "|"
                + s.getLetterSpacing() + "|" + s.isBold() + "|" + s.isItalic() + "|" + s.getShadowEffect() + "|" + s.getShadowSize() + "|"
                + s.isReferenceDisplayed() + "|" + s.isReferenceBold() + "|" + s.isReferenceItalic() + "|" + s.getReferenceTextSize() + "|"
                + textString + "|" + referenceTextString;
    }

    /**
     * Writes 'index=colour' pairs separated by ';', skipping empty colours, in the map's iteration
     * order. Example: {2: '#ff0000', 5: ''} gives '2=#ff0000'. The same string goes into the
     * overlay key and into the arguments, where restoreHighlightedColors splits it again.
     */
    private static String buildHighlightedColors(TextSettings s) {
        StringBuilder colors = new StringBuilder();
        for (Map.Entry<Integer, String> entry : s.getHighlightedWordColors().entrySet()) {
            if (StringUtils.isNotEmpty(entry.getValue())) {
                if (colors.length() > 0) {
                    colors.append(';');
                }
                colors.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return colors.toString();
    }

    /**
     * Unlike the colours, every opacity entry is written, including ones for words without a
     * colour; restoreHighlightedOpacities drops those again.
     */
    private static String buildHighlightedOpacities(TextSettings s) {
        StringBuilder opacities = new StringBuilder();
        for (Map.Entry<Integer, Integer> entry : s.getHighlightedWordOpacities().entrySet()) {
            if (opacities.length() > 0) {
                opacities.append(';');
            }
            opacities.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return opacities.toString();
    }

    /**
     * Sends the latest queued key once nothing is in flight. The queue holds a single key, so
     * intermediate states during a fast drag are skipped, and a key that is already rendered is
     * dropped.
     */
    private void processQueuedRender() {
        if (pendingRequestId > 0 || StringUtils.isEmpty(queuedRenderKey)) {
            return;
        }

        String nextKey = queuedRenderKey;
        // The key is taken out before sending, so a later call cannot send it twice.
        queuedRenderKey = null;
        if (!nextKey.equals(lastRenderedKey)) {
            requestRenderDebounced(nextKey);
        }
    }

    /**
     * Frees the overlay's pixels; every caller also clears lastRenderedKey or replaces the
     * overlay, so the freed bitmap is never drawn again.
     */
    private void recycleOverlay() {
        if (cachedOverlay != null) {
            cachedOverlay.recycle();
            cachedOverlay = null;
        }
    }

    // while dragging, requests are queued until the pending one finishes and at most one is sent every 40 ms
    private void requestRenderDebounced(String renderKey) {
        // Keys equal to the overlay on screen or to the request in flight are never sent again.
        if (renderer == null || renderKey.equals(lastRenderedKey) || renderKey.equals(pendingRenderKey)) {
            return;
        }

        if (dragging) {
            if (pendingRequestId > 0) {
                queuedRenderKey = renderKey;
                return;
            }
            // Example: when the last request went out 25 ms ago, the key is queued and the queue
            // is processed 15 ms later.
            long elapsed = SystemClock.uptimeMillis() - lastRequestTime;
            if (elapsed < 40L) {
                queuedRenderKey = renderKey;
                scheduleQueuedRender(40L - elapsed);
                return;
            }
        }

        // Outside a drag each new key is sent at once. An older request still in flight is then
        // superseded, and onRendered discards its result because the id no longer matches.
        sendRenderRequest(renderKey);
    }

    /**
     * At most one delayed task is posted; while it waits, later keys only replace queuedRenderKey.
     * The delay is at least 1 ms. The task clears its own field before processing, so a new one
     * can be scheduled from inside it.
     */
    private void scheduleQueuedRender(long delay) {
        if (delayedRenderTask != null || previewView == null) {
            return;
        }

        delayedRenderTask = new Runnable() {
            @Override
            public void run() {
                delayedRenderTask = null;
                processQueuedRender();
            }
        };

        previewView.postDelayed(delayedRenderTask, Math.max(1L, delay));
    }

    /**
     * Marks the new request as the only one that counts: its id, key and send time are stored
     * before TextRenderer is called, so the callback finds them whenever it arrives.
     */
    private void sendRenderRequest(String renderKey) {
        String request = buildRenderRequest();
        if (StringUtils.isEmpty(request)) {
            return;
        }

        int requestId = requestCounter + 1;
        requestCounter = requestId;
        pendingRequestId = requestId;
        pendingRenderKey = renderKey;
        lastRequestTime = SystemClock.uptimeMillis();
        renderer.requestRender(requestId, request, new TextRenderer.Callback() {
            @Override
            public void onFailed(int failedRequestId) {
                // A failure clears the pending state only for the current request or for id -1;
                // failures of superseded requests leave the current one pending. Either way the
                // queue is tried again.
                if (failedRequestId == -1 || failedRequestId == pendingRequestId) {
                    pendingRequestId = 0;
                    pendingRenderKey = null;
                }
                processQueuedRender();
            }

            @Override
            public void onRendered(int renderedRequestId, Bitmap bitmap, int textHeight) {
                // ignore results of outdated requests
                if (renderedRequestId != pendingRequestId) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    return;
                }
                // The overlay becomes current: its key moves to lastRenderedKey, the old overlay
                // is recycled, and render() then finds the overlay current and pastes it.
                // processQueuedRender follows, so a key queued during the request is sent next.
                pendingRequestId = 0;
                lastRenderedKey = pendingRenderKey;
                pendingRenderKey = null;
                recycleOverlay();
                cachedOverlay = bitmap;
                overlayTextHeight = textHeight;
                render();
                processQueuedRender();
            }
        });
    }

    /**
     * Frees the adjusted image; drawRender makes a new one on the next draw that needs
     * adjustments.
     */
    private void recycleAdjustedBitmap() {
        if (adjustedBitmap != null) {
            adjustedBitmap.recycle();
            adjustedBitmap = null;
        }
    }

    private void refreshTextWidthSlider() {
        if (textWidthSlider != null) {
            setSliderValue(textWidthSlider, getSettings().getTextWidthPercent(), 20, 100);
        }
    }

    /**
     * Editing needs a book with the 'bc-allow-text-on-image-edit-text' feature enabled. The
     * current settings are saved to the arguments before the text is handed to the listener.
     */
    private void openTextEditor() {
        if (project != null && project.getFeatures().isEnabled("bc-allow-text-on-image-edit-text")) {
            saveArgumentsSettings();
            listener.onEditText(project, page, text, referenceText);
        }
    }

    /**
     * Starts from a fresh TextSettings and applies the 'ui.text-on-image' style: a font-weight of
     * 'bold' and a font-style of 'italic' turn those on, and a colour sets the text colour. Any
     * other weight or style value leaves the default.
     */
    private void loadDefaultSettings() {
        settings = new TextSettings();
        String fontWeight = getAppConfig().getStylePropertyValue("ui.text-on-image", "font-weight");
        if (StringUtils.isNotEmpty(fontWeight) && fontWeight.equals("bold")) {
            settings.setBold(true);
        }
        String fontStyle = getAppConfig().getStylePropertyValue("ui.text-on-image", "font-style");
        if (StringUtils.isNotEmpty(fontStyle) && fontStyle.equals("italic")) {
            settings.setItalic(true);
        }
        String color = getAppConfig().getStyleColor("ui.text-on-image", "color");
        if (StringUtils.isNotEmpty(color)) {
            // If the color cannot be parsed, opaque white is used.
            int textColor = BitmapUtils.parseColor(color, Color.WHITE);
            settings.setTextColorValue(textColor);
        }
    }

    /**
     * Applies the values saved by saveSettings, but only when the 'settings-supplied' flag is set.
     * Each read falls back to the current value, or to a fixed enum default, so a missing key
     * leaves the default in place. Returns true when settings were applied, which tells
     * onCreateView to skip the text auto-fit.
     */
    private boolean restoreSettings(Bundle bundle) {
        if (bundle != null) {
            if (bundle.getBoolean("settings-supplied", false)) {
                settings.setXPercent(bundle.getFloat("settings-x", settings.getXPercent()));

                settings.setY(readEnum(bundle, "settings-y-unit", SizeUnit.PERCENT), bundle.getFloat("settings-y", settings.getYPercent()));

                settings.setVerticalAlignment(readEnum(bundle, "settings-vertical-alignment", VerticalAlignment.NONE));

                settings.setTextWidthPercent(bundle.getFloat("settings-text-width", settings.getTextWidthPercent()));

                settings.setTextAlignment(readEnum(bundle, "settings-text-alignment", TextAlignment.CENTER));

                settings.setLineSpacing(readEnum(bundle, "settings-line-spacing-unit", SizeUnit.PERCENT), bundle.getInt("settings-line-spacing", settings.getLineSpacing()));

                settings.setTextColorCode(bundle.getString("settings-text-color", settings.getTextColorCode()));

                settings.setTextOpacity(bundle.getInt("settings-text-opacity", settings.getTextOpacity()));

                settings.setHighlightWordsColor(bundle.getString("settings-highlight-words-color", settings.getHighlightWordsColor()));

                settings.setHighlightWordsOpacity(bundle.getInt("settings-highlight-words-opacity", settings.getHighlightWordsOpacity()));

                // Colours must be restored before opacities, because restoreHighlightedOpacities
                // only keeps an opacity for a word that already has a colour.
                restoreHighlightedColors(bundle.getString("settings-highlighted-word-colors", ""));
                restoreHighlightedOpacities(bundle.getString("settings-highlighted-word-opacities", ""));

                settings.setTextSize(readEnum(bundle, "settings-text-size-unit", SizeUnit.PERCENT), bundle.getFloat("settings-text-size", settings.getTextSize()));

                settings.setReduceTextSizeToFit(bundle.getBoolean("settings-reduce-text-size-to-fit", settings.isReduceTextSizeToFit()));

                settings.setLetterSpacing(bundle.getFloat("settings-letter-spacing", settings.getLetterSpacing()));

                settings.setBold(bundle.getBoolean("settings-bold", settings.isBold()));

                settings.setItalic(bundle.getBoolean("settings-italic", settings.isItalic()));

                settings.setShadowEffect(readEnum(bundle, "settings-shadow-effect", ShadowStyle.GLOW));

                settings.setShadowSize(bundle.getFloat("settings-shadow-size", settings.getShadowSize()));

                settings.setReferenceDisplayed(bundle.getBoolean("settings-reference-displayed", settings.isReferenceDisplayed()));

                settings.setReferenceBold(bundle.getBoolean("settings-reference-bold", settings.isReferenceBold()));

                settings.setReferenceItalic(bundle.getBoolean("settings-reference-italic", settings.isReferenceItalic()));

                settings.setReferenceTextSize(bundle.getInt("settings-reference-text-size", settings.getReferenceTextSize()));

                settings.setImageBrightness(bundle.getInt("settings-image-brightness", settings.getImageBrightness()));

                settings.setImageContrast(bundle.getInt("settings-image-contrast", settings.getImageContrast()));

                settings.setImageSaturation(bundle.getInt("settings-image-saturation", settings.getImageSaturation()));

                settings.setImageBlur(bundle.getInt("settings-image-blur", settings.getImageBlur()));

                // The image is restored only when a filename was saved; otherwise
                // chooseBackgroundPath picks one on the first render.
                String filename = bundle.getString("settings-image-filename");
                if (StringUtils.isNotEmpty(filename)) {
                    ImageLocation imageLocation = readEnum(bundle, "settings-image-location", ImageLocation.ASSETS);
                    settings.setImage(imageLocation, filename);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Reads an enum saved by its name. A missing or empty value, or a name that no constant has,
     * returns defaultValue. getDeclaringClass is used so the lookup also works when defaultValue
     * is a constant with its own body, whose getClass() is an anonymous subclass.
     */
    private static <T extends Enum<T>> T readEnum(Bundle bundle, String key, T defaultValue) {
        String value = bundle.getString(key);
        if (StringUtils.isNotEmpty(value)) {
            try {
                return Enum.valueOf(defaultValue.getDeclaringClass(), value);
            }
            catch (IllegalArgumentException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Parses 'index=colour' pairs. The limit of 2 in split keeps any '=' inside a colour value,
     * and entries with a non-numeric index or no '=' are skipped. Example: '2=#ff0000;x=#00ff00;7'
     * restores only word 2.
     */
    private void restoreHighlightedColors(String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }

        String[] items = value.split(";");
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].split("=", 2);
            if (parts.length == 2) {
                try {
                    int wordIndex = Integer.parseInt(parts[0]);
                    settings.setHighlightedWordColor(wordIndex, parts[1]);
                }
                catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /**
     * Example: '2=80;3=90' with only word 2 coloured sets word 2 to 80 and ignores word 3. An
     * entry with a non-numeric index or opacity is skipped.
     */
    private void restoreHighlightedOpacities(String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }

        String[] items = value.split(";");
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].split("=", 2);
            if (parts.length == 2) {
                try {
                    int wordIndex = Integer.parseInt(parts[0]);
                    int opacity = Integer.parseInt(parts[1]);
                    String color = settings.getHighlightedWordColor(wordIndex);
                    if (StringUtils.isNotEmpty(color)) {
                        settings.setHighlightedWord(wordIndex, color, opacity);
                    }
                }
                catch (NumberFormatException ignored) {
                }
            }
        }
    }

    private void saveArgumentsSettings() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            saveSettings(bundle, getSettings());
        }
    }

    /**
     * Static so that newInstanceWithSettings can call it before the fragment has a view. Each
     * value restoreSettings reads is written here under the same key, so a key added on one side
     * must be added on the other. 'settings-supplied' marks the bundle as carrying a full set.
     */
    private static void saveSettings(Bundle bundle, TextSettings s) {
        bundle.putBoolean("settings-supplied", true);

        bundle.putFloat("settings-x", s.getXPercent());

        bundle.putFloat("settings-y", s.getYPercent());
        bundle.putString("settings-y-unit", s.getYUnit().name());

        bundle.putString("settings-vertical-alignment", s.getVerticalAlignment().name());

        bundle.putFloat("settings-text-width", s.getTextWidthPercent());

        bundle.putString("settings-text-alignment", s.getTextAlignment().name());

        bundle.putInt("settings-line-spacing", s.getLineSpacing());
        bundle.putString("settings-line-spacing-unit", s.getLineSpacingUnit().name());

        bundle.putString("settings-text-color", s.getTextColorCode());

        bundle.putInt("settings-text-opacity", s.getTextOpacity());

        bundle.putString("settings-highlight-words-color", s.getHighlightWordsColor());

        bundle.putInt("settings-highlight-words-opacity", s.getHighlightWordsOpacity());

        bundle.putString("settings-highlighted-word-colors", buildHighlightedColors(s));

        bundle.putString("settings-highlighted-word-opacities", buildHighlightedOpacities(s));

        bundle.putFloat("settings-text-size", s.getTextSize());
        bundle.putString("settings-text-size-unit", s.getTextSizeUnit().name());

        bundle.putBoolean("settings-reduce-text-size-to-fit", s.isReduceTextSizeToFit());

        bundle.putFloat("settings-letter-spacing", s.getLetterSpacing());

        bundle.putBoolean("settings-bold", s.isBold());
        bundle.putBoolean("settings-italic", s.isItalic());

        bundle.putString("settings-shadow-effect", s.getShadowEffect().name());
        bundle.putFloat("settings-shadow-size", s.getShadowSize());

        bundle.putBoolean("settings-reference-displayed", s.isReferenceDisplayed());
        bundle.putBoolean("settings-reference-bold", s.isReferenceBold());
        bundle.putBoolean("settings-reference-italic", s.isReferenceItalic());
        bundle.putInt("settings-reference-text-size", s.getReferenceTextSize());

        bundle.putString("settings-image-filename", s.getImageFilename());
        bundle.putString("settings-image-location", s.getImageLocation().name());

        bundle.putInt("settings-image-brightness", s.getImageBrightness());
        bundle.putInt("settings-image-contrast", s.getImageContrast());
        bundle.putInt("settings-image-saturation", s.getImageSaturation());

        bundle.putInt("settings-image-blur", s.getImageBlur());
    }

    // picks a random background when no image has been chosen yet
    private String chooseBackgroundPath() {
        if (!getSettings().hasImage()) {
            BackgroundList images = getBackgroundList();
            if (!images.isEmpty()) {
                // The pick is stored in the settings, so later renders and saved arguments keep
                // the same image instead of choosing again. With an empty set nothing is stored
                // and the current filename is returned unchanged.
                int randomImage = new Random().nextInt(images.size());
                getSettings().setImage(ImageLocation.ASSETS, images.get(randomImage).getPath());
            }
        }

        return getSettings().getImageFilename();
    }

    /**
     * Only the first item of the 'watermark' set is used; null makes drawWatermark draw nothing.
     */
    private String chooseWatermark() {
        BackgroundList items = getAppConfig().getImageSets().getImages("watermark");
        if (items != null && !items.isEmpty()) {
            BackgroundItem watermark = items.get(0);
            return watermark.getPath();
        }
        return null;
    }

    private BackgroundList getBackgroundList() {
        return getAppDefinition().getConfig().getImageSets().getImages("background");
    }

    /**
     * Builds the tab pages in a fixed order and records the highlight page's index while building,
     * because the font tab before it exists only when more than one font is configured, and the
     * reference tab only with reference text. That index is compared with selectedTabPosition to
     * decide whether a tap selects a word.
     */
    private void createTabs() {
        TabLayout tabLayout = rootView.findViewById(ViewIds.tabs);
        CustomViewPager viewPager = rootView.findViewById(ViewIds.pager);
        // With swiping off, pages change only through the tabs.
        viewPager.setSwipeable(false);

        if (tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setSelectedTabIndicatorHeight(dpToPx(4));
            tabLayout.setSelectedTabIndicatorColor(getAccentColor());

            tabLayout.setBackgroundColor(getThemeColor("ImageTabsBackgroundColor", Color.WHITE));

            List<TabItem> tabItems = new ArrayList<TabItem>();
            tabItems.add(createBackgroundTab());
            if (hasMultipleFonts()) {
                tabItems.add(createFontTab());
            }
            tabItems.add(createStyleTab());
            tabItems.add(createLayoutTab());
            tabItems.add(createTextColorTab());
            highlightTabPosition = tabItems.size();
            tabItems.add(createHighlightTab());
            tabItems.add(createShadowTab());
            tabItems.add(createImageAdjustTab());
            tabItems.add(createBlurTab());

            if (StringUtils.isNotEmpty(referenceText)) {
                tabItems.add(createReferenceTab());
            }

            // set page adapter and page limit
            viewPager.setAdapter(new TabPagerAdapter(tabItems));
            // At most ten pages exist, so a limit of ten keeps every page and its controls alive,
            // and the control fields assigned during creation keep pointing at live views.
            viewPager.setOffscreenPageLimit(10);

            // connect tabs with pages
            tabLayout.setupWithViewPager(viewPager);

            // set the icons for each tab
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setIcon(tabItems.get(i).getIcon());
                    Drawable icon = tab.getIcon();
                    if (icon != null) {
                        // Tab 0 starts selected, so it gets the accent tint and the others get
                        // grey; the listener below swaps the tints as the selection moves.
                        int iconColor = i == 0 ? getSelectedTint() : getInactiveTint();
                        icon.setColorFilter(createTintFilter(iconColor));
                    }
                }
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    selectedTabPosition = tab.getPosition();
                    Drawable icon = tab.getIcon();
                    if (icon != null) {
                        icon.setColorFilter(createTintFilter(getSelectedTint()));
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Drawable icon = tab.getIcon();
                    if (icon != null) {
                        icon.setColorFilter(createTintFilter(getInactiveTint()));
                    }
                }
            });
        }
    }

    /**
     * SRC_IN replaces the icon's colours with the given one while keeping the icon's alpha shape.
     */
    private ColorFilter createTintFilter(int color) {
        return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN);
    }

    private boolean hasMultipleFonts() {
        return getAppDefinition().getConfig().getFonts().getCount() > 1;
    }

    /**
     * Puts a saturation and brightness square on the left with weight 0.9 and a hue strip with an
     * opacity slider on the right with weight 1.1. The picker bitmaps depend on view size, which
     * is unknown until layout, so the layout-change listeners draw them once the views are
     * measured and again on every resize.
     */
    private TabItem createTextColorTab() {
        LinearLayout tab = createRow();
        tab.setOrientation(LinearLayout.HORIZONTAL);
        applyWindowInsets(tab);
        TabItem tabItem = new TabItem(tab);
        tabItem.setIcon(DrawableIds.textColor);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.9f));
        layout.setPadding(dpToPx(18), dpToPx(6), dpToPx(6), dpToPx(12));
        layout.setOrientation(LinearLayout.VERTICAL);
        tab.addView(layout);

        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom
            ) {
                refreshTextPicker();
            }
        });

        textPickerView = new ImageView(getActivity());
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textPickerView.setLayoutParams(pickerParams);
        textPickerView.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(textPickerView);

        textPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both the first touch and each move pick a colour, so dragging across the square
                // updates the text live.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    int color = pickTextColor((int)event.getX(), (int)event.getY());
                    getSettings().setTextColorValue(color);
                    refreshTextPicker();
                    render();
                    return true;
                }

                return false;
            }
        });

        LinearLayout hueLayout = new LinearLayout(getActivity());
        hueLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.1f));
        hueLayout.setPadding(0, dpToPx(8), dpToPx(10), 0);
        hueLayout.setOrientation(LinearLayout.VERTICAL);
        tab.addView(hueLayout);

        hueLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom
            ) {
                refreshHueSlider();
            }
        });

        textHueView = new ImageView(getActivity());
        LinearLayout.LayoutParams hueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textHueView.setLayoutParams(hueParams);
        textHueView.setScaleType(ImageView.ScaleType.FIT_XY);
        hueLayout.addView(textHueView);

        textHueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A hue change keeps the current saturation and brightness; applyTextHue
                    // rebuilds the colour from them, and both pickers are redrawn because the
                    // square's gradient depends on the hue.
                    textHue = hueFromX((int)event.getX());
                    applyTextHue(textHue);
                    refreshHueSlider();
                    refreshTextPicker();
                    render();
                    return true;
                }

                return false;
            }
        });

        textOpacitySlider = createSliderRow(hueLayout, DrawableIds.opacity, dpToPx(4), dpToPx(12));

        return tabItem;
    }

    private void refreshHueSlider() {
        // Returns until the view has been laid out, since a bitmap of zero width cannot be
        // created.
        if (textHueView.getWidth() <= 0) {
            return;
        }

        Bitmap hueBitmap = createTextHueBitmap(textHueView.getWidth());
        textHueView.setImageBitmap(hueBitmap);
    }

    private void refreshTextPicker() {
        if (textPickerView.getWidth() <= 0 || textPickerView.getHeight() <= 0) {
            return;
        }

        Bitmap pickerBitmap = createTextPickerBitmap(textPickerView.getWidth(), textPickerView.getHeight());
        textPickerView.setImageBitmap(pickerBitmap);
    }

    /**
     * Example: white text (hue 0, saturation 0, brightness 1) given hue 200 stays white because
     * its saturation is 0; the hue only shows after a saturation is picked in the square.
     */
    private void applyTextHue(int hue) {
        float[] hsv = getTextHsv();
        hsv[0] = hue;
        int color = Color.HSVToColor(hsv);
        getSettings().setTextColorValue(color);
    }

    /**
     * Maps a point in the square to HSV with the current hue: x gives saturation from the left
     * edge and y gives brightness from the bottom, both inset by the indicator radius and clamped
     * to 0..1. Example: a 216 px square with a 24 px radius has 168 px usable, so x = 108 gives
     * (108 - 24) / 168 = 0.5. The saturation is also kept in textSaturation.
     */
    private int pickTextColor(int x, int y) {
        int radius = dpToPx(8);
        int width = textPickerView.getWidth();
        int height = textPickerView.getHeight();
        float usableWidth = width - radius * 2.0f;
        float usableHeight = height - radius * 2.0f;

        textSaturation = Math.min(1.0f, Math.max(0f, (x - radius) / usableWidth));
        float brightness = Math.max(0f, Math.min(1.0f, 1.0f - (y - radius) / usableHeight));

        return Color.HSVToColor(new float[] {textHue, textSaturation, brightness});
    }

    private float[] getTextHsv() {
        float[] hsv = new float[3];
        Color.colorToHSV(getTextColor(), hsv);
        // black has no saturation of its own, so keep the last picked one
        if (hsv[2] == 0f) {
            hsv[1] = textSaturation;
        }
        return hsv;
    }

    /**
     * An unparseable colour code reads as white, the same fallback loadDefaultSettings uses.
     */
    private int getTextColor() {
        return BitmapUtils.parseColor(getSettings().getTextColorCode(), Color.WHITE);
    }

    /**
     * Maps a touch x on the hue strip to 0..360, with the strip inset by the padding on both
     * sides. Example: a 400 px view with 40 px padding leaves 320 px, so x = 200 gives (200 - 40)
     * × 360 / 320 = 180; touches in the padding clamp to 0 or 360.
     */
    private int hueFromX(int x) {
        int width = textHueView.getWidth() - getPadding() * 2;
        return Math.max(0, Math.min((x - getPadding()) * 360 / width, 360));
    }

    private int getPadding() {
        return dpToPx(16);
    }

    private TabItem createStyleTab() {
        LinearLayout layout = createRow();
        TabItem tabItem = new TabItem(layout);
        tabItem.setIcon(DrawableIds.textSize);

        addToggleButtons(layout);
        sizeSlider = createSlider(layout, DrawableIds.textSize);
        letterSpacingSlider = createSlider(layout, DrawableIds.letterSpacing);

        return tabItem;
    }

    private TabItem createLayoutTab() {
        LinearLayout layout = createRow();
        TabItem tabItem = new TabItem(layout);
        tabItem.setIcon(DrawableIds.alignCenter);

        addAlignmentButtons(layout);
        lineSpacingSlider = createSlider(layout, DrawableIds.lineSpacing);
        textWidthSlider = createSlider(layout, DrawableIds.textWidth);

        return tabItem;
    }

    private boolean isHighlightTabSelected() {
        // -1 means the tabs were never built, which matches no tab position.
        return highlightTabPosition >= 0 && selectedTabPosition == highlightTabPosition;
    }

    // a tap without movement on the highlight tab selects a word
    private boolean isHighlightTap(MotionEvent event) {
        return event != null
                && event.getActionMasked() == MotionEvent.ACTION_UP
                && isHighlightTabSelected()
                && !touchMoved
                && !scaling;
    }

    /**
     * A gesture counts as moved once it leaves the system touch slop around its down point on
     * either axis. An extra finger, a lifted extra finger or a cancel always counts as movement,
     * so a pinch never selects a word.
     */
    private void trackTouchMove(MotionEvent event) {
        if (event == null) {
            return;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            touchMoved = false;
            return;
        }

        if (action == MotionEvent.ACTION_MOVE) {
            int touchSlop = ViewConfiguration.get(previewView.getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - touchDownX) > touchSlop || Math.abs(event.getY() - touchDownY) > touchSlop) {
                touchMoved = true;
            }
            return;
        }

        if (action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            touchMoved = true;
        }
    }

    /**
     * Sets dragging on down, move and an extra finger down, and clears it on up, cancel or any
     * finger lifting. When it changes from set to clear, one more render runs, so the final state
     * is requested without the drag throttle.
     */
    private void trackDragState(MotionEvent event) {
        if (event == null) {
            return;
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_POINTER_DOWN) {
            dragging = true;
            return;
        }

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            boolean wasDragging = dragging;
            dragging = false;
            if (wasDragging) {
                render();
            }
        }
    }

    /**
     * Mirrors applyTextHue for the general highlight colour.
     */
    private void applyHighlightHue(int hue) {
        float[] hsv = getHighlightHsv();
        hsv[0] = hue;
        int color = Color.HSVToColor(hsv);
        getSettings().setHighlightWordsColorValue(color);
    }

    private void refreshHighlightHue() {
        if (highlightHueView == null || highlightHueView.getWidth() <= 0) {
            return;
        }

        Bitmap hueBitmap = createHighlightHueBitmap(highlightHueView.getWidth());
        highlightHueView.setImageBitmap(hueBitmap);
    }

    private void refreshHighlightPicker() {
        if (highlightPickerView == null || highlightPickerView.getWidth() <= 0 || highlightPickerView.getHeight() <= 0) {
            return;
        }

        Bitmap pickerBitmap = createHighlightPickerBitmap(highlightPickerView.getWidth(), highlightPickerView.getHeight());
        highlightPickerView.setImageBitmap(pickerBitmap);
    }

    /**
     * Same mapping as hueFromX, measured on the highlight strip.
     */
    private int highlightHueFromX(int x) {
        int width = highlightHueView.getWidth() - getPadding() * 2;
        return Math.max(0, Math.min((x - getPadding()) * 360 / width, 360));
    }

    /**
     * Same mapping as pickTextColor, with the saturation stored in highlightSaturation.
     */
    private int pickHighlightColor(int x, int y) {
        int radius = dpToPx(8);
        int width = highlightPickerView.getWidth();
        int height = highlightPickerView.getHeight();
        float usableWidth = width - radius * 2.0f;
        float usableHeight = height - radius * 2.0f;

        highlightSaturation = Math.min(1.0f, Math.max(0f, (x - radius) / usableWidth));
        float brightness = Math.max(0f, Math.min(1.0f, 1.0f - (y - radius) / usableHeight));

        return Color.HSVToColor(new float[] {highlightHue, highlightSaturation, brightness});
    }

    /**
     * Like getTextHsv: black keeps the last picked highlight saturation.
     */
    private float[] getHighlightHsv() {
        float[] hsv = new float[3];
        Color.colorToHSV(getHighlightColor(), hsv);
        if (hsv[2] == 0f) {
            hsv[1] = highlightSaturation;
        }
        return hsv;
    }

    /**
     * An unparseable highlight colour code reads as yellow.
     */
    private int getHighlightColor() {
        return BitmapUtils.parseColor(getSettings().getHighlightWordsColor(), Color.YELLOW);
    }

    /**
     * A 361×1 strip with one fully saturated, fully bright pixel for each hue degree from 0 to
     * 360; both hue sliders scale it into their track, and it is built once and shared.
     */
    private Bitmap createHueStrip() {
        int width = 361;
        int height = 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width];
        float[] hsv = new float[] {0f, 1f, 1f};
        int index = 0;
        for (int x = 0; x <= 360; x++) {
            hsv[0] = x;
            pixels[index++] = Color.HSVToColor(hsv);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Draws the hue track inset by the padding and a rounded thumb filled with the pure current
     * hue and outlined in the icon colour. The thumb sits at the same fraction of the track as the
     * hue: with 40 px padding on a 400 px bitmap, hue 180 puts it at 40 + 0.5 × 320 = 200. The
     * bitmap is created on first use, then cleared and redrawn on each call.
     */
    private Bitmap createTextHueBitmap(int width) {
        int height = dpToPx(36);
        if (hueStripBitmap == null) {
            hueStripBitmap = createHueStrip();
        }

        int strokeWidth = dpToPx(6);
        int padding = getPadding();

        if (textHueBitmap == null) {
            textHueBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(textHueBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Rect targetRect = new Rect(padding, strokeWidth, width - padding, height - strokeWidth);
        canvas.drawBitmap(hueStripBitmap, null, targetRect, null);

        int thumbX = (int)(padding + (textHue / 360f) * (width - padding * 2));
        Paint paint = new Paint();
        float[] hsv = new float[] {textHue, 1f, 1f};
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.HSVToColor(hsv));
        RectF bubbleRect = new RectF(thumbX - dpToPx(6), dpToPx(3), thumbX + dpToPx(6), height - dpToPx(3));
        canvas.drawRoundRect(bubbleRect, dpToPx(3), dpToPx(3), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getIconColor());
        paint.setStrokeWidth(BitmapUtils.dipToPixels(getContext(), 2.5f));
        canvas.drawRoundRect(bubbleRect, dpToPx(3), dpToPx(3), paint);

        return textHueBitmap;
    }

    /**
     * Fills a 101×101 gradient for the current hue, one pixel for each hundredth of saturation and
     * brightness, scales it into the view inset by 8 dp, and marks the current colour with a
     * circle. The output bitmap is reused unless the view size changed, in which case it is
     * recycled and created again.
     */
    private Bitmap createTextPickerBitmap(int width, int height) {
        if (textGradientBitmap == null) {
            int gradientWidth = 101;
            int gradientHeight = 101;
            textGradientBitmap = Bitmap.createBitmap(gradientWidth, gradientHeight, Bitmap.Config.ARGB_8888);
        }

        float[] hsv = getTextHsv();
        int padding = dpToPx(8);

        // saturation increases to the right, brightness upwards
        int[] pixels = new int[101 * 101];
        int index = 0;
        for (int y = 100; y >= 0; y--) {
            for (int x = 0; x <= 100; x++) {
                float saturation = x / 100f;
                float brightness = y / 100f;
                pixels[index++] = Color.HSVToColor(new float[] {textHue, saturation, brightness});
            }
        }
        textGradientBitmap.setPixels(pixels, 0, 101, 0, 0, 101, 101);

        if (textPickerBitmap != null && (textPickerBitmap.getWidth() != width || textPickerBitmap.getHeight() != height)) {
            textPickerBitmap.recycle();
            textPickerBitmap = null;
        }

        if (textPickerBitmap == null) {
            textPickerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(textPickerBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Rect targetRect = new Rect(padding, padding, width - padding, height - padding);
        canvas.drawBitmap(textGradientBitmap, null, targetRect, null);

        // The indicator uses the saturation and brightness of the actual text colour; for black,
        // getTextHsv supplies the stored saturation instead.
        int x = (int)(padding + hsv[1] * (width - padding * 2));
        int y = (int)(padding + (1f - hsv[2]) * (height - padding * 2));
        int indicatorRadius = dpToPx(6);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getTextColor());
        canvas.drawCircle(x, y, indicatorRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Pale colours, with saturation under 0.4 and brightness over 0.6, get a black ring and
        // all others a white one, so the indicator stays visible on the gradient.
        paint.setColor(hsv[1] < 0.4 && hsv[2] > 0.6 ? Color.BLACK : Color.WHITE);
        paint.setStrokeWidth(dpToPx(3));
        canvas.drawCircle(x, y, indicatorRadius, paint);

        return textPickerBitmap;
    }

    /**
     * Same drawing as createTextHueBitmap for the highlight hue, into its own bitmap and sharing
     * the hue strip.
     */
    private Bitmap createHighlightHueBitmap(int width) {
        int height = dpToPx(36);
        if (hueStripBitmap == null) {
            hueStripBitmap = createHueStrip();
        }

        int strokeWidth = dpToPx(6);
        int padding = getPadding();

        if (highlightHueBitmap == null) {
            highlightHueBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(highlightHueBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Rect targetRect = new Rect(padding, strokeWidth, width - padding, height - strokeWidth);
        canvas.drawBitmap(hueStripBitmap, null, targetRect, null);

        int thumbX = (int)(padding + (highlightHue / 360f) * (width - padding * 2));
        Paint paint = new Paint();
        float[] hsv = new float[] {highlightHue, 1f, 1f};
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.HSVToColor(hsv));
        RectF bubbleRect = new RectF(thumbX - dpToPx(6), dpToPx(3), thumbX + dpToPx(6), height - dpToPx(3));
        canvas.drawRoundRect(bubbleRect, dpToPx(3), dpToPx(3), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getIconColor());
        paint.setStrokeWidth(BitmapUtils.dipToPixels(getContext(), 2.5f));
        canvas.drawRoundRect(bubbleRect, dpToPx(3), dpToPx(3), paint);

        return highlightHueBitmap;
    }

    /**
     * Same as createTextPickerBitmap for the highlight colour, with its own gradient and output
     * bitmaps.
     */
    private Bitmap createHighlightPickerBitmap(int width, int height) {
        if (highlightGradientBitmap == null) {
            int gradientWidth = 101;
            int gradientHeight = 101;
            highlightGradientBitmap = Bitmap.createBitmap(gradientWidth, gradientHeight, Bitmap.Config.ARGB_8888);
        }

        float[] hsv = getHighlightHsv();
        int padding = dpToPx(8);

        int[] pixels = new int[101 * 101];
        int index = 0;
        for (int y = 100; y >= 0; y--) {
            for (int x = 0; x <= 100; x++) {
                float saturation = x / 100f;
                float brightness = y / 100f;
                pixels[index++] = Color.HSVToColor(new float[] {highlightHue, saturation, brightness});
            }
        }
        highlightGradientBitmap.setPixels(pixels, 0, 101, 0, 0, 101, 101);

        if (highlightPickerBitmap != null && (highlightPickerBitmap.getWidth() != width || highlightPickerBitmap.getHeight() != height)) {
            highlightPickerBitmap.recycle();
            highlightPickerBitmap = null;
        }

        if (highlightPickerBitmap == null) {
            highlightPickerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(highlightPickerBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Rect targetRect = new Rect(padding, padding, width - padding, height - padding);
        canvas.drawBitmap(highlightGradientBitmap, null, targetRect, null);

        int x = (int)(padding + hsv[1] * (width - padding * 2));
        int y = (int)(padding + (1f - hsv[2]) * (height - padding * 2));
        int indicatorRadius = dpToPx(6);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getHighlightColor());
        canvas.drawCircle(x, y, indicatorRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(hsv[1] < 0.4 && hsv[2] > 0.6 ? Color.BLACK : Color.WHITE);
        paint.setStrokeWidth(dpToPx(3));
        canvas.drawCircle(x, y, indicatorRadius, paint);

        return highlightPickerBitmap;
    }

    /**
     * Laid out like the text colour tab, with a hint above and case buttons below the opacity
     * slider. Colours picked here set the general highlight colour and, through
     * applyWordHighlightColor, the colour of the selected word, if there is one.
     */
    private TabItem createHighlightTab() {
        LinearLayout layout = createRow();
        applyWindowInsets(layout);
        TabItem tabItem = new TabItem(layout);
        tabItem.setIcon(DrawableIds.highlight);

        addHighlightHint(layout);

        LinearLayout rowLayout = new LinearLayout(getActivity());
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(rowLayout);

        LinearLayout pickerLayout = new LinearLayout(getActivity());
        pickerLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.9f));
        pickerLayout.setPadding(dpToPx(18), dpToPx(6), dpToPx(6), dpToPx(12));
        pickerLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.addView(pickerLayout);

        pickerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom
            ) {
                refreshHighlightPicker();
            }
        });

        highlightPickerView = new ImageView(getActivity());
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        highlightPickerView.setLayoutParams(pickerParams);
        highlightPickerView.setScaleType(ImageView.ScaleType.FIT_XY);
        pickerLayout.addView(highlightPickerView);

        highlightPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    int color = pickHighlightColor((int)event.getX(), (int)event.getY());
                    getSettings().setHighlightWordsColorValue(color);
                    applyWordHighlightColor();
                    refreshHighlightPicker();
                    render();
                    return true;
                }

                return false;
            }
        });

        LinearLayout hueLayout = new LinearLayout(getActivity());
        hueLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.1f));
        hueLayout.setPadding(0, dpToPx(8), dpToPx(10), 0);
        hueLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.addView(hueLayout);

        hueLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom
            ) {
                refreshHighlightHue();
            }
        });

        highlightHueView = new ImageView(getActivity());
        LinearLayout.LayoutParams hueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        highlightHueView.setLayoutParams(hueParams);
        highlightHueView.setScaleType(ImageView.ScaleType.FIT_XY);
        hueLayout.addView(highlightHueView);

        highlightHueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    highlightHue = highlightHueFromX((int)event.getX());
                    applyHighlightHue(highlightHue);
                    applyWordHighlightColor();
                    refreshHighlightHue();
                    refreshHighlightPicker();
                    render();
                    return true;
                }

                return false;
            }
        });

        highlightOpacitySlider = createSliderRow(hueLayout, DrawableIds.opacity, dpToPx(4), dpToPx(12));
        addCaseButtons(hueLayout);

        return tabItem;
    }

    private void addHighlightHint(LinearLayout highlightTab) {
        TextView hint = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hint.setLayoutParams(layoutParams);
        hint.setPadding(dpToPx(18), dpToPx(4), dpToPx(18), dpToPx(2));
        hint.setText(getLocalizedString("Text_On_Image_Highlight_Words"));
        hint.setTextColor(getIconColor());
        hint.setTextSize(13f);
        hint.setGravity(Gravity.CENTER);
        highlightTab.addView(hint);
    }

    /**
     * Gives the current highlight colour to the selected word only; without a selection only the
     * general colour changes.
     */
    private void applyWordHighlightColor() {
        if (selectedWordIndex >= 0) {
            TextSettings settings = getSettings();
            settings.setHighlightedWordColor(selectedWordIndex, settings.getHighlightWordsColor());
        }
    }

    /**
     * Gives the current highlight opacity to the selected word only; without a selection only the
     * general opacity changes.
     */
    private void applyHighlightOpacity() {
        if (selectedWordIndex >= 0) {
            TextSettings settings = getSettings();
            settings.setHighlightedWordOpacity(selectedWordIndex, settings.getHighlightWordsOpacity());
        }
    }

    /**
     * Empty when nothing is selected or the index is past the last word, which leaves both case
     * buttons unlit.
     */
    private String getSelectedWord() {
        if (selectedWordIndex >= 0 && StringUtils.isNotEmpty(text)) {
            int[] bounds = findWordBounds(text, selectedWordIndex);
            if (bounds != null) {
                return text.substring(bounds[0], bounds[1]);
            }
        }
        return "";
    }

    private TabItem createShadowTab() {
        LinearLayout layout = createRow();
        TabItem tabItem = new TabItem(layout);
        tabItem.setIcon(DrawableIds.shadow);

        addShadowButtons(layout);
        shadowSizeSlider = createSlider(layout, DrawableIds.shadowSize);

        return tabItem;
    }

    private TabItem createImageAdjustTab() {
        LinearLayout layout = createRow();
        TabItem tabItem = new TabItem(layout);
        tabItem.setIcon(DrawableIds.brightness);

        brightnessSlider = createSlider(layout, DrawableIds.brightness);
        contrastSlider = createSlider(layout, DrawableIds.contrast);
        saturationSlider = createSlider(layout, DrawableIds.saturation);

        return tabItem;
    }

    private TabItem createBlurTab() {
        LinearLayout layout = createRow();
        TabItem tabItem = new TabItem(layout);
        tabItem.setIcon(DrawableIds.blur);

        blurSlider = createSlider(layout, DrawableIds.blur);

        return tabItem;
    }

    private TabItem createReferenceTab() {
        LinearLayout layout = createRow();
        TabItem tabItem = new TabItem(layout);
        tabItem.setIcon(DrawableIds.reference);

        addReferenceStyleButtons(layout);
        referenceSizeSlider = createSlider(layout, DrawableIds.textSize);

        return tabItem;
    }

    /**
     * A four-column grid of the 'background' image set. Position 0 opens the image picker instead
     * of applying an image; any other position applies that asset.
     */
    private TabItem createBackgroundTab() {
        ViewGroup layout = createColumn(0);
        TabItem tabItem = new TabItem(layout);
        tabItem.setIcon(DrawableIds.background);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            RecyclerView gallery = new RecyclerView(activity);
            gallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            gallery.setPadding(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1));
            gallery.setHasFixedSize(true);
            gallery.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            backgroundAdapter = new BackgroundAdapter(getActivity(), getAppDefinition(), getBackgroundList());
            backgroundAdapter.setHighlightColor(getAccentColor());
            backgroundAdapter.setBackgroundClickListener(new BackgroundAdapter.BackgroundClickListener() {
                @Override
                public void onBackgroundClick(View view, int position) {
                    // Clears the flag so the render below is not skipped while an earlier render
                    // is still waiting, such as on a blur job.
                    renderPending = false;

                    // the first item opens the image picker
                    if (position == 0) {
                        pickImage();
                        return;
                    }

                    BackgroundItem item = backgroundAdapter.getItem(position);
                    getSettings().setImage(ImageLocation.ASSETS, item.getPath());
                    // All bitmaps are dropped so the new image is decoded; the overlay is kept
                    // because the text is unchanged.
                    resetRenderState(true);
                    render();
                }
            });
            gallery.setAdapter(backgroundAdapter);
            layout.addView(gallery);

            setupListView(gallery);
        }

        return tabItem;
    }

    /**
     * Lists the font names from the book's font configuration for this page, or passes null when
     * there is no book or configuration. Selecting a font stores the family, loads it into
     * fontFamily for direct drawing, and renders; the new family also changes the overlay key.
     */
    private TabItem createFontTab() {
        ViewGroup layout = createRow();
        TabItem tabItem = new TabItem(layout);
        tabItem.setIcon(DrawableIds.font);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            final RecyclerView gallery = new RecyclerView(activity);
            gallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            gallery.setHasFixedSize(true);
            gallery.setLayoutManager(new LinearLayoutManager(activity));
            FontConfig fontConfig = project != null ? project.getFontConfig(page) : null;
            List<String> fontFamilies = fontConfig != null ? fontConfig.getFontNames() : null;
            fontAdapter = new FontListAdapter(gallery, getActivity(), getAppDefinition(), fontFamilies);
            fontAdapter.setTextColor(getListTextColor());
            fontAdapter.setSelectedColor(getAccentColor());
            fontAdapter.setOnFontSelectedListener(new FontListAdapter.OnFontSelectedListener() {
                @Override
                public void onFontSelected(View view, String family) {
                    getSettings().setFontFamily(family);
                    updateFontFamily();
                    render();
                }
            });
            gallery.setAdapter(fontAdapter);
            layout.addView(gallery);
            setupListView(gallery);
        }

        return tabItem;
    }

    /**
     * Redraws each toggle icon in the accent colour when its setting is active and in grey
     * otherwise; buttons of tabs that were not built are null and skipped. The case buttons follow
     * the selected word: uppercase lights for 'LORD', lowercase for 'lord', and neither for 'Lord'
     * or an empty selection.
     */
    private void refreshToolButtons() {
        TextSettings settings = getSettings();

        if (alignLeftButton != null) {
            setToolIcon(alignLeftButton, DrawableIds.alignLeft, settings.getTextAlignment() == TextAlignment.LEFT);
        }
        if (alignCenterButton != null) {
            setToolIcon(alignCenterButton, DrawableIds.alignCenter, settings.getTextAlignment() == TextAlignment.CENTER);
        }
        if (alignRightButton != null) {
            setToolIcon(alignRightButton, DrawableIds.alignRight, settings.getTextAlignment() == TextAlignment.RIGHT);
        }
        if (boldButton != null) {
            setToolIcon(boldButton, DrawableIds.bold, settings.isBold());
        }
        if (italicButton != null) {
            setToolIcon(italicButton, DrawableIds.italic, settings.isItalic());
        }
        if (noShadowButton != null) {
            setToolIcon(noShadowButton, DrawableIds.shadowNone, settings.getShadowEffect() == ShadowStyle.NONE);
        }
        if (shadowButton != null) {
            setToolIcon(shadowButton, DrawableIds.shadow, settings.getShadowEffect() == ShadowStyle.SHADOW);
        }
        if (glowButton != null) {
            setToolIcon(glowButton, DrawableIds.glow, settings.getShadowEffect() == ShadowStyle.GLOW);
        }
        if (referenceBoldButton != null) {
            setToolIcon(referenceBoldButton, DrawableIds.bold, settings.isReferenceBold());
        }
        if (referenceItalicButton != null) {
            setToolIcon(referenceItalicButton, DrawableIds.italic, settings.isReferenceItalic());
        }
        String currentWord = getSelectedWord();
        if (uppercaseButton != null) {
            setToolIcon(uppercaseButton, DrawableIds.upperCase, isUpperCase(currentWord));
        }
        if (capitalizeButton != null) {
            setToolIcon(capitalizeButton, DrawableIds.lowerCase, isLowerCase(currentWord));
        }
    }

    private void setToolIcon(ImageButton button, int imageId, boolean selected) {
        Drawable icon = ResourcesCompat.getDrawable(getResources(), imageId, null);
        button.setImageDrawable(BitmapUtils.tintDrawable(icon, selected ? getAccentColor() : Color.GRAY));
    }

    private int getSelectedTint() {
        return getAccentColor();
    }

    private int getInactiveTint() {
        return Color.parseColor("#909090");
    }

    /**
     * Vertical page container; topPadding is given in dp, and createRow is the same column with 10
     * dp at the top.
     */
    private LinearLayout createColumn(int topPadding) {
        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setPadding(0, dpToPx(topPadding), 0, 0);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private LinearLayout createRow() {
        return createColumn(10);
    }

    private ImageButton createImageButton(int imageId) {
        ImageButton button = new ImageButton(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(params);
        button.setImageResource(imageId);
        return button;
    }

    private ImageButton createToolButton(int imageId) {
        ImageButton button = createImageButton(imageId);
        int size = dpToPx(48);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        button.setMinimumWidth(size);
        button.setMinimumHeight(size);
        button.setMaxWidth(size);
        button.setMaxHeight(size);
        button.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return button;
    }

    private SliderView createSlider(ViewGroup tabLayout, int imageId) {
        return createSliderRow(tabLayout, imageId, dpToPx(18), dpToPx(6));
    }

    /**
     * Builds an icon and a slider that takes the remaining width, adds the row to tabLayout, and
     * wires the slider so each progress change is written to the settings by applySliderValue and
     * rendered at once. The left padding is 18 dp in ordinary tabs and 4 dp beside the colour
     * pickers.
     */
    private SliderView createSliderRow(ViewGroup tabLayout, int imageId, int horizontalPadding, int topPadding) {
        LinearLayout sliderLayout = new LinearLayout(getActivity());
        sliderLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        sliderLayout.setPadding(horizontalPadding, topPadding, dpToPx(18), 0);
        sliderLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView icon = new ImageView(getActivity());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dpToPx(36),
                LinearLayout.LayoutParams.MATCH_PARENT);
        icon.setLayoutParams(iconParams);
        icon.setPadding(dpToPx(6), 0, dpToPx(6), 0);
        icon.setImageResource(imageId);
        icon.setColorFilter(getIconColor());
        sliderLayout.addView(icon);

        SliderView slider = new SliderView(getActivity());
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        seekParams.weight = 1.0f;
        seekParams.setMargins(0, 0, 0, 0);
        slider.setLayoutParams(seekParams);
        slider.setPadding(dpToPx(4), dpToPx(8), 0, dpToPx(8));

        slider.setBarColor(getSliderBarColor());
        slider.setProgressColor(getSliderProgressColor());
        slider.setOnSeekBarChangeListener(new SliderView.SeekBarListener() {
            @Override
            public void onProgressChanged(SliderView slider, int progress) {
                applySliderValue(slider, progress);
                render();
            }
        });
        sliderLayout.addView(slider);
        tabLayout.addView(sliderLayout);

        return slider;
    }

    /**
     * Identifies the slider by reference, so each field must hold the exact view created for it.
     * Progress 0..100 is mapped linearly onto each setting's range: brightness progress 75 gives
     * -100 + 75 × 200 / 100 = 50. Highlight opacity is also copied to the selected word.
     */
    private void applySliderValue(View slider, int progress) {
        TextSettings settings = getSettings();

        if (slider == sizeSlider) {
            // The size maximum is autoFontSize, so the same progress gives a different size after
            // a refit.
            float percent = valueFromPercent(progress, getMinFontSizePercent(), getMaxFontSize());
            settings.setTextSize(SizeUnit.PERCENT, percent);
        }
        else if (slider == letterSpacingSlider) {
            settings.setLetterSpacing(valueFromPercent(progress, 0, 0.2f));
        }
        else if (slider == lineSpacingSlider) {
            int percent = intFromPercent(progress, -20, 100);
            settings.setLineSpacing(SizeUnit.PERCENT, percent);
        }
        else if (slider == textWidthSlider) {
            setTextWidth(valueFromPercent(progress, 20, 100));
        }
        else if (slider == textOpacitySlider) {
            settings.setTextOpacity(intFromPercent(progress, 50, 100));
        }
        else if (slider == highlightOpacitySlider) {
            settings.setHighlightWordsOpacity(intFromPercent(progress, 50, 100));
            applyHighlightOpacity();
        }
        else if (slider == brightnessSlider) {
            settings.setImageBrightness(intFromPercent(progress, -100, 100));
        }
        else if (slider == contrastSlider) {
            settings.setImageContrast(intFromPercent(progress, -80, 80));
        }
        else if (slider == saturationSlider) {
            settings.setImageSaturation(intFromPercent(progress, -100, 100));
        }
        else if (slider == blurSlider) {
            settings.setImageBlur(intFromPercent(progress, 0, 10));
        }
        else if (slider == shadowSizeSlider) {
            settings.setShadowSize(valueFromPercent(progress, 0f, 0.2f));
        }
        else if (slider == referenceSizeSlider) {
            settings.setReferenceTextSize(intFromPercent(progress, 40, 100));
        }
    }

    /**
     * Starts at 13 and becomes the auto-fit size after the first fitted render, or the value
     * restored from saved instance state.
     */
    private float getMaxFontSize() {
        return autoFontSize;
    }

    private float getMinFontSizePercent() {
        return 3f;
    }

    /**
     * Linear map of progress 0..100 onto min..max: progress 37 on 20..100 gives 20 + 37 × 80 / 100
     * = 49.6.
     */
    private float valueFromPercent(int progress, float min, float max) {
        return min + (progress * (max - min)) / 100f;
    }

    /**
     * Truncates toward zero: progress 33 on -20..100 gives 19.6, stored as 19, and progress 1 on
     * -80..80 gives -78.4, stored as -78.
     */
    private int intFromPercent(int progress, float min, float max) {
        return (int)valueFromPercent(progress, min, max);
    }

    /**
     * Inverse of valueFromPercent, truncated: a width of 50 on 20..100 gives 30 × 100 / 80 = 37.5,
     * shown as 37, and reading that progress back gives 49.6. Values outside the range give
     * progress below 0 or above 100.
     */
    private void setSliderValue(SliderView slider, float value, float min, float max) {
        int progress = (int) ((value - min) * 100f / (max - min));
        slider.setProgress(progress);
    }

    /**
     * The accent used for selected icons, tab indicators and the list adapters is the slider
     * progress colour.
     */
    private int getAccentColor() {
        return getSliderProgressColor();
    }

    private int getSliderProgressColor() {
        return getThemeColor("SliderProgressColor", Color.GRAY);
    }

    private int getSliderBarColor() {
        return getThemeColor("SliderBarColor", Color.LTGRAY);
    }

    private int getIconColor() {
        return getThemeColor("TextColor", Color.DKGRAY);
    }

    private int getListTextColor() {
        return getThemeColor("TextColor", Color.BLACK);
    }

    /**
     * Adds the uppercase and lowercase buttons for the selected word; both act through changeCase,
     * which does nothing without a selection.
     */
    private void addCaseButtons(LinearLayout layout) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        row.setPadding(dpToPx(36), 0, dpToPx(18), 0);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);

        uppercaseButton = createToolButton(DrawableIds.upperCase);
        row.addView(uppercaseButton);
        capitalizeButton = createToolButton(DrawableIds.lowerCase);
        row.addView(capitalizeButton);

        uppercaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCase(true);
            }
        });

        capitalizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCase(false);
            }
        });

        layout.addView(row);
    }

    /**
     * True only for text that has case and is entirely lowercase; strings without letters, such as
     * '123', give false because their upper and lower forms are equal.
     */
    private boolean isLowerCase(String value) {
        if (StringUtils.isNotEmpty(value)) {
            String upper = value.toUpperCase(Locale.getDefault());
            String lower = value.toLowerCase(Locale.getDefault());
            if (!upper.equals(lower)) {
                if (value.equals(lower)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirror of isLowerCase for all-uppercase text.
     */
    private boolean isUpperCase(String value) {
        if (StringUtils.isNotEmpty(value)) {
            String upper = value.toUpperCase(Locale.getDefault());
            String lower = value.toLowerCase(Locale.getDefault());
            if (!upper.equals(lower)) {
                if (value.equals(upper)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Bold and italic toggle the main text; each click flips the setting, relights the icons and
     * renders.
     */
    private void addToggleButtons(LinearLayout textTab) {
        LinearLayout buttonLayout = new LinearLayout(getActivity());
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);

        boldButton = createImageButton(DrawableIds.bold);
        buttonLayout.addView(boldButton);

        italicButton = createImageButton(DrawableIds.italic);
        buttonLayout.addView(italicButton);

        boldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettings().setBold(!getSettings().isBold());
                refreshToolButtons();
                render();
            }
        });

        italicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettings().setItalic(!getSettings().isItalic());
                refreshToolButtons();
                render();
            }
        });

        textTab.addView(buttonLayout);
    }

    private void addAlignmentButtons(LinearLayout textTab) {
        LinearLayout buttonLayout = new LinearLayout(getActivity());
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        // Left to right is forced so the left-align button stays on the left in right-to-left
        // locales.
        buttonLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        alignLeftButton = createImageButton(DrawableIds.alignLeft);
        buttonLayout.addView(alignLeftButton);

        alignCenterButton = createImageButton(DrawableIds.alignCenter);
        buttonLayout.addView(alignCenterButton);

        alignRightButton = createImageButton(DrawableIds.alignRight);
        buttonLayout.addView(alignRightButton);

        alignLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSettings().setTextAlignment(TextAlignment.LEFT);
				refreshToolButtons();
				render();
			}
		});

        alignCenterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSettings().setTextAlignment(TextAlignment.CENTER);
				refreshToolButtons();
				render();
			}
		});

        alignRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettings().setTextAlignment(TextAlignment.RIGHT);
				refreshToolButtons();
				render();
			}
		});

        textTab.addView(buttonLayout);
    }

    /**
     * Same toggles as addToggleButtons, applied to the reference line's style.
     */
    private void addReferenceStyleButtons(LinearLayout referenceTab) {
        LinearLayout buttonLayout = new LinearLayout(getActivity());
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);

        referenceBoldButton = createImageButton(DrawableIds.bold);
        buttonLayout.addView(referenceBoldButton);

        referenceItalicButton = createImageButton(DrawableIds.italic);
        buttonLayout.addView(referenceItalicButton);

        referenceBoldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSettings().setReferenceBold(!getSettings().isReferenceBold());
				refreshToolButtons();
				render();
			}
		});

        referenceItalicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSettings().setReferenceItalic(!getSettings().isReferenceItalic());
				refreshToolButtons();
				render();
			}
		});

        referenceTab.addView(buttonLayout);
    }

    /**
     * The three shadow buttons act as a radio group: each sets one ShadowStyle, and
     * refreshToolButtons lights only the matching one.
     */
    private void addShadowButtons(LinearLayout textTab) {
        LinearLayout buttonLayout = new LinearLayout(getActivity());
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);

        noShadowButton = createImageButton(DrawableIds.shadowNone);
        buttonLayout.addView(noShadowButton);

        shadowButton = createImageButton(DrawableIds.shadow);
        buttonLayout.addView(shadowButton);

        glowButton = createImageButton(DrawableIds.glow);
        buttonLayout.addView(glowButton);

        noShadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettings().setShadowEffect(ShadowStyle.NONE);
                refreshToolButtons();
                render();
            }
        });

        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettings().setShadowEffect(ShadowStyle.SHADOW);
                refreshToolButtons();
                render();
            }
        });

        glowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSettings().setShadowEffect(ShadowStyle.GLOW);
				refreshToolButtons();
				render();
			}
		});

        textTab.addView(buttonLayout);
    }

    /**
     * Clamps the width so the block ends within the image and is no wider than 97%, then shifts
     * the left edge so centred text keeps its centre and right-aligned text keeps its right edge.
     * Example: left 10, width 80, centred, pinched to 100: the limit is min(90, 97) = 90, the
     * change is 10, and the left edge moves to 10 - 5 = 5. The left edge is never set below 0.
     */
    private void setTextWidth(float scaledTextWidth) {
        TextSettings settings = getSettings();

        // calc allowed text width wrt text position
        float margin = 3f;
        float maxTextWidth = Math.min(100f - settings.getXPercent(), 100f - margin);
        float textWidth = Math.min(scaledTextWidth, maxTextWidth);

        float widthChange = textWidth - settings.getTextWidthPercent();
        settings.setTextWidthPercent(textWidth);

        // update left position to keep centered and right aligned text in place
        switch (settings.getTextAlignment()) {
            case CENTER:
                settings.setXPercent(Math.max(settings.getXPercent() - (widthChange / 2f), 0));
                break;

            case RIGHT:
                settings.setXPercent(Math.max(settings.getXPercent() - widthChange, 0));
                break;

            default:
                break;
        }
    }

    /**
     * Writes renderBitmap into the gallery at quality 90, in a folder built from the storage
     * helper's media folder and the app id; saveOrShareImage treats a null URI as failure.
     */
    private Uri saveImageToGallery(String filename) {
        String relativePath = MediaFiles.buildPath(getStorageHelper().getMediaFolder(filename), getAppDefinition().getAppId());
        return BitmapUtils.saveToGallery(getAppContext(), renderBitmap, filename, 90, relativePath);
    }

    /**
     * Saves the current frame at quality 90 and reports whether it was written; the export dialog
     * uses this through canSaveTo.
     */
    private boolean saveImageToFile(String filename) {
        return BitmapUtils.saveToFile(renderBitmap, filename, 90);
    }

    private void registerFile(String filename) {
        MediaFiles.scanFile(getBaseActivity(), filename);
    }

    /**
     * Connects ExportDialog to this fragment: it supplies the book, page, reference and
     * translations, writes still frames through canSaveTo, and on completion either shares the
     * video when the type is 2 or reports it as saved through the editor host.
     */
    private ExportDialog.Callbacks createCallbacks() {
        return new ExportDialog.Callbacks() {

            @Override
            public void onExportTypeChanged(int exportType) {
                setExportType(exportType);
            }

            @Override
            public String getDisplayName(int exportType) {
                return translate(exportType == 2 ? "Share_Video" : "Text_On_Image_Save_Video");
            }

            @Override
            public void onExportReady(Uri fileUri, String displayName, String type, int exportType) {
                if (exportType == 2) {
                    ShareIntentBuilder builder = new ShareIntentBuilder(getActivity(), getAppLabel());
                    logShareEvent("image-video", referenceInfo);
                    builder.sendVideo(translate("Share_Video"), fileUri, getReferenceLabel());
                    return;
                }
                getEditorHost().onVideoSaved(displayName, fileUri, type);
            }

            @Override
            public boolean isExportTypeAvailable(int exportType) {
                return true;
            }

            @Override
            public void onExportPath(String selected) {
                showWarning(selected);
            }

            @Override
            public FontInfoSource getFontInfoSource() {
                return page.findFontInfoSource(referenceInfo.getSectionId());
            }

            @Override
            public void onExportCancelled() {
                hideProgress();
            }

            @Override
            public void onSelectionStarted(TextSelection selection) {
                startSelection(selection);
            }

            @Override
            public String translate(String key) {
                return getLocalizedString(key);
            }

            @Override
            public ReferenceInfo getReferenceInfo() {
                return referenceInfo;
            }

            @Override
            public boolean canSaveTo(String filename) {
                return TextOnImageFragment.this.saveImageToFile(filename);
            }

            @Override
            public void onExportFileSaved(String saved) {
                showMessage(saved);
            }

            @Override
            public Book getBook() {
                return project;
            }

            @Override
            public Page getPage() {
                return page;
            }

            @Override
            public void onSelectionEnded(TextSelection selection) {
                endSelection(selection);
            }
        };
    }

    public void showExportOptions(int action) {
        // Opens the export dialog; 1 selects saving and 2 sharing.
        new ExportDialog(this, createCallbacks()).show(action);
    }

    /**
     * Needs both storage permissions and stops when either is not granted; the permission helper
     * receives 204 when saving and 205 when sharing. With scoped storage the JPEG goes into the
     * gallery by name; otherwise it is written to the export path, with its folder created first.
     * Sharing sends the URI with the reference as its label. Saving reports the filename, and the
     * URI only under scoped storage.
     */
    public void saveOrShareImage(int action) {
        int permissionRequestCode = action == 2 ? 205 : 204;
        PermissionHelper permissions = getPermissionHelper();
        boolean permissionGranted = permissions.requestStorage(permissionRequestCode);

        if (permissionGranted) {
            permissionGranted = permissions.requestWriteStorage(permissionRequestCode);
        }

        if (permissionGranted) {
            Uri uri = null;
			String filename = getExportFilePath(referenceInfo, "jpg");
            if (PlatformCheck.isScopedStorage()) {
                // Under scoped storage only a file name is used, so the path computed above is
                // replaced.
                filename = getExportFileName(referenceInfo) + ".jpg";
                uri = saveImageToGallery(filename);
            }
            else {
                FileUtils.createFolder(FileUtils.getFolder(filename));
                if (saveImageToFile(filename)) {
                    uri = getStorageHelper().getUriForFile(new File(filename));
                    registerFile(filename);
                }
            }

            if (uri != null) {
                if (action == 2) {
                    ShareIntentBuilder builder = new ShareIntentBuilder(getActivity(), getAppLabel());
                    logShareEvent("image", referenceInfo);
                    builder.sendImage(getLocalizedString("Share_Image"), uri, getReferenceLabel());
                } else {
                    Uri imgUri = PlatformCheck.isScopedStorage() ? uri : null;
                    getEditorHost().onImageSaved(filename, imgUri);
                }
            }
        }
    }

    private void pickImage() {
        if (canUsePhotoPicker()) {
            launchPhotoPicker();
        } else {
            pickImageLegacy();
        }
    }

    /**
     * Falls back to a content chooser limited to JPEG and PNG. It runs only below Android 13 and
     * only when requestIfNeeded returns true for the read permission; on Android 13 and later
     * nothing happens. The result arrives in the activity with request code 2000.
     */
    public void pickImageLegacy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && getPermissionHelper().requestIfNeeded(Permission.READ_EXTERNAL_STORAGE, 210)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            String[] mimeTypes = new String[]{"image/jpeg", "image/png"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivityForResult(intent, 2000);
            }
        }
    }

    /**
     * Only called when the picker is available, which is also the only case in which
     * registerPhotoPicker assigned the launcher.
     */
    private void launchPhotoPicker() {
        photoPickerLauncher.launch(
                new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build()
        );
    }

    private String getReferenceLabel() {
        return getAppDefinition().formatReference(referenceInfo);
    }

    private EditorHost getEditorHost() {
        return getBaseActivity().getEditorHost();
    }

    private TextSettings getSettings() {
        return settings;
    }

    /**
     * Overlay rendering follows the base class's isHtmlRenderingEnabled switch; when it is off,
     * the text is always drawn directly.
     */
    private boolean shouldBuildOverlay() {
        return isHtmlRenderingEnabled();
    }

    /**
     * Creates the TextRenderer once, attached to the root view; it is called from onCreateView and
     * on every text draw, so it follows the overlay switch. When the switch is off, all renderer
     * state is released. If construction throws, renderer stays null and drawRender keeps drawing
     * the text directly without requesting overlays.
     */
    private void initRenderer() {
        if (!shouldBuildOverlay()) {
            releaseResources();
            return;
        }

        if (renderer != null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null && rootView instanceof ViewGroup) {
            try {
                renderer = new TextRenderer(
                        activity,
                        (ViewGroup)rootView,
                        getRendererOption(0)
                );
            }
            catch (Exception e) {
                renderer = null;
            }
        }
    }

    /**
     * Prefers the book's default family for this page and falls back to the app's default font
     * when there is no book or page or the book names none. The family is stored and loaded, so
     * the first draw uses it.
     */
    private void loadDefaultFont() {
        String family = null;
        if (page != null && project != null) {
            family = project.getDefaultFontFamily(page);
        }
        if (StringUtils.isEmpty(family)) {
            family = getAppDefinition().getConfig().getFonts().getDefaultFont().getFamilyName();
        }
        getSettings().setFontFamily(family);
        updateFontFamily();
    }

    /**
     * fontFamily is the loaded family used by direct drawing and by word hit-testing, so it must
     * be refreshed whenever the family in the settings changes.
     */
    private void updateFontFamily() {
        String family = getSettings().getFontFamily();
        fontFamily = getFontManager().loadFontFamily(getContext(), getAppDefinition(), family);
    }

    /**
     * Drops each bitmap derived from the current image, so the next render starts by decoding
     * again. Pending and queued request state is cleared, so a result still on its way no longer
     * matches pendingRequestId, which is now 0 while ids start at 1, and is recycled when it
     * arrives. With preserveOverlay, the last overlay and its key stay, so the next frame shows
     * the old text until a new overlay arrives.
     */
    private void resetRenderState(boolean preserveOverlay) {
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        blurredBitmap = null;
        recycleAdjustedBitmap();

        if (renderBitmap != null) {
            renderBitmap.recycle();
            renderBitmap = null;
        }

        // A posted task is cancelled before its field is cleared below; otherwise it could still
        // run against the reset state.
        if (previewView != null && delayedRenderTask != null) {
            previewView.removeCallbacks(delayedRenderTask);
        }

        if (!preserveOverlay) {
            recycleOverlay();
            overlayTextHeight = 0;
            lastRenderedKey = null;
        }

        pendingRenderKey = null;
        pendingRequestId = 0;
        queuedRenderKey = null;
        lastRequestTime = 0L;
        delayedRenderTask = null;
    }

    /**
     * Tears down overlay rendering: it cancels the delayed task, releases the renderer, frees the
     * overlay and resets every request field, including requestCounter, so ids start again from 1
     * with a new renderer. It runs when the view is destroyed and whenever overlays are switched
     * off.
     */
    private void releaseResources() {
        if (previewView != null && delayedRenderTask != null) {
            previewView.removeCallbacks(delayedRenderTask);
        }

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        recycleOverlay();
        overlayTextHeight = 0;
        requestCounter = 0;
        pendingRequestId = 0;
        lastRenderedKey = null;
        pendingRenderKey = null;
        queuedRenderKey = null;
        lastRequestTime = 0L;
        delayedRenderTask = null;
    }
}
