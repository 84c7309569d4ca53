/*
 * Base activity for the app's screens. It sets up the navigation drawer, the toolbar and
 * edge-to-edge insets, and swaps fragments in a content container that the subclass supplies.
 * processPermissionRequest gates content on the access mode in the shared AppState: open access, a
 * device allow-list, a hashed per-device access code, a registration screen, or a calculator
 * screen that a matching code resets. It reports the outcome to an AccessCallback. Permission
 * results that arrive while the UI is inactive are parked on the application object and replayed
 * in onResume. Subclasses supply the content view, the container id and hooks such as
 * onFragmentChanged, and call setAppConfig, which most helpers read through getSettings.
 */
package app.base;

import app.access.AccessConfig;
import app.access.AccessMode;
import app.access.ButtonKind;
import config.ImageAsset;
import config.LayoutDirection;
import app.access.StringEntry;
import config.PreferenceStore;
import app.access.RepeatPolicy;
import config.TrialSettings;

import app.download.Analytics;
import app.download.DateUtils;
import app.download.StringUtils;
import util.Translator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fragments.AccessCodeDialog;
import fragments.CalculatorFragment;
import fragments.DocumentFragment;
import fragments.FontChooserDialog;
import fragments.Message;
import fragments.MessageDialog;
import fragments.MessageListener;
import fragments.PinEntryFragment;
import fragments.ResizeKeyboardDialog;
import fragments.SettingsFragment;
import fragments.SettingsListDialog;
import fragments.SettingsTimeDialog;
import fragments.ShareFragment;
import fragments.TypedFragment;
import fragments.UserFragment;
import fragments.UsersListFragment;

import account.AccountFragment;
import account.ChangePasswordFragment;
import account.ChangeProfileFragment;
import account.DeleteAccountFragment;
import account.EnterPasswordFragment;
import account.LoginFragment;
import account.SignInFragment;
import account.SignUpFragment;

import widget.AccessCallback;
import widget.ConfirmHandler;
import widget.CustomTypefaceSpan;
import widget.LoadingDialog;
import widget.SettingsListener;
import widget.UserActionListener;

import markup.html.RenderMode;
import text.TextPanel;

import app.util.BitmapUtils;
import helper.Hasher;

import news.FeedFragment;

import startup.StartupService;

import data.DataStore;

import language.LanguageSettings;

import config.AppConfig;
import config.AppState;

import menu.MenuEntry;

import preferences.PreferenceItem;

import feeds.Feed;
import feeds.FeedItem;

import documents.Document;

