/*
 * Runs a first-launch walkthrough. onCreate either forwards straight to the main screen or builds
 * a full-screen ViewPager2 of pages taken from the app config; it forwards when the
 * "onboarding-completed" preference is set and the launching intent lacks a true "show-onboarding"
 * extra. While the user swipes, the background behind the pager is recoloured by blending the
 * dominant colours of the two visible pages' images, and the buttons are relabelled on each page
 * change. Pressing next on the last page, or pressing skip, stores the preference and opens the
 * main activity in a fresh task, so later launches skip the pages.
 */
package app.base;

import model.OnboardingPage;
import model.PageList;
import config.AppConfig;
import adapter.OnboardingPagerAdapter;
import app.util.BitmapUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Abstract, so only a subclass can be started; the screen it opens on completion comes from
 * getMainClass.
 */
public abstract class OnboardingActivity extends BaseActivity {

    /**
     * These fields are set only in onCreate after the early-exit check. On the path that forwards
     * to the main screen they stay null, and no listener that touches them is installed.
     */
    private ViewPager2 pager;
    private Button skipButton;
    private Button nextButton;
    private OnboardingPagerAdapter pagerAdapter;
    private View backgroundView;

    /**
     * Lets the content draw under the system bars and hides both bars, which reappear briefly on a
     * swipe from a screen edge.
     */
    private void setupWindow(View view) {
        Window window = getWindow();

        WindowCompat.setDecorFitsSystemWindows(window, false);

        // From API 35 the platform enforces edge-to-edge and the bar colour setters are
        // deprecated, so the transparent colours are applied only on older levels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, view);

        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        // Zeroing the padding keeps the root from being pushed inward by the bar insets. Returning
        // the insets unconsumed still lets child views receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            v.setPadding(0, 0, 0, 0);
            return insets;
        });
    }

    /**
     * Mixes each channel linearly, from start at ratio 0 to end at ratio 1, truncating toward zero
     * and dropping both alphas, since Color.rgb yields an opaque colour. For example, red
     * (255,0,0) to blue (0,0,255) at 0.25 gives 191.25 and 63.75, so the result is (191,0,63).
     */
    private int blend(int start, int end, float ratio) {
        float inverse = 1f - ratio;

        int r = (int) (Color.red(start) * inverse + Color.red(end) * ratio);
        int g = (int) (Color.green(start) * inverse + Color.green(end) * ratio);
        int b = (int) (Color.blue(start) * inverse + Color.blue(end) * ratio);

        return Color.rgb(r, g, b);
    }

    /**
     * Defaults to false, so a first launch, before the key has ever been written, shows the pages.
     */
    private boolean isOnboardingCompleted() {
        return getAppPreferences().getBoolean("onboarding-completed", false);
    }

    /**
     * A true extra forces the pages to show again even after completion; a missing intent or a
     * missing extra counts as false.
     */
    private boolean shouldShowOnboarding(){
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("show-onboarding", false);
    }

    /**
     * Clearing the task and finishing means pressing back on the main screen does not return here.
     */
    private void launchMain() {
        Intent intent = new Intent(this, getMainClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * With three pages and the pager on index 2, nextPosition is 3, which is not below the count,
     * so the press completes onboarding instead of moving.
     */
    private void goToNextPage() {
        int nextPosition = pager.getCurrentItem() + 1;

        if (nextPosition < pagerAdapter.getItemCount()) {
            pager.setCurrentItem(nextPosition);
        } else {
            completeOnboarding();
        }
    }

    private void skipOnboarding() {
        completeOnboarding();
    }

    /**
     * The flag is written before launching so the next onCreate takes the early exit; apply stores
     * it asynchronously.
     */
    private void completeOnboarding() {
        getAppPreferences().edit().putBoolean("onboarding-completed", true).apply();
        launchMain();
    }

    /**
     * The last-page check uses the size of the config's page list, not the adapter count. Skip is
     * hidden with INVISIBLE rather than GONE, so it keeps its space.
     */
    private void updateButtons(int position) {
        boolean isLastPage = position == loadPages().size() - 1;

        skipButton.setText(translate("Onboarding_Button_Skip"));

        if (isLastPage) {
            nextButton.setText(translate("Onboarding_Button_Start"));
            skipButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setText(translate("Onboarding_Button_Next"));
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A 999 dp corner radius exceeds half the button's height, which rounds both ends fully into a
     * pill shape.
     */
    private void styleNextButton() {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor("#808080"));
        background.setCornerRadius(dpToPx(999));

        int horizontalPadding = dpToPx(18);
        int verticalPadding = dpToPx(8);

        nextButton.setPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
        );

        nextButton.setBackground(background);
        // Without this the Material theme's tint would colour the pill in its primary purple.
        nextButton.setBackgroundTintList(null);
        nextButton.setTextColor(Color.WHITE);
        // Removing the state list animator drops the elevation and press animation that the button
        // style would otherwise add.
        nextButton.setStateListAnimator(null);
    }

    private AppViewModel getViewModel() {
        return getAppApplication().getAppViewModel();
    }

    /**
     * Loads the page's image through the view model's image store on every call and passes white
     * as the fallback colour. onPageScrolled calls this up to twice per scroll frame.
     */
    private int getPageColor(int position) {
        OnboardingPage page = loadPages().get(position);
        return BitmapUtils.getDominantColor(getViewModel().getImageStore().loadImage(page), Color.WHITE);
    }

    /**
     * Reads the list from the config on each call instead of caching it.
     */
    private PageList loadPages() {
        return getViewModel().getConfig().getOnboardingPages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate so the window is configured before any
        // content is attached.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // Forwards without inflating anything; the return stops the rest of setup from running on
        // an activity that is finishing.
        if (isOnboardingCompleted() && !shouldShowOnboarding()) {
            launchMain();
            return;
        }

        View view = getLayoutInflater().inflate(LayoutIds.activityOnboarding, null);
        setContentView(view);
        AppConfig config = getViewModel().getConfig();

        // The adapter below is built from this config, so the config is initialised first if that
        // has not happened yet.
        if (!config.isInitialized()) {
            getViewModel().initializeConfig();
        }

        setupWindow(view);

        pager = findViewById(ViewIds.viewPager);
        skipButton = findViewById(ViewIds.skipButtonId);
        nextButton = findViewById(ViewIds.nextButtonId);
        TabLayout tabLayout = findViewById(ViewIds.tabLayout);
        backgroundView = findViewById(ViewIds.backgroundViewId);

        view.setBackgroundColor(Color.WHITE);
        pager.setBackgroundColor(Color.WHITE);

        pagerAdapter = new OnboardingPagerAdapter(this, config);
        pager.setAdapter(pagerAdapter);

        // Both callbacks read the page list afresh on each call.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fade the background between the colors of the two visible pages
                if (position < loadPages().size() - 1) {
                    int startColor = getPageColor(position);
                    int endColor = getPageColor(position + 1);
                    int color = blend(startColor, endColor, positionOffset);
                    backgroundView.setBackgroundColor(color);
                } else {
                    backgroundView.setBackgroundColor(getPageColor(loadPages().size() - 1));
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateButtons(position);
            }
        });

        // Each tab gets the same custom layout; attach must run for the tabs to follow the pager.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
            tab.setCustomView(LayoutIds.onboardingTab);
        }).attach();

        // Sets the labels for the first page directly instead of waiting for a page-selected
        // callback.
        updateButtons(0);

        nextButton.setOnClickListener(v -> goToNextPage());
        skipButton.setOnClickListener(v -> skipOnboarding());

        // Styling runs once, after the listeners are set. updateButtons changes only text and
        // visibility, so it does not undo this styling.
        styleNextButton();
    }
}
