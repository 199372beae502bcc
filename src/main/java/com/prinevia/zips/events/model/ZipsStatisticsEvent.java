/*
 * Statistics event holding a category plus either a numeric value or an action name. Only the
 * category has a getter, and toString prints just the category.
 */
package com.prinevia.zips.events.model;

public class ZipsStatisticsEvent {
    private final String category;
    private final String action;
    private final long value;

    private ZipsStatisticsEvent(String category, String action, long value) {
        this.category = category;
        this.action = action;
        this.value = value;
    }

    public static ZipsStatisticsEvent of(String category, long value) {
        // Value form: the action is stored as an empty string.
        return new ZipsStatisticsEvent(category, "", value);
    }

    public static ZipsStatisticsEvent ofAction(String category, String action) {
        // Action form: the value is stored as -1, so ofAction(c, a) gives category c, action a and
        // value -1.
        return new ZipsStatisticsEvent(category, action, -1);
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "ZipsStatisticsEvent: " + category;
    }
}