public abstract class BaseActivity extends AppCompatActivity implements SettingsListener, TextPanel.FontListener,
        UserActionListener, PinEntryFragment.Listener, CalculatorFragment.Listener, AccountFragment.Listener {

    /**
     * Set through setAppConfig. Until then getSettings returns null, and the methods that guard
     * for it skip their work. Any method that dereferences getAppConfig or getSettings without a
     * check requires it to be set first.
     */
    private AppConfig appConfig = null;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    /**
     * Cleared by hideActionBar and set again by showActionBar when it actually shows a hidden bar.
     * isInteractive reports it, so callers can tell whether navigation is currently offered.
     */
    private boolean canNavigate = true;

    private LoadingDialog loadingDialog;

    /**
     * Goes up by one on every replaceFragment call and names that back stack entry "tr-N". It is
     * never reset during the activity's life, so names stay unique. showPinFragment records the
     * latest name.
     */
    private int transactionCounter = 0;

    /**
     * Numeric kind of the screen on display. It is taken from a TypedFragment or set directly: 5
     * by showCalculator, 24 by showRegisterFragment, 8 by openDocument, 9 by the feed paths, 4 by
     * showShareFragment and 22 by showAddUserFragment. The back stack listener resets it to 0.
     */
    private int fragmentType = 0;
    /**
     * Callback from the most recent processPermissionRequest call. It is kept so that a grant with
     * request code 200 can run the same access check again and report to the same receiver.
     */
    private AccessCallback pendingCallback;

    /**
     * Guards ensureContentView so setContentView runs once, even when both the calculator and the
     * registration paths ask for the content view.
     */
    private boolean contentViewSet = false;

    /**
     * The base returns null, so subclasses override it to supply the root view. initDrawer and
     * ensureContentView both call it, and initDrawer calls it twice, so the view it returns must
     * contain the drawer and navigation ids.
     */
    public View createContentView() {
        return null;
    }

    /**
     * Hook for subclasses. The base returns null, which makes showResizeKeyboardDialog show
     * nothing.
     */
    public ResizeKeyboardDialog createSettingsResizeDialog(int option, SettingsListener listener) {
        return null;
    }

    /**
     * calculateLuminance gives 0 for black and 1 for white, and anything above the midpoint counts
     * as light, so the bar gets dark icons. For example, white gives 1.0 and so true, while pure
     * red gives about 0.21 and so false.
     */
    private boolean isLightColor(int color) {
        return (ColorUtils.calculateLuminance(color) > 0.5);
    }

    protected int getToolbarHeight() {
        return dpToPx(56);
    }

    protected int getFooterHeight() {
        return dpToPx(60);
    }

    protected int getActionBarColor() {
        // Background comes from the ui.bar.action background-color style, with black as the
        // fallback argument for parseColor. getActionBarBackground dereferences getSettings, so
        // settings must be loaded first.
        return BitmapUtils.parseColor(getActionBarBackground(), Color.BLACK);
    }

    protected int getAccentColor() {
        // Accent comes from the action bar text colour style, with white as the fallback. It tints
        // the drawer arrow, the home and close indicators and the overflow icon.
        return BitmapUtils.parseColor(getActionBarForeground(), Color.WHITE);
    }

    public boolean isTablet() {
        return BitmapUtils.isTablet(this);
    }

    public boolean isLandscape() {
        return BitmapUtils.isLandscape(this);
    }

    public int getStatusBarHeight() {
        Rect rect = new Rect();
        // The top of the visible frame is the space the status bar takes from this window. It is
        // clamped to at least 0.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = Math.max(rect.top, 0);
        // Before the window has been laid out the frame top can still be 0, so the platform's
        // status_bar_height dimension is used instead. When that resource is not found, the result
        // stays 0.
        if (height == 0) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return height;
    }

    public int getActionBarHeight() {
        // Try the action bar itself first
        int height = getSupportActionBar().getHeight();
        // The bar reports 0 until it has been measured, so the theme's actionBarSize attribute is
        // converted to pixels for the current display instead. If the theme does not resolve that
        // attribute, 0 is returned.
        if (height == 0) {
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(
                    android.R.attr.actionBarSize, tv, true)) {

                height = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        getResources().getDisplayMetrics()
                );
            }
        }
        return height;
    }

    protected boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected boolean isDrawerClosed() {
        return !isDrawerOpen();
    }

    protected void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    protected void lockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected void unlockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Right-to-left layouts get the mirrored home drawable so the icon points the correct way,
     * tinted with the accent colour. isRtl recomputes the direction and writes it to preferences
     * on every call.
     */
    protected void updateHomeIcon() {
        if (drawerToggle != null) {
            int res = isRtl() ? DrawableIds.home_rtl : DrawableIds.home_ltr;
            int color = getAccentColor();
            Drawable drawable = getDrawableTinted(res, color);
            drawerToggle.setHomeAsUpIndicator(drawable);
        }
    }

    /**
     * Turning the drawer indicator off makes the toggle show the tinted close drawable in place of
     * its animated hamburger and arrow icon.
     */
    protected void showCloseIndicator() {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            Drawable drawable = BitmapUtils.getTintedDrawable(this, DrawableIds.home_close, getAccentColor());
            drawerToggle.setHomeAsUpIndicator(drawable);
        }
    }

    /**
     * Switches the toggle to the custom home drawable, mirrored for right-to-left layouts, in
     * place of the animated drawer icon.
     */
    protected void showHomeIndicator() {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            updateHomeIcon();
        }
    }

    protected Drawable getDrawableTinted(int res, int color) {
        return BitmapUtils.getTintedDrawable(this, res, color);
    }

    protected void initDrawer(int layoutId, int navigationId) {
        // Both lookups call createContentView again. The returned layout must hold both ids,
        // because the toggle, the listener and the insets below use the results without checks.
        drawerLayout = createContentView().findViewById(layoutId);
        navigationView = createContentView().findViewById(navigationId);

        // The toggle connects the toolbar's home button to the drawer. The two string ids are the
        // accessibility descriptions it announces for the open and close actions.
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                StringIds.drawer_open,
                StringIds.drawer_close
        ) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        // Icon color
        drawerToggle.getDrawerArrowDrawable()
                .setColor(getAccentColor());

        updateHomeIcon();
        // Registering the toggle as a drawer listener lets it follow the slide offset and drawer
        // state changes.
        drawerLayout.addDrawerListener(drawerToggle);

        // Transparent status bar
        drawerLayout.setStatusBarBackgroundColor(Color.TRANSPARENT);

        applyDrawerInsets(drawerLayout, navigationView);
    }

    /**
     * Pads the navigation view so its items clear the system bars and any display cutout. Only the
     * edge the drawer is attached to gets the safe inset, and the other side keeps its padding.
     * For example, in landscape with a 24 px left bar and an 80 px left cutout, a left drawer gets
     * 80 px of left padding. The bottom always takes the system bar inset.
     */
    private void applyDrawerInsets(DrawerLayout decorView, NavigationView navView) {
        ViewCompat.setOnApplyWindowInsetsListener(navView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            DisplayCutoutCompat displayCutout = insets.getDisplayCutout();
            int cutoutLeft = displayCutout != null ? displayCutout.getSafeInsetLeft() : 0;
            int cutoutRight = displayCutout != null ? displayCutout.getSafeInsetRight() : 0;
            int safeLeft = Math.max(systemBars.left, cutoutLeft);
            int safeRight = Math.max(systemBars.right, cutoutRight);
            DrawerLayout.LayoutParams navViewParams = (DrawerLayout.LayoutParams) v.getLayoutParams();
            // The drawer gravity may be START or END, which depend on layout direction. Resolving
            // it to an absolute value shows which physical edge the drawer sits on, so START in a
            // right-to-left layout becomes RIGHT.
            int drawerGravity = GravityCompat.getAbsoluteGravity(navViewParams.gravity, v.getLayoutDirection());
            boolean isLeftDrawer = (drawerGravity & Gravity.LEFT) == Gravity.LEFT;
            int paddingLeft = isLeftDrawer ? safeLeft : v.getPaddingLeft();
            int paddingRight = isLeftDrawer ? v.getPaddingRight() : safeRight;
            v.setPadding(paddingLeft, v.getPaddingTop(), paddingRight, systemBars.bottom);
            return insets;
        });

        // Asks for a fresh insets pass so the new listener runs even if insets were already
        // dispatched before it was set.
        ViewCompat.requestApplyInsets(navView);
    }

    protected ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back callback is registered during creation with this activity as its lifecycle
        // owner, so it is tied to the activity's lifecycle.
        registerBackHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the application the UI is going away. onRequestPermissionsResult checks that state
        // to decide whether to deliver a result now or queue it for onResume.
        getAppApplication().onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PreferencesProvider application = getAppApplication();
        application.onActivityResumed();

        // Check if we have been waiting to report a granted permission
        if (application.hasPendingPermissionGrant()) {
            // Inform derived class that permission has been granted
            int permissionRequestCode = application.getPendingGrantCode();
            // Each pending flag is cleared before its callback runs, so a callback that starts
            // another request or causes another resume does not deliver the same code twice.
            application.clearPendingGrant();
            onPermissionGranted(permissionRequestCode);
        }

        // Check if we have been waiting to report a denied permission
        if (application.hasPendingPermissionDenial()) {
            // Inform derived class that permission has been denied
            int permissionRequestCode = application.getPendingDenialCode();
            application.clearPendingDenial();
            onPermissionDenied(permissionRequestCode);
        }

    }

    protected void setSecureFlag() {
        // Prevent screenshots
        Window window = getWindow();
        if (window != null) {
            // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps
            // preview. getWindow can return null, hence the check.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    protected void initLoadingDialog() {
        loadingDialog = LoadingDialog.create(this);
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Back handling works in two layers. When isBackBlocked is true, the callback consumes the
     * back event and does nothing. Otherwise it disables itself and re-dispatches, so the next
     * callback or the default behaviour runs, such as popping the fragment back stack or
     * finishing. The finally block re-enables it even if that throws. Without the temporary
     * disable, the re-dispatch would reach this same callback again.
     */
    private void registerBackHandler() {
        OnBackPressedCallback callback =
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (!isBackBlocked()) {
                            setEnabled(false);
                            try {
                                getOnBackPressedDispatcher().onBackPressed();
                            } finally {
                                setEnabled(true);
                            }
                        }
                    }
                };

        getOnBackPressedDispatcher().addCallback(this, callback);

        // Any push or pop of the back stack clears the fragment type to 0 and notifies the
        // subclass. syncFragmentType can read the type back from the fragment now in the
        // container.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            setFragmentType(0);
            onFragmentChanged();
        });
    }

    /**
     * Runs only when trial settings exist and are enabled. The first run stores today under
     * start-date as yyyy-MM-dd, and later runs parse that value back. A value that fails to parse
     * is logged, and today is used instead. Both dates have HOUR set to 0 before
     * TrialSettings.isExpired compares them. Once expired, getExpiryHandler is called without a
     * check, so a subclass that enables trials must return a handler from it.
     */
    protected void checkTrialExpiry() {
        AppState settings = getSettings();
        TrialSettings trial = settings != null ? settings.getTrialSettings() : null;
        if (trial != null && trial.isEnabled()) {
            // Get start date
            Calendar startDate = Calendar.getInstance();
            startDate.set(Calendar.HOUR, 0);
            SharedPreferences preferences = getAppPreferences();
            String startDateStr = preferences.getString("start-date", "");
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if (StringUtils.hasText(startDateStr)) {
                try {
                    Date date = simpleDateFormat.parse(startDateStr);
                    if (date != null) {
                        startDate.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Save it
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("start-date", simpleDateFormat.format(startDate.getTime()));
                edit.apply();
            }
            // Get current date
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR, 0);
            // Perform comparison
            if (trial.isExpired(startDate, today)) {
                // Trial has expired
                getExpiryHandler().handleExpiry();
                // Can exit when Ok clicked
                ConfirmHandler okClicked = new ConfirmHandler() {
                    @Override
                    public void onConfirm() {
                        if (getSettings().getTrialSettings().exitOnExpiry()) {
                            finish();
                        }
                    }
                };
                // The message appears once, tracked by the settings flag, and its OK finishes the
                // activity only when exitOnExpiry is set. On later checks the activity finishes at
                // once when exitOnExpiry is set, and otherwise carries on.
                if (!settings.isTrialMessageShown()) {
                    // Show message once
                    settings.setTrialMessageShown(true);
                    showMessageDialog("", trial.getMessage(), okClicked, false);
                } else if (trial.exitOnExpiry()) {
                    finish();
                }
            }
        }
    }

    protected ExpiryHandler getExpiryHandler() {
        return null;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Reads the keep-screen-on preference, defaulting to false, on every call. Calling it again
     * after the setting changes both adds and removes the window flag as needed.
     */
    protected void applyKeepScreenOn() {

        // Prevent screen timeout if requested by user
        if (getPreferenceStore().getBoolean("keep-screen-on", false)) {
            // Prevent screen timeout
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Allow screen timeout
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected AccessConfig getAccessConfig() {
        return getSettings().getAccessConfig();
    }

    protected PreferenceStore getPreferenceStore() {
        return getAppConfig().getState().getPreferences();
    }

    /**
     * Shows the PIN screen only in code-required mode on a listed device. It passes request code
     * 1, while requestPinChange passes 2 unconditionally.
     */
    protected void requestPinEntry() {
        if (requiresAccessCode()) {
            showPinFragment(1);
            onFragmentChanged();
        }
    }

    protected void requestPinChange() {
        showPinFragment(2);
        onFragmentChanged();
    }

    /**
     * A PIN counts as present when the stored transaction-pin value has text. showPinFragment
     * writes that value and clearTransactionPin removes it.
     */
    protected boolean hasTransactionPin() {
        return StringUtils.hasText(getTransactionPin());
    }

    protected String getTransactionPin() {
        return getSettings().getPreferences().getString("transaction-pin", "");
    }

    protected void clearTransactionPin() {
        AppState settings = getSettings();
        if (settings != null) {
            settings.getPreferences().remove("transaction-pin");
        }
    }

    /**
     * Name of the newest back stack entry. Before any replaceFragment call this is tr-0, which
     * matches no entry.
     */
    private String currentTransactionTag() {
        return "tr-" + transactionCounter;
    }

    /**
     * Increments before reading, so the first entry is named tr-1.
     */
    private String newTransactionTag() {

        transactionCounter++;
        return currentTransactionTag();
    }

    protected String translate(String key) {
        return Translator.INSTANCE.translate(key);
    }

    protected String formatText(String key, Object... args) {
        return Translator.INSTANCE.format(key, args);
    }

    protected boolean openUrl(String url) {
        return launchIntent(url, Intent.ACTION_VIEW);
    }

    /**
     * Reads the type from whatever fragment sits in the content container, or uses 0 for an empty
     * container or an untyped fragment, and stores it. Unlike updateFragmentType, a 0 here does
     * overwrite the stored type.
     */
    protected int syncFragmentType() {
        int fragmentType = 0;
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContentContainerId());
        if (fragment != null && fragment instanceof TypedFragment) {
            fragmentType = ((TypedFragment) fragment).getFragmentType();
        }
        setFragmentType(fragmentType);
        return fragmentType;
    }

    /**
     * Maps the configured LayoutDirection to a View constant, defaulting to left-to-right when
     * settings or the value are missing or the case is unhandled. FROM_INTERFACE_LANGUAGE follows
     * the language's right-to-left flag. FROM_TEXT defers to getDefaultLayoutDirection, which
     * subclasses may override.
     */
    protected int getLayoutDirection() {
        AppState settings = getSettings();
        int layoutDirection = View.LAYOUT_DIRECTION_LTR;
        if (settings != null) {
            LayoutDirection value = settings.getLayoutDirection();
            if (value != null) {
                switch (value) {
                    case RIGHT_TO_LEFT:
                        layoutDirection = View.LAYOUT_DIRECTION_RTL;
                        break;
                    case FROM_INTERFACE_LANGUAGE:
                        LanguageSettings language = settings.getLanguageSettings();
                        if (language != null && language.getLanguage().isRightToLeft()) {
                            layoutDirection = View.LAYOUT_DIRECTION_RTL;
                        }
                        break;
                    case FROM_TEXT:
                        layoutDirection = getDefaultLayoutDirection();
                        break;
                    default:
                        break;
                }
            }
            // The result is written to the layout-direction preference whenever settings exist, so
            // every isRtl and updateHomeIcon call also performs this write.
            settings.getPreferences().putInt("layout-direction", layoutDirection);
        }
        return layoutDirection;
    }

    protected int getDefaultLayoutDirection() {
        return View.LAYOUT_DIRECTION_LTR;
    }

    protected boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Only the users list reacts. Any other fragment in the container is left alone.
     */
    protected void refreshCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContentContainerId());
        if (fragment instanceof UsersListFragment) {
            ((UsersListFragment) fragment).refresh();
        }
    }

    /**
     * Title of the feed last opened through openFeed or openFeedOrLink. It is an empty string when
     * the stored id is missing or matches no feed.
     */
    protected String getCurrentFeedTitle() {
        String feedId = getPreferenceStore().getString("current-feed-id", "");
        Feed feed = getAppConfig().getFeeds().findFeed(feedId);
        if (feed != null) {
            return feed.getTitle();
        }
        return "";
    }

    /**
     * Title of the document last opened by openDocument. It is an empty string when the stored
     * file name is missing or matches no document.
     */
    protected String getCurrentDocumentTitle() {
        String documentId = getPreferenceStore().getString("current-document-filename", "");
        Document document = getAppConfig().getDocuments().find(documentId);
        if (document != null) {
            return document.getTitle();
        }
        return "";
    }

    protected void onSetupComplete() { }

    protected void onFragmentChanged() { }

    protected void handleItemSelected(int index) { }

    /**
     * The interface callbacks forward to protected hooks, which subclasses override to react to
     * list selection.
     */
    @Override
    public void onItemSelected(int index) { handleItemSelected(index); }

    protected void handleSelectionChanged(int index) { }

    @Override
    public void onSelectionChanged(int index) { handleSelectionChanged(index); }

    private boolean isUserRegistered() {

        // Get user id
        String userId = getAppPreferences().getString("registered-user-id", "");
        if (StringUtils.hasText(userId)) {
            Log.i("AB-Register", "User already registered");
            return true;
        }

        // No user id
        return false;
    }

    /**
     * Uses only the first device id, grouped by StringUtils.group with a size of 2, for the
     * access-denied message. It returns an empty string when no id is available.
     */
    private String getFormattedDeviceId() {

        // Check that at least one device id is available
        List<String> deviceIds = getSessionState().getDeviceIds();
        if (deviceIds != null && !deviceIds.isEmpty()) {

            // Return the first device id
            return StringUtils.group(deviceIds.get(0), 2);
        }
        return "";
    }

    private DeviceIdentity getSessionState() {
        return getAppApplication().getDeviceIdentity();
    }

    protected void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    protected int getFragmentType() { return fragmentType; }

    /**
     * The base returns 0, which is not a view id. Every fragment helper here uses this container,
     * so subclasses override it before using them.
     */
    protected int getContentContainerId() {
        return 0;
    }

    /**
     * Removes the calculator and registration overlays in one transaction and restores normal
     * navigation. commitAllowingStateLoss lets it run from delayed or listener callbacks even
     * after state has been saved. The loading dialog is recreated first. onContentReset then lets
     * the subclass rebuild its content.
     */
    private void resetFragments() {

        initLoadingDialog();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Remove calculator fragment
        Fragment fragment = fragmentManager.findFragmentByTag("Fragment-Calculator");
        if (fragment != null) {
            transaction.remove(fragment);
        }

        // Remove register fragment
        fragment = fragmentManager.findFragmentByTag("Fragment-Users-Register");
        if (fragment != null) {
            transaction.remove(fragment);
        }

        transaction.commitAllowingStateLoss();

        unlockDrawer();
        onContentReset();
    }

    private String getStoredAccessCode() {
        return getAppPreferences().getString("access-code", "");
    }

    /**
     * Returns null only when the application object itself is null.
     */
    protected SharedPreferences getAppPreferences() {
        PreferencesProvider application = getAppApplication();
        if (application != null) {
            return application.getAppPreferences();
        }
        return null;
    }

    protected AppConfig getAppConfig() {
        return appConfig;
    }

    protected AppState getSettings() {
        if (appConfig != null) {
            return appConfig.getState();
        }
        return null;
    }

    protected void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    protected boolean hasSettings() {
        return getSettings() != null;
    }

    protected LanguageSettings getLanguageSettings() {
        AppState settings = getSettings();
        if (settings != null) {
            return settings.getLanguageSettings();
        }
        return null;
    }

    /**
     * The application context must implement PreferencesProvider, or this cast throws
     * ClassCastException.
     */
    protected PreferencesProvider getAppApplication() {
        return (PreferencesProvider) getApplicationContext();
    }

    protected DataStore getDataStore() {
        return getAppApplication().getDataStore();
    }

    protected Analytics getAnalytics() {
        return getAppApplication().getAnalytics();
    }

    /**
     * Resolves an activity class from a base name, such as Intro or ImageViewer, through the
     * application object.
     */
    private Class getActivityClass(String baseName) {
        return getAppApplication().getActivityClass(baseName);
    }

    protected Class getMainClass() {
        return getAppApplication().getMainActivityClass();
    }

    protected Class getEntryClass() {
        return getAppApplication().getEntryActivityClass();
    }

    protected Class getIntroClass() {
        return getActivityClass("Intro");
    }

    protected Class getImageViewerClass() {
        return getActivityClass("ImageViewer");
    }

    protected FontProvider getFontProvider() {
        return FontProvider.INSTANCE;
    }

    protected int dpToPx(int dp) {
        return BitmapUtils.dpToPx(this, dp);
    }

    /**
     * Types 5 and 24 are the ones set by showCalculator and showRegisterFragment. Every other
     * type, including 0, counts as content.
     */
    protected boolean isContentScreen() {
        return getFragmentType() != 5 &&
                getFragmentType() != 24;
    }

    /**
     * Code 200 reruns the access check with the callback saved by the last
     * processPermissionRequest call. Code 203 forwards to the share fragment if one is found by
     * its tag. Other codes are ignored here, and subclasses may override the method.
     */
    protected void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 200:
                processPermissionRequest(pendingCallback);
                break;
            case 203:
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Share");
                if (fragment != null) {
                    ((ShareFragment) fragment).onPermissionGranted();
                }
                break;
        }
    }

    protected void onPermissionDenied(int requestCode) { }

    /**
     * Empty names are ignored. The file name and the fullscreen flag travel to the image viewer
     * activity as extras.
     */
    protected void openImageViewer(String filename, boolean fullscreen) {
        if (StringUtils.hasText(filename)) {

            Intent intent = new Intent(this, getImageViewerClass());
            Bundle extras = new Bundle();
            extras.putString("image-filename", filename);
            extras.putBoolean("fullscreen", fullscreen);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * Stores the file name so getCurrentDocumentTitle can resolve it, then pushes the document
     * fragment and marks type 8.
     */
    protected void openDocument(String filename) {
        DocumentFragment fragment = DocumentFragment.newInstance(filename);
        getPreferenceStore().putString("current-document-filename", filename);
        replaceFragment(fragment, "Fragment-Document");
        setFragmentType(8);
        onFragmentChanged();
    }

    /**
     * Opens the feed with link type -1, records the id for getCurrentFeedTitle, logs analytics
     * event 9 with the id and marks type 9.
     */
    protected void openFeed(String feedId) {
        FeedFragment fragment = FeedFragment.newInstance(feedId, -1);
        getPreferenceStore().putString("current-feed-id", feedId);
        replaceFragment(fragment, "Fragment-Feed");
        setFragmentType(9);
        getAnalytics().logEvent(9, feedId);
        onFragmentChanged();
    }

    protected void openFeedOrLink(String feedId, int linkType) {
        // Try feed
        FeedItem item = getAppConfig().getFeeds().findItem(feedId, linkType);
        // A missing item does nothing. Link items open with ACTION_VIEW; one that no app handles
        // does nothing.
        if (item != null) {
            if (item.isFeed()) {
                // Open feed
                FeedFragment fragment = FeedFragment.newInstance(feedId, linkType);
                getPreferenceStore().putString("current-feed-id", feedId);
                replaceFragment(fragment, "Fragment-Feed");
                setFragmentType(9);
                getAnalytics().logEvent(9, feedId);
                onFragmentChanged();
            } else {
                // Open link
                launchIntent(item.getUrl(), Intent.ACTION_VIEW);
            }
        }
    }

    /**
     * The cast throws if a fragment of another class was registered under the settings tag.
     */
    private SettingsFragment getSettingsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Settings");
        if (fragment != null) {
            return (SettingsFragment) fragment;
        }
        return null;
    }

    /**
     * Each account screen is pushed onto the back stack under its own tag, so back returns to the
     * screen that opened it.
     */
    protected void showSignInFragment() {
        Fragment fragment = SignInFragment.newInstance();
        replaceFragment(fragment, "Fragment-Account-Sign-In");
        onFragmentChanged();
    }

    protected void showSignUpFragment() {
        Fragment fragment = SignUpFragment.newInstance();
        replaceFragment(fragment, "Fragment-Account-Sign-Up");
        onFragmentChanged();
    }

    protected void showLoginFragment() {
        Fragment fragment = LoginFragment.newInstance();
        replaceFragment(fragment, "Fragment-Account-Login");
        onFragmentChanged();
    }

    protected void showChangePasswordFragment() {
        Fragment fragment = ChangePasswordFragment.newInstance();
        replaceFragment(fragment, "Fragment-Account-Change-Password");
        onFragmentChanged();
    }

    /**
     * Returns null when settings are not loaded, and getAccentColor then passes null to parseColor
     * with white as the fallback.
     */
    protected String getActionBarForeground() {
        AppState state = getSettings();
        if (state != null) {
            return state.getStyle("ui.bar.action", "color");
        }
        return null;
    }

    protected String getActionBarBackground() {
        return getSettings().getStyle("ui.bar.action", "background-color");
    }

    /**
     * The bar colour call is skipped from API 35 on, where apps draw edge to edge. The light or
     * dark icon choice is still applied from the given colour.
     */
    public void setNavBarColor(int color) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.setNavigationBarColor(color);
        }

        // Opt out of enforced contrast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }
        setNavBarLightMode(color);
    }

    /**
     * Contrast enforcement would put a translucent scrim behind the navigation buttons. Turning it
     * off keeps the chosen colour and icon appearance as set.
     */
    private void setNavBarLightMode(int color) {
        Window window = getWindow();

        // Opt out of enforced contrast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }

        // Set icons dark or light depending on given color
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(window, window.getDecorView());
        // A light colour gets dark navigation icons and a dark colour gets light ones, using the
        // same luminance test as the status bar.
        controller.setAppearanceLightNavigationBars(isLightColor(color));
    }

    private void setStatusBarLightMode(int color) {
        Window window = getWindow();
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(isLightColor(color));
    }

    /**
     * Only switches the icon appearance of each bar from the luminance of the given colours. It
     * does not paint the bars.
     */
    public void setSystemBarStyles(int statusColor, int navColor) {
        setStatusBarLightMode(statusColor);
        setNavBarLightMode(navColor);
    }

    /**
     * Runs the configured access check and reports the result through callback.onResult. When a
     * code is required and the device still lacks a needed runtime permission, an explanation
     * dialog is shown instead. Its OK requests the permission, and the method returns without
     * calling back. A later grant with request code 200 reruns the check with the stored callback.
     * With no settings loaded, nothing happens and the callback is never called.
     */
    protected void processPermissionRequest(AccessCallback callback) {
        AppState appState = getSettings();
        pendingCallback = callback;
        if (appState != null) {

            AccessConfig accessConfig = appState.getAccessConfig();
            AccessMode userAccessStrategy = accessConfig.getMode();

            // Permission request
            DeviceIdentity session = getSessionState();
            PermissionHelper permissionHelper = createPermissionRequest();
            boolean permissionRequestRequired = accessConfig.requiresCode();
            // All three conditions must hold: the mode needs a code, the session needs a
            // permission, and the permission is not yet held. Otherwise the method goes straight
            // to the mode check.
            if (permissionRequestRequired &&
                    session.needsPermission() &&
                    !session.hasPermission(permissionHelper)) {

                // Explain why permissions needed
                ConfirmHandler okHandler = new ConfirmHandler() {
                    @Override
                    public void onConfirm() {
                        getSessionState().requestPermission(createPermissionRequest());
                    }
                };
                String explanation = accessConfig.getStrings().getText("Access_Explain_Permission");
                showMessageDialog(getAppConfig().getTitle(), explanation, okHandler, false);
                return;
            }

            boolean accessGranted = false;

            // ANY_DEVICE grants access. RESTRICTED_DEVICES grants only for a listed device and
            // otherwise shows the denial dialog, which finishes on OK. CALCULATOR shows the
            // calculator and reports false. Any unhandled mode reports false.
            switch (userAccessStrategy) {
                case ANY_DEVICE:
                    accessGranted = true;
                    break;
                case RESTRICTED_DEVICES:
                    accessGranted = checkRestrictedDevices(accessConfig);
                    if (!accessGranted) {
                        // Device is restricted
                        showAccessDenied();
                    }
                    break;
                // A listed device is granted at once. Otherwise, a session with no device id ends
                // in an error dialog that finishes the activity. A stored code that still matches
                // one of the device ids grants access. Anything else opens the code dialog while
                // reporting false.
                case CODE_REQUIRED:
                    accessGranted = requiresAccessCode();
                    if (!accessGranted) {
                        if (!session.hasDeviceIds()) {
                            // Cannot get the device id
                            showErrorDialog("Device ID not found");
                        } else if (validateAccessCode(getStoredAccessCode())) {
                            // Stored access code valid: set access to granted
                            accessGranted = true;
                        } else {
                            // Access code has to be entered
                            showAccessCodeInput();
                        }
                    }
                    break;
                // Registration is shown unless shouldShowRegistration says it is not due. While
                // that screen is up, the callback receives false.
                case REGISTER:
                    if (shouldShowRegistration()) {
                        // Do registration
                        showRegisterFragment();
                    } else {
                        accessGranted = true;
                    }
                    break;
                case CALCULATOR:
                    showCalculator();
                    break;
                default:
                    break;
            }

            // Now show the content
            if (callback != null) {
                callback.onResult(accessGranted);
            }
        }
    }

    private PermissionHelper createPermissionRequest() {
        return new PermissionHelper(this);
    }

    /**
     * Scans the device ids in order and stops at the first one configured in the access settings.
     * An empty or null id list denies access.
     */
    private boolean checkRestrictedDevices(AccessConfig accessConfig) {

        // Get devices
        List<String> deviceIds = getSessionState().getDeviceIds();
        boolean allowAccess = false;
        config.Device configuredDevice = null;
        if (deviceIds != null && !deviceIds.isEmpty()) {

            // Look through the device ids for a configured one
            for (String deviceId : deviceIds) {
                configuredDevice = accessConfig.getDevices().find(deviceId);
                if (configuredDevice != null) {
                    allowAccess = true;
                    break;
                }
            }
        }
        // Only the matched device's alert is posted. The post happens on every call, including
        // those made through requiresAccessCode.
        if (configuredDevice != null) {
            // Broadcast any alert for the device
            getAppApplication().getAlertService().post(configuredDevice.getAlert());
        }
        return allowAccess;
    }

    /**
     * True only in CODE_REQUIRED mode on a device listed in the config. Any other mode, or missing
     * settings, gives false. The device scan also posts that device's alert each time this runs.
     */
    protected boolean requiresAccessCode() {

        // Only for apps configured to require a code
        AppState appState = getSettings();
        if (appState != null) {
            AccessConfig accessCheck = appState.getAccessConfig();
            if (accessCheck.getMode() == AccessMode.CODE_REQUIRED) {
                // Check if the device is listed
                return checkRestrictedDevices(accessCheck);
            }
        }
        return false;
    }

    /**
     * Does nothing for a null item or when tinting yields no drawable.
     */
    protected void setMenuIcon(MenuItem menu, int iconId, int color) {
        if (menu != null) {
            Drawable drawable = getDrawableTinted(iconId, color);
            if (drawable != null) {
                menu.setIcon(drawable);
            }
        }
    }

    /**
     * With a typeface, the translated title gets a span over its whole length, and the plain
     * string is kept as the condensed title. With a typeface and a null translation, the title is
     * cleared. Without a typeface, the translation is set as is.
     */
    protected void setMenuTitle(MenuItem menu, String message, Typeface typeface) {
        if (menu != null) {
            // Get text
            String text = translate(message);
            if (typeface != null) {
                if (text != null) {
                    SpannableString ss = new SpannableString(text);
                    ss.setSpan(new CustomTypefaceSpan(typeface), 0, ss.length(), 0);
                    menu.setTitle(ss);
                    menu.setTitleCondensed(text);
                } else {
                    menu.setTitle("");
                }
            } else {
                menu.setTitle(text);
            }
        }
    }

    /**
     * Uses the window token of the current fragment's view. With no fragment in the container, or
     * a fragment without a view yet, the keyboard is left as it is.
     */
    protected void hideKeyboard() {

        // Hide virtual keyboard
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContentContainerId());
        if (fragment != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = fragment.getView();
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public boolean isInteractive() {
        return canNavigate;
    }

    protected void setCanNavigate(boolean value) {
        canNavigate = value;
    }

    /**
     * Routes the legacy entry point through the dispatcher, so the callback from
     * registerBackHandler still gets the chance to block it.
     */
    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    protected boolean isBackBlocked() {
        return false;
    }

    /**
     * Later calls do nothing, even if createContentView would now return a different view.
     */
    protected void ensureContentView() {
        if (!contentViewSet) {
            View contentView = createContentView();
            setContentView(contentView);
            contentViewSet = true;
        }
    }

    /**
     * Lets content draw under the system bars and pads the toolbar instead. Below API 35 the bars
     * are also made transparent directly. The toolbar's top padding takes the status bar height,
     * and each side takes the larger of its bar and cutout insets; for example, a left bar of 0
     * and a cutout of 96 gives 96. The bottom keeps its current padding. Status bar icons follow
     * the action bar colour's luminance.
     */
    protected void setupEdgeToEdge(Toolbar toolbar) {

        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if (toolbar != null) {
            setStatusBarLightMode(getActionBarColor());
            ViewCompat.setOnApplyWindowInsetsListener(
                    toolbar,
                    new OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                            DisplayCutoutCompat displayCutout = insets.getDisplayCutout();
                            int cutoutLeft = displayCutout != null ? displayCutout.getSafeInsetLeft() : 0;
                            int cutoutRight = displayCutout != null ? displayCutout.getSafeInsetRight() : 0;
                            int safeLeft = Math.max(systemBars.left, cutoutLeft);
                            int safeRight = Math.max(systemBars.right, cutoutRight);
                            v.setPadding(
                                    safeLeft,
                                    systemBars.top,
                                    safeRight,
                                    v.getPaddingBottom()
                            );
                            return insets;
                        }
                    }
            );
        }
    }

    /**
     * Keeps the toolbar so refreshInsets can ask it for another insets pass later.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        this.toolbar = toolbar;
    }

    public void refreshInsets() {
        if (toolbar != null) {
            toolbar.requestApplyInsets();
        }
    }

    /**
     * Only a bar that is actually hidden gets shown and re-enables navigation. A bar already
     * showing leaves canNavigate untouched.
     */
    protected void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!actionBar.isShowing()) {
                actionBar.show();
                setCanNavigate(true);
            }
        }
    }

    protected boolean isActionBarShowing() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar != null && actionBar.isShowing();
    }

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Navigation is disabled even when there is no action bar to hide.
        setCanNavigate(false);
    }

    /**
     * Every replacement goes on the back stack under a new tr-N name, so back undoes it. commit,
     * unlike commitAllowingStateLoss, throws IllegalStateException when called after the
     * activity's state has been saved.
     */
    protected void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(getContentContainerId(), fragment, tag);
        fragmentTransaction.addToBackStack(newTransactionTag());
        fragmentTransaction.commit();
        // The type is taken from the new fragment at once, before the committed transaction has
        // actually executed.
        updateFragmentType(fragment);
    }

    protected void onContentReset() { }

    /**
     * After pushing the PIN screen, stores that entry's back stack name under transaction-pin.
     * getSettings is dereferenced here, so settings must be loaded.
     */
    protected void showPinFragment(int requestCode) {
        Fragment fragment = PinEntryFragment.newInstance(requestCode);
        replaceFragment(fragment, "Fragment-PIN-Entry");
        // Save transaction ID
        AppState settings = getSettings();
        PreferenceStore data = settings.getPreferences();
        data.putString("transaction-pin",
                currentTransactionTag());
    }

    /**
     * A fragment that reports type 0, or an untyped fragment, leaves the current type alone.
     */
    protected void updateFragmentType(Fragment fragment) {
        if (fragment instanceof TypedFragment) {
            TypedFragment withType = (TypedFragment) fragment;
            int fragmentType = withType.getFragmentType();
            if (fragmentType != 0) {
                setFragmentType(fragmentType);
            }
        }
    }

    /**
     * The calculator is added over the container rather than pushed on the back stack. Any earlier
     * instance under the same tag is removed in the same transaction. commitAllowingStateLoss lets
     * it run after state is saved. The type becomes 5, the subclass hears that setup is complete,
     * and the drawer is locked closed.
     */
    private void showCalculator() {

        ensureContentView();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // Show calculator
        Fragment fragment = fm.findFragmentByTag("Fragment-Calculator");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        dismissLoadingDialog();
        CalculatorFragment calculator = CalculatorFragment.newInstance();
        calculator.setListener(this);
        fragmentTransaction.add(getContentContainerId(),
                calculator, "Fragment-Calculator");
        fragmentTransaction.commitAllowingStateLoss();
        setFragmentType(5);

        onSetupComplete();

        lockDrawer();
    }

    /**
     * Registration follows the calculator pattern under type 24 and also hides the action bar.
     * Both completion and skipping reset the overlays, and its encode hook returns null.
     */
    private void showRegisterFragment() {

        ensureContentView();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // Add register fragment
        Fragment fragment = fm.findFragmentByTag("Fragment-Users-Register");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        dismissLoadingDialog();
        UserFragment registration = UserFragment.newInstance(24);
        registration.setListener(new UserFragment.Listener() {
            @Override
            public void onCompleted() {
                resetFragments();
            }

            @Override
            public void onSkipped() {
                resetFragments();
            }

            @Override
            public String encode(String deviceId) {
                return null;
            }
        });
        fragmentTransaction.add(getContentContainerId(), registration, "Fragment-Users-Register");
        fragmentTransaction.commitAllowingStateLoss();

        setFragmentType(24);

        onSetupComplete();

        hideActionBar();

        lockDrawer();
    }

    protected void showShareFragment() {
        replaceFragment(new ShareFragment(), "Fragment-Share");
        setFragmentType(4);
        onFragmentChanged();
    }

    /**
     * A registered user never sees registration, and a user with no skip date always does. After a
     * skip, register-skip-action (default EVERY_TIME) decides. NEVER_AGAIN hides it. AFTER_DAYS
     * shows it once DateUtils.elapsedTime reaches register-skip-days (default 3); a skip 2 days
     * back gives 2 >= 3, which is false. Any other policy, an unknown value or an unparseable date
     * shows it.
     */
    private boolean shouldShowRegistration() {
        // Check if registration required
        if (isUserRegistered()) {
            return false;
        }

        String formattedDate = getAppPreferences().getString("registration-skip-date", "");
        if (StringUtils.hasText(formattedDate)) {
            String repeatInstruction = getAccessConfig().getOptions().getString("register-skip-action", RepeatPolicy.EVERY_TIME.getValue());
            if (StringUtils.hasText(repeatInstruction)) {
                RepeatPolicy policy = RepeatPolicy.fromValue(repeatInstruction);
                if (policy != null) {
                    switch (policy) {
                        case NEVER_AGAIN:
                            return false;
                        case AFTER_DAYS:
                            try {
                                // Show reminder if skipped for the configured number of days
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date lastDate = simpleDateFormat.parse(formattedDate);
                                if (lastDate != null) {
                                    Date currentDate = DateUtils.now();
                                    long elapsedDays = DateUtils.elapsedTime(lastDate, currentDate, TimeUnit.DAYS);

                                    // Show reminder only if days have elapsed
                                    int daysAfter = getAccessConfig().getOptions().getInt("register-skip-days", 3);
                                    return (elapsedDays >= daysAfter);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return true;
    }

    protected void showUsersList() {

        // The users list opens only in code-required mode on a listed device. Otherwise the call
        // does nothing.
        if (requiresAccessCode()) {
            replaceFragment(UsersListFragment.newInstance(), "Fragment-Users-List");
            onFragmentChanged();
        }
    }

    /**
     * Available only in code-required mode on a listed device. The encode hook runs a device id
     * through hashAccessCode, the same function validateAccessCode uses, so codes produced here
     * match what the access check expects.
     */
    private void showAddUserFragment() {

        if (requiresAccessCode()) {
            UserFragment newAccount = UserFragment.newInstance(22);
            newAccount.setListener(new UserFragment.Listener() {
                @Override
                public void onCompleted() { }

                @Override
                public void onSkipped() { }

                @Override
                public String encode(String deviceId) {
                    return hashAccessCode(deviceId);
                }
            });
            replaceFragment(newAccount, "Fragment-Users-Add");
            setFragmentType(22);
            onFragmentChanged();
        }
    }

    /**
     * Every error shown this way closes the activity once OK is pressed.
     */
    private void showErrorDialog(String error) {
        ConfirmHandler okHandler = new ConfirmHandler() {
            @Override
            public void onConfirm() {
                finish();
            }
        };
        showMessageDialog(getAppConfig().getTitle(), error, okHandler, false);
    }

    /**
     * Any earlier instance is removed by tag in the same transaction that shows the new one. The
     * dialog gets the status bar height and the first device id, or an empty string. It checks
     * entries with validateAccessCode. An accepted code is stored under access-code, so the next
     * check passes without the dialog, and onContentReset rebuilds the content. Cancelling
     * finishes the activity.
     */
    private void showAccessCodeInput() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // Show the fragment
        Fragment fragment = fm.findFragmentByTag("Fragment-Users-Input-Access-Code");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        int statusBarHeight = getStatusBarHeight();
        AccessCodeDialog newAccount = AccessCodeDialog.newInstance(statusBarHeight);
        newAccount.setListener(new AccessCodeDialog.Listener() {
            @Override
            public void onCodeAccepted(String code) {
                saveAccessCode(code);
                onContentReset();
            }

            @Override
            public String getDeviceId() {
                List<String> deviceIds = getSessionState().getDeviceIds();
                if (deviceIds != null && !deviceIds.isEmpty()) {
                    return deviceIds.get(0);
                }
                return "";
            }

            @Override
            public boolean isValid(String id) {
                return validateAccessCode(id);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        newAccount.show(fragmentTransaction, "Fragment-Users-Input-Access-Code");
    }

    /**
     * Prefers the app page URI built from the configured page id. If no activity handles it, or no
     * id is set, the page's web URL opens instead. Both values follow the current language code.
     */
    private void openFacebookLink(MenuEntry menuItem) {
        String url = menuItem.getUrl(getLanguageSettings().getCode());
        String fbId = menuItem.getFacebookId(getLanguageSettings().getCode());
        if (StringUtils.hasText(fbId)) {
            // Open using the page id
            String fbUrl = "fb://page/" + fbId;
            if (!openUrl(fbUrl)) {
                // Facebook app not installed: open page
                openUrl(url);
            }
        } else {
            // No id: open page
            openUrl(url);
        }
    }

    protected void openWebLink(String url) {
        if (StringUtils.hasText(url)) {
            // Add http:// if not there to satisfy Intent
            if (!url.contains(":")) {
                url = "http://" + url;
            }
            openUrl(url);
        }
    }

    /**
     * Tries the store app's market URI first, with flags that open it as a separate document task.
     * If no activity handles it, the same details page opens through an http URL. If that also
     * finds no handler, ActivityNotFoundException propagates.
     */
    private void openAppStore() {
        Uri uri = Uri.parse("market://details?id=" + getAppConfig().getApplicationId());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" +
                            getAppConfig().getApplicationId()));
            startActivity(marketIntent);
        }
    }

    /**
     * Returns true once an activity was started. Only ActivityNotFoundException is swallowed, so
     * other failures still propagate.
     */
    private boolean launchIntent(String url, String action) {
        boolean launched = false;
        try {
            Intent i = new Intent(action);
            i.setData(Uri.parse(url));
            startActivity(i);
            launched = true;
        } catch (ActivityNotFoundException ignored) { }
        return launched;
    }

    /**
     * The service starts only when settings enable it. init receives this activity and the config
     * before start is called.
     */
    protected void initStartupService() {
        AppState settings = getSettings();
        if (settings != null && settings.isStartupEnabled()) {
            StartupService service = getAppApplication().getStartupService();
            service.init(this, getAppConfig());
            service.start();
        }
    }

    /**
     * initDrawer must have run first, because the navigation view and the toggle are used without
     * checks. Colours come from style entries, falling back to a white background and black text
     * and icons. Fonts and the arrow tint are reapplied at the end.
     */
    protected void applyDrawerStyle() {
        AppState settings = getSettings();
        if (settings != null) {
            NavigationView navView = getNavigationView();
            int drawerBg = BitmapUtils.parseColor(
                    settings.getStyle("ui.drawer", "background-color"),
                    Color.WHITE
            );
            navView.setBackgroundColor(drawerBg);
            int itemColor = BitmapUtils.parseColor(
                    settings.getStyle("ui.drawer.item.text", "color"),
                    Color.BLACK
            );
            int iconColor = BitmapUtils.parseColor(
                    settings.getStyle("ui.drawer.item.icon", "color"),
                    Color.BLACK
            );
            // ---- Build state lists ----
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // normal
                    new int[]{android.R.attr.state_checked},  // selected
                    new int[]{}                               // default
            };
            // ---- Colors ----
            int[] textColors = new int[]{
                    itemColor,
                    itemColor,
                    itemColor
            };
            // All three state entries map to one colour, so a checked item looks the same as an
            // unchecked one.
            int[] iconColors = new int[]{
                    iconColor,
                    iconColor,
                    iconColor
            };
            navView.setItemTextColor(
                    new ColorStateList(states, textColors)
            );
            navView.setItemIconTintList(
                    new ColorStateList(states, iconColors)
            );
            applyMenuFonts();

            drawerToggle.getDrawerArrowDrawable()
                    .setColor(getAccentColor());
        }
    }

    /**
     * textScale is a percentage of a 14sp base: 125 gives 125 * 14 / 100.0 = 17.5. A scale of 100
     * leaves textSize at 0, which means no size override. Submenu items are styled before their
     * parent item, and both levels use the ui.drawer.item.text font.
     */
    protected void applyMenuFonts() {
        AppState settings = getSettings();
        if (settings != null) {
            Typeface typeface = getDrawerFont("ui.drawer.item.text");
            LanguageSettings languageSettings = settings.getLanguageSettings();
            float textSize = 0;
            // textScale 100 is default
            if (languageSettings != null && languageSettings.getTextScale() != 100) {
                // Base size = 14sp
                int scalePercent = languageSettings.getTextScale();
                textSize = (float) (scalePercent * 14 / 100.0);
            }
            NavigationView navView = getNavigationView();
            Menu menu = navView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Apply to submenu items
                Menu subMenu = item.getSubMenu();
                if (subMenu != null && subMenu.size() > 0) {
                    for (int j = 0; j < subMenu.size(); j++) {
                        applyMenuFont(subMenu.getItem(j), typeface, textSize);
                    }
                }
                // Apply directly to top-level item
                applyMenuFont(item, typeface, textSize);
            }
        }
    }

    /**
     * A span is added only when there is a font or a positive size. Inclusive flags stretch the
     * span over text inserted at either end. Otherwise the title is set again from itself.
     */
    private void applyMenuFont(MenuItem item, Typeface font, float textSize) {
        if (font != null || textSize > 0) {
            SpannableString title = new SpannableString(item.getTitle());
            title.setSpan(
                    new CustomTypefaceSpan(font, this, textSize),
                    0,
                    title.length(),
                    SpannableString.SPAN_INCLUSIVE_INCLUSIVE
            );
            item.setTitle(title);
        } else {
            item.setTitle(item.getTitle());
        }
    }

    protected Typeface getDrawerFont(String tag) {
        return getFontProvider().getTypeface(getAppConfig(), tag, this);
    }

    /**
     * Only the first header view is searched. A missing header or image view is skipped.
     */
    protected void setHeaderImage(int viewId, int imageResId) {
        NavigationView navView = getNavigationView();
        if (navView != null && navView.getHeaderCount() > 0) {
            ImageView imageView = navView.getHeaderView(0).findViewById(viewId);
            if (imageView != null) {
                imageView.setImageResource(imageResId);
            }
        }
    }

    /**
     * Adds each visible configured entry with id and order 1000 plus its list index, so index 3
     * becomes 1003, and subtracting 1000 maps an id back to its entry. Hidden entries leave gaps
     * in the ids. Labels use the current language code. Icons take the 24dp asset variant when
     * getForSize finds one, otherwise the default, loaded from the app's assets.
     */
    protected void addMenuItems(Menu menu, int groupId) {

        AppState appState = getSettings();
        if (appState != null) {
            for (int menuIndex = 0; menuIndex < appState.getMenuItems().size(); menuIndex++) {

                MenuEntry menuItem = appState.getMenuItems().get(menuIndex);
                if (isMenuItemVisible(menuItem)) {
                    String itemLabel = menuItem.getTitle(getLanguageSettings().getCode());
                    int uniqueId = menuIndex + 1000;
                    MenuItem drawerMenuItem = menu.add(groupId, uniqueId, uniqueId, itemLabel);
                    if (menuItem.hasIcon()) {
                        // Load the icon closest to the wanted size
                        int iconDimension = dpToPx(24);
                        ImageAsset iconImage = menuItem.getIcon().getForSize(iconDimension,
                                iconDimension);
                        if (iconImage == null) {
                            iconImage = menuItem.getIcon().getDefault();
                        }
                        Bitmap icon = BitmapUtils.loadBitmap(getAssets(), iconImage.getPath());
                        drawerMenuItem.setIcon(new BitmapDrawable(getResources(), icon));
                    }
                }
            }
        }
    }

    /**
     * Hook. The base shows every entry.
     */
    protected boolean isMenuItemVisible(MenuEntry menuItem) {
        return true;
    }

    /**
     * Documents, feeds and images use the default-language URL, with image names placed under
     * illustrations/. Every other type logs the link and uses the current language's URL.
     */
    protected void handleMenuItem(MenuEntry menuItem) {
        // Handle the menu item click
        switch (menuItem.getType()) {
            case APP_RATING:
                openAppStore();
                break;
            case FACEBOOK:
                openFacebookLink(menuItem);
                break;
            case DOCUMENT:
                openDocument(menuItem.getUrl(StringEntry.DEFAULT_LANGUAGE));
                break;
            case FEED:
                openFeed(menuItem.getUrl(StringEntry.DEFAULT_LANGUAGE));
                break;
            case IMAGE:
                String filename = "illustrations/" + menuItem.getUrl(StringEntry.DEFAULT_LANGUAGE);
                openImageViewer(filename, false);
                break;
            default:
                String url = menuItem.getUrl(getLanguageSettings().getCode());
                Log.i("AB-MenuItem", "Link: " + url);
                // The prefix check ignores case, so TEL: also opens the dialer with the number.
                // Everything else goes through openWebLink.
                if (url.toLowerCase().startsWith("tel:")) {
                    launchIntent(url, Intent.ACTION_DIAL);
                    break;
                }
                openWebLink(url);
                break;
        }
    }

    public void showMessageWithoutDismiss(String title, String message) {
        showMessageDialog(title, message, null, false);
    }

    public void showSimpleMessage(String message) {
        showMessageDialog("", message, null, false);
    }

    /**
     * The dialog receives the item's index in the config's preference list, or -1 if the item is
     * not in it.
     */
    public void showTimePicker(PreferenceItem option, SettingsListener listener) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int index = getAppConfig().getPreferenceItems().indexOf(option);
        SettingsTimeDialog dialogFragment = SettingsTimeDialog.newInstance(index);
        dialogFragment.setListener(listener);
        dialogFragment.show(fragmentTransaction, "Fragment-Settings-Time");
    }

    /**
     * Any list still showing is removed first, so at most one list dialog exists under its tag.
     */
    public void showSettingsList(PreferenceItem option, SettingsListener listener) {
        hideSettingsList();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        int index = getAppConfig().getPreferenceItems().indexOf(option);
        SettingsListDialog dialogFragment = SettingsListDialog.newInstance(index);
        dialogFragment.setListener(listener);
        dialogFragment.show(fragmentTransaction, "Fragment-Settings-List");
    }

    protected void hideSettingsList() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag("Fragment-Settings-List");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        // An empty transaction is still committed when no list is open. commit throws if called
        // after state is saved.
        fragmentTransaction.commit();
    }

    public void showResizeKeyboardDialog(PreferenceItem option, SettingsListener valueChangedListener) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int index = getAppConfig().getPreferenceItems().indexOf(option);
        ResizeKeyboardDialog dialogFragment = createSettingsResizeDialog(index,
                valueChangedListener);
        if (dialogFragment != null) {
            dialogFragment.setListener(valueChangedListener);
            dialogFragment.show(fragmentTransaction, "Fragment-Settings-Resize-Keyboard");
        }
    }

    /**
     * Shown only while the application reports the UI active and this activity is neither
     * finishing nor destroyed; otherwise the message is dropped. Loggable messages are logged on
     * one line, with newlines turned into spaces and the title prefixed. The dialog is also
     * skipped once the fragment manager has saved state. A previous message dialog is removed in
     * the same transaction, so at most one stays under its tag.
     */
    public void showMessage(Message message) {
        if (getAppApplication().isUiActive()) {
            if (!isFinishing() && !isActivityDestroyed()) {

                if (message.isLoggable()) {
                    String messageText = message.getText();
                    messageText = messageText.replace('\n', ' ');
                    messageText = message.hasTitle() ? message.getTitle() + ": " + messageText : messageText;
                    Log.i("AB-Message", messageText);
                }

                MessageDialog messageFragment = findMessageFragment();
                if (!getSupportFragmentManager().isDestroyed() &&
                        !getSupportFragmentManager().isStateSaved()) {

                    // Show the message dialog
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    if (messageFragment != null) {
                        fragmentTransaction.remove(messageFragment);
                    }
                    MessageDialog dialogFragment = MessageDialog.newInstance(message);
                    dialogFragment.show(fragmentTransaction, "Fragment-Message");
                }
            }
        }
    }

    public void displayMessage(Message message) {
        showMessage(message);
    }

    public boolean isActivityDestroyed() {
        return isDestroyed();
    }

    protected MessageDialog findMessageFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("Fragment-Message");
        if (fragment != null) {
            return (MessageDialog) fragment;
        }
        return null;
    }

    /**
     * Pending transactions run first, so a dialog shown a moment ago can be found by its tag.
     * dismissAllowingStateLoss works even after state is saved.
     */
    public void dismissMessage() {
        // Dismiss any previous dialog
        if (!isActivityDestroyed()) {
            getSupportFragmentManager().executePendingTransactions();
            DialogFragment messageFragment = findMessageFragment();
            if (messageFragment != null) {
                messageFragment.dismissAllowingStateLoss();
            }
        }
    }

    public void showFontChooser(RenderMode mode) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FontChooserDialog dialogFragment = FontChooserDialog.newInstance(mode);
        dialogFragment.setListener(this);
        dialogFragment.show(fragmentTransaction, "Fragment-Font-Chooser");
    }

    public void updateMessageProgress(int percentage) {
        // Progress may be reported from a worker thread, so the dialog is found and updated on the
        // UI thread.
        runOnUiThread(() -> {
            MessageDialog messageFragment = findMessageFragment();
            if (messageFragment != null) {
                messageFragment.setProgress(percentage);
            }
        });
    }

    /**
     * Uses the configured denial text in the current language, or a fixed error string when the
     * entry is missing. The formatted device id replaces %device-id%. The dialog finishes the
     * activity on OK.
     */
    private void showAccessDenied() {
        // Access to device denied: show message
        StringEntry error = getAccessConfig().getStrings().getEntry("Access_Permission_Denied");
        String message = error != null ?
                error.getText(getLanguageSettings().getCode()) :
                "Error: message missing for access denied";
        message = message.replaceAll("%device-id%", getFormattedDeviceId());

        // Show it
        showErrorDialog(message);
    }

    /**
     * Removes every space from the entry, then compares it with the hash of each device id and
     * stops at the first match, so "123 456" is compared as "123456". Empty input, or a session
     * with no device ids, gives false.
     */
    private boolean validateAccessCode(String accessCode) {
        boolean success = false;
        DeviceIdentity session = getSessionState();
        if (StringUtils.hasText(accessCode) && session.hasDeviceIds()) {
            List<String> codes = session.getDeviceIds();
            for (String code : codes) {
                // Hash the id
                String encodedCode = hashAccessCode(code);

                // Check if it matches
                success = accessCode.replace(" ", "").equals(encodedCode);
                if (success) {
                    break;
                }
            }
        }
        return success;
    }

    /**
     * apply writes in the background. getStoredAccessCode reads the value back on the next access
     * check.
     */
    private void saveAccessCode(String accessCode) {
        // Save it
        SharedPreferences.Editor edit = getAppPreferences().edit();
        edit.putString("access-code", accessCode);
        edit.apply();
    }

    /**
     * The three flag changes are exactly reversed by setOpaqueSystemBars.
     */
    public void enableFullscreen() {
        Window window = getWindow();

        // Fullscreen
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Draw behind system bars
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Allow fullscreen
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public void setOpaqueSystemBars() {
        Window window = getWindow();

        // Prevent fullscreen
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Prevent drawing behind system bars
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Tests only FLAG_FULLSCREEN. Flags set through enableImmersive do not affect the result.
     */
    public boolean isNotFullscreen() {
        Window window = getWindow();
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public int getBottomInset() {
        return BitmapUtils.getBottomInset(this);
    }

    public int getTopInset() {
        return BitmapUtils.getTopInset(this);
    }

    /**
     * Ors the immersive and hide-navigation flags into the existing visibility and leaves other
     * bits alone. disableImmersive clears only these two.
     */
    public void enableImmersive() {
        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    public void disableImmersive() {
        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility()
                        & ~View.SYSTEM_UI_FLAG_IMMERSIVE
                        & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    /**
     * mutate gives this icon its own drawable state, so the tint does not spread to other users of
     * the same drawable. wrap makes tinting work through DrawableCompat on every API level.
     */
    protected void tintOverflowIcon(int toolbarId) {
        Toolbar toolbar = findViewById(toolbarId);
        if (toolbar != null) {

            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {

                overflowIcon = DrawableCompat.wrap(overflowIcon.mutate());

                DrawableCompat.setTint(overflowIcon, getAccentColor());

                toolbar.setOverflowIcon(overflowIcon);
            }
        }
    }

    public void showMessageNeutral(String title, String message) {
        showMessageDialog(title, message, null, true);
    }

    /**
     * Every dialog built here has only an OK button. The given handler runs on any button click
     * the dialog reports, and a null handler means the click has no extra effect here.
     */
    public void showMessageDialog(String title, String prompt,
                                  final ConfirmHandler okClicked,
                                  boolean neutral) {
        Message m = new Message(title, prompt);
        m.setButtons(EnumSet.of(ButtonKind.OK));
        m.setListener(new MessageListener() {
            @Override
            public void onButtonClicked(MessageDialog messageFragment, ButtonKind clickedButton) {
                if (okClicked != null) {
                    okClicked.onConfirm();
                }
            }
        });
        showMessage(m);
    }

    /**
     * Trims the input, makes sure a secret is set, then picks the derivation by the
     * access-code-algorithm value: A, BB and C select the digit schemes, and any other value uses
     * HMAC-SHA256. The result is both what validateAccessCode expects and what the add-user screen
     * produces, so changing any derivation makes previously issued codes stop matching.
     */
    protected String hashAccessCode(String accessCode) {
        accessCode = accessCode.trim();

        AccessConfig config = getAccessConfig();
        if (!config.hasSecret()) {
            config.setSecret("YOUR_ACCESS_CODE_SECRET");
        }

        // Delegate to hash computation
        String algorithm = config.getStore().getString("access-code-algorithm");
        if (algorithm.equals("A")) {
            return deriveCodeA(accessCode, config);
        } else if (algorithm.equals("BB")) {
            return deriveCodeB(accessCode, config);
        } else if (algorithm.equals("C")) {
            return deriveCodeC(accessCode, config);
        } else {
            // HMAC-SHA256 by default
            return deriveCodeHmac(accessCode, config);
        }
    }

    /**
     * Hashes the id with the secret, then reads the hash backwards, keeping each code point's last
     * digit. The result is padded and cut to the configured length, and the last code point read
     * is added to every digit mod 10. For hash "ab" and length 2: b is 98 and a is 97, which gives
     * "87". The offset is 97, so (8+97)%10 = 5 and (7+97)%10 = 4, and the result is "54". An empty
     * hash gives an offset of 0.
     */
    private String deriveCodeA(String imei, AccessConfig config) {
        // Get unique hash code
        String text = imei;
        Hasher helper = new Hasher(config.getSecret());
        String hashCode = helper.hash(text);

        // Take the last digit of each code point, in reverse order
        StringBuilder builder = new StringBuilder();
        int codePoint = 0;
        for (int i = hashCode.length() - 1; i >= 0; i--) {
            codePoint = hashCode.codePointAt(i);
            builder.append(Integer.toString(codePoint % 10));
        }
        String checkSum = StringUtils.padRight(builder.toString(), config.getAccessCodeLength());
        String code = checkSum.substring(0, config.getAccessCodeLength());

        // Offset each digit by the last code point read
        builder.setLength(0);
        for (int i = 0; i < code.length(); i++) {
            builder.append(Integer.toString((Integer.parseInt(code.substring(i, i + 1)) + codePoint) % 10));
        }

        return builder.toString();
    }

    /**
     * Codes longer than four digits are rearranged and shifted. Length four or less returns scheme
     * A's code unchanged, because substring(2, length - 3) would throw there. For "123456", the
     * jumble gives 6, 4, 3, 2, 5, 1, which is "643251". The shift is 6 * 4 = 24, and each digit
     * becomes (d + 24 + i) % 10, which gives "099930".
     */
    private String deriveCodeB(String imei, AccessConfig config) {
        // Get unique hash code
        String code = deriveCodeA(imei, config);
        StringBuilder builder = new StringBuilder();

        if (config.getAccessCodeLength() > 4) {

            // Jumble code
            builder.append(code.charAt(code.length() - 1));
            builder.append(code.charAt(code.length() - 3));
            builder.append(code.substring(2, code.length() - 3));
            builder.append(code.charAt(1));
            builder.append(code.charAt(code.length() - 2));
            builder.append(code.charAt(0));
            code = builder.toString();

            // Transform code
            int codePoint = Integer.parseInt(code.substring(0, 1)) *
                    Integer.parseInt(code.substring(1, 2));
            builder.setLength(0);
            for (int i = 0; i < code.length(); i++) {
                builder.append(Integer.toString(
                        (Integer.parseInt(code.substring(i, i + 1)) + codePoint + i) % 10));
            }
        } else {
            // Jumble not possible
            builder.append(code);
        }

        return builder.toString();
    }

    /**
     * Reads scheme B as a number and adds 12347 times the sum of the input's hexadecimal digits.
     * It then formats the result to the code length and keeps the leading digits if the result is
     * longer. For input "1a" the sum is 1 + 10 = 11, so 135817 is added. Any character outside 0-9
     * and a-f in either case makes parseInt throw NumberFormatException.
     */
    private String deriveCodeC(String imei, AccessConfig config) {
        // Get unique hash code based on algorithm B
        int computedCode = StringUtils.parseNumber(deriveCodeB(imei, config));

        // Sum the hex digits of the input
        int digitSum = 0;
        for (int i = 0; i < imei.length(); i++) {
            digitSum += Integer.parseInt(imei.substring(i, i + 1), 16);
        }

        // Format it
        String code = StringUtils.formatNumber(computedCode + digitSum * 12347, config.getAccessCodeLength());
        if (code.length() > config.getAccessCodeLength()) {
            code = code.substring(0, config.getAccessCodeLength());
        }
        return code;
    }

    /**
     * Builds a fixed-width decimal code from the HMAC-SHA256 of the input under the configured
     * secret, with the digest read as an unsigned number.
     */
    private String deriveCodeHmac(String imei, AccessConfig config) {
        int digits = config.getAccessCodeLength();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(
                    config.getSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal(imei.getBytes(StandardCharsets.UTF_8));
            BigInteger value = new BigInteger(1, hash);
            // For 6 digits, mod is 900000, so the remainder falls in 0..899999. Adding 10^5 =
            // 100000 gives 100000..999999, so the first digit is never a zero.
            BigInteger mod = BigInteger.TEN.pow(digits).subtract(BigInteger.TEN.pow(digits - 1));
            value = value.mod(mod).add(BigInteger.TEN.pow(digits - 1));
            // With a length of 1 the range is 1..9, and a length of 0 makes pow(-1) throw
            // ArithmeticException. The value always has exactly the requested digit count, so the
            // zero-padded format never adds zeros.
            return String.format("%0" + digits + "d", value);
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide HmacSHA256, so this failure is treated as
            // impossible and surfaces as an error.
            throw new AssertionError("HmacSHA256 not available", e);
        }
    }

    /**
     * All the listener back requests funnel through here, so they face the same isBackBlocked
     * check as the system back button.
     */
    public void goBack() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onBackRequested() {
        goBack();
    }

    @Override
    public void onNavigateBack() {
        goBack();
    }

    @Override
    public void onCloseRequested() {
        goBack();
    }

    @Override
    public void onCancelRequested() {
        goBack();
    }

    /**
     * The list dialog is closed even when no settings fragment is found. Only the
     * interface-language key also triggers onFragmentChanged.
     */
    @Override
    public void onSettingChanged(PreferenceItem item) {
        // Close the list
        hideSettingsList();
        SettingsFragment fragment = getSettingsFragment();
        if (fragment != null) {
            fragment.onOptionChanged(item);
            // Tell the derived class when the interface language changed
            String tag = item.getKey();
            if (tag != null && tag.equals("interface-language")) {
                onFragmentChanged();
            }
        }
    }

    /**
     * Pops the PIN entry and the transaction beneath it synchronously, then clears the type. Once
     * state is saved, nothing is popped and the PIN screen stays.
     */
    @Override
    public void onPinAccepted() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.popBackStackImmediate();

            // Pop out the base transaction too
            fragmentManager.popBackStackImmediate();
            setFragmentType(0);
            onFragmentChanged();
        }
    }

    /**
     * Closing the PIN screen unwinds the same two back stack entries as acceptance does, under the
     * same state-saved rule.
     */
    @Override
    public void onPinClosed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.popBackStackImmediate();

            // Pop out the base transaction too
            fragmentManager.popBackStackImmediate();
            setFragmentType(0);
            onFragmentChanged();
        }
    }

    @Override
    public void onCredentialsEntered(String devicesUrl, String accessCode) { }

    /**
     * Applies the computed direction to the whole window, then refreshes the home icon to match.
     */
    protected void applyLayoutDirection() {
        // Set layout direction
        int layoutDirection = getLayoutDirection();
        getWindow().getDecorView().setLayoutDirection(layoutDirection);
        updateHomeIcon();
    }

    protected NavigationView getNavigationView() {
        return navigationView;
    }

    /**
     * A matching calculator code resets the overlays after 400 ms on the main looper. Any other
     * entry, or a missing config, does nothing. equals is called on the configured code, so that
     * value must not be null.
     */
    @Override
    public void onCodeEntered(String code) {
        AccessConfig accessConfig = getAccessConfig();
        if (accessConfig != null && accessConfig.getCalcCode().equals(code)) {
            // Reset after a short delay
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetFragments();
                }
            }, 400);

        }
    }

    @Override
    public void onSignInRequested() {
        showSignInFragment();
    }

    @Override
    public void onSignUpRequested() {
        showSignUpFragment();
    }

    @Override
    public void onDeleteAccountRequested() {
        Fragment fragment = DeleteAccountFragment.newInstance();
        replaceFragment(fragment, "Fragment-Account-Delete");
        onFragmentChanged();
    }

    @Override
    public void onChangePasswordRequested() {
        showChangePasswordFragment();
    }

    /**
     * Pushes the password entry screen, passing 1 together with the given hash and email.
     */
    @Override
    public void onEnterPasswordRequested(String hash, String email) {
        replaceFragment(EnterPasswordFragment.newInstance(1,
                hash,
                email), "Fragment-Account-Enter-Password");
        onFragmentChanged();
    }

    @Override
    public void onChangeProfileRequested() {
        Fragment fragment = ChangeProfileFragment.newInstance();
        replaceFragment(fragment, "Fragment-Account-Change-Profile");
        onFragmentChanged();
    }

    @Override
    public void onAccountUpdated() {
        handleAccountUpdated();
    }

    protected void handleAccountUpdated() { }

    @Override
    public void onFinishRequested() {
        finish();
    }

    @Override
    public void onFontChooserRequested(RenderMode mode) {
        showFontChooser(mode);
    }

    /**
     * Action 1 opens the add-user screen and action 2 the users list. Both are limited to
     * code-required mode on a listed device, and other values are ignored.
     */
    @Override
    public void onUserAction(int actionType) {
        switch (actionType) {
            case 1:
                showAddUserFragment();
                break;
            case 2:
                showUsersList();
                break;
        }
    }

    /**
     * Only grantResults[0] decides between grant and denial. An empty result array, as when a
     * request is interrupted, counts as denied. When the UI is inactive, the code is parked on the
     * application object and replayed in onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 &&
                (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Permission granted
            PreferencesProvider application = getAppApplication();
            if (application.isUiActive()) {
                // Main UI running: callback to derived class
                onPermissionGranted(requestCode);
            } else {
                // Save flag and notify later in onResume
                application.setPendingGrant(requestCode);
            }
        } else {
            // Permission not granted
            PreferencesProvider application = getAppApplication();
            if (application.isUiActive()) {
                // Main UI running: callback to derived class
                onPermissionDenied(requestCode);
            } else {
                // Save flag and notify later in onResume
                application.setPendingDenial(requestCode);
            }
        }
    }
}
