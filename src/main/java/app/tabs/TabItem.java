package app.tabs;

import android.view.View;

/**
 * One page of a tab strip and the icon of its tab.
 */
public class TabItem {
    private final View page;
    private int icon;

    public TabItem(View page) {
        this.page = page;
    }

    public View getPage() {
        return page;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int drawableId) {
        icon = drawableId;
    }
}
