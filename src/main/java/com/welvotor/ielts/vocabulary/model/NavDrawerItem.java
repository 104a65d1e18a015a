/*
 * Immutable holder for one navigation drawer row, except for the counter text, which setCount can
 * replace after construction.
 */
package com.welvotor.ielts.vocabulary.model;

/**
 * One drawer row: title, icon resource and the counter text.
 */
public class NavDrawerItem {
    private String title;
    private int icon;
    private boolean isCounterVisible;
    private String count;

    public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count) {
        this.title = title;
        this.icon = icon;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getCount() {
        return count;
    }

    /**
     * The count is kept as text, so callers pass the number already formatted for display.
     */
    public void setCount(String count) {
        this.count = count;
    }
}
