/*
 * Holds what one drawer row shows. NavigationDrawerFragment creates each row from a title and an
 * icon resource, then sets the counter text and its visibility on their own whenever the stored
 * push count changes.
 */
package com.dravotro.v1;

/**
 * One drawer row: icon, title and an optional counter.
 */
public class NavDrawerItem {
    private String title;
    private int icon;
    /**
     * Each row starts with the text "0" and a hidden counter. The text and the visibility are set
     * separately, so the visibility is never worked out from the text here.
     */
    private String count = "0";
    private boolean counterVisibility = false;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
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

    public void setCount(String count) {
        this.count = count;
    }

    public boolean getCounterVisibility() {
        return counterVisibility;
    }

    public void setCounterVisibility(boolean isVisible) {
        this.counterVisibility = isVisible;
    }
}
