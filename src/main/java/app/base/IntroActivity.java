package app.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: onboarding, then the main screen.
 */
public class IntroActivity extends OnboardingActivity {

    /**
     * With no onboarding pages configured there is no onboarding: straight on to the main screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing() && !getAppApplication().getAppViewModel().getDataManager().isOnboardingEnabled()) {
            Intent intent = new Intent(this, getMainClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
