/*
 * Event naming the menu entry that was selected, as one of the fixed MenuItem constants; toString
 * shows that constant's name.
 */
package com.prinevia.zips.events.model;

public class MenuItemSelectedEvent {
    private MenuItem item;

    private MenuItemSelectedEvent(MenuItem item) {
        this.item = item;
    }

    public static MenuItemSelectedEvent of(MenuItem item) {
        return new MenuItemSelectedEvent(item);
    }

    public MenuItem getItem() {
        return item;
    }

    @Override
    public String toString() {
        return "MenuItemSelectedEvent: " + getItem();
    }

    /**
     * Selectable menu entries. toString prints the constant's name, so renaming a constant changes
     * the trace output.
     */
    public enum MenuItem {
        NETWORK_MONITOR,
        FULL_LOGS,
        ABOUT,
        CLEAR_LOG,
        HELP,
        DISABLE_FOREGROUND,
        RATE_APP,
        FAQ,
        TERMS_CONDITION,
        SHARE,
        TUTORIAL,
        SITE_INSIGHT,
        DANGERZONE,
        PRIVACY_POLICY,
    }
}
