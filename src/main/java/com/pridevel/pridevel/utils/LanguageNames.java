/*
 * Builds a Locale from a language code with an optional region after - or _, and returns the
 * locale's display name, falling back to the code itself.
 */
package com.pridevel.pridevel.utils;

import java.util.Locale;

/**
 * Turns stored language codes such as "fr" or "en_GB" into names to show.
 */
public class LanguageNames {

    /**
     * The language's name in the device language, for example "French" or "English (United
     * Kingdom)". A code that names no known language is returned as it is.
     */
    public static String getLanguageName(String code) {
        if (code == null || code.isEmpty()) {
            // Null and empty codes come back unchanged.
            return code;
        }
        // "en_GB" splits into en and GB; any parts after the second are ignored.
        String[] parts = code.split("[-_]");
        Locale locale;
        if (parts.length > 1) {
            locale = new Locale(parts[0], parts[1]);
        } else {
            locale = new Locale(parts[0]);
        }
        String name = locale.getDisplayName();
        // An unknown code comes back unchanged (or empty) from getDisplayName.
        if (name == null || name.isEmpty() || name.equalsIgnoreCase(parts[0])) {
            return code;
        }
        return name;
    }
}
