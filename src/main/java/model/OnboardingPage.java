/*
 * Mutable holder for one onboarding page's image name and four texts. Every field starts as "", so
 * a getter returns null only if a setter was given null.
 */
package model;

/** One onboarding page: an asset image with a title and subtitle above and below it. */
public class OnboardingPage {
    private String image = "";
    private String topTitle = "";
    private String topSubtitle = "";
    private String bottomTitle = "";
    private String bottomSubtitle = "";

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getTopTitle() { return topTitle; }
    public void setTopTitle(String topTitle) { this.topTitle = topTitle; }
    public String getTopSubtitle() { return topSubtitle; }
    public void setTopSubtitle(String topSubtitle) { this.topSubtitle = topSubtitle; }
    public String getBottomTitle() { return bottomTitle; }
    public void setBottomTitle(String bottomTitle) { this.bottomTitle = bottomTitle; }
    public String getBottomSubtitle() { return bottomSubtitle; }
    public void setBottomSubtitle(String bottomSubtitle) { this.bottomSubtitle = bottomSubtitle; }
}
