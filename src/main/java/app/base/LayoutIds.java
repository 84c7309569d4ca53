package app.base;

/**
 * Layout resource ids used in place of the generated resource class.
 */
public abstract class LayoutIds {
    public static int activityOnboarding = R.layout.activity_onboarding;
    public static int onboardingTab = R.layout.onboarding_tab;
    public static int textOnImage = R.layout.text_on_image;
}
