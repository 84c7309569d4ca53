package model;

import java.util.ArrayList;

/** The onboarding pages, in the order OnboardingConfig.xml gives them. */
public class PageList extends ArrayList<OnboardingPage> {
}
