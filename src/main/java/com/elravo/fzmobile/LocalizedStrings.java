package com.elravo.fzmobile;

/**
 * Messages shown to the player on the calendar's error page.
 */
public final class LocalizedStrings {

    private LocalizedStrings() {
    }

    /**
     * @param id 1 = cannot log in, 2 = cannot connect
     */
    public static String get(int id) {
        return id == 1
                ? "Cannot log in to the calendar. Please try again later."
                : "Cannot connect to the calendar. Please check your connection and try again.";
    }
}
