package com.talvovo.microphone.views;

import android.graphics.drawable.Drawable;

/**
 * One selectable row of a QuickAction: an icon and a title, reported by its action id when
 * clicked. A new icon shows after the popup's update().
 */
public class QuickActionItem {

    private final int mActionId;
    private final String mTitle;
    private Drawable mIcon;

    public QuickActionItem(int actionId, String title, Drawable icon) {
        this.mActionId = actionId;
        this.mTitle = title;
        this.mIcon = icon;
    }

    public int getActionId() {
        return this.mActionId;
    }

    public Drawable getIcon() {
        return this.mIcon;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }
}
