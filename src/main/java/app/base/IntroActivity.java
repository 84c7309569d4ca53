package app.base;

/**
 * The launcher: onboarding, then the main screen.
 */
public class IntroActivity extends OnboardingActivity {
}
