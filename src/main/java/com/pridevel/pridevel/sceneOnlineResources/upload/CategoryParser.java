/*
 * Reduces a stored category string, which may be plain text or JSON, to a single name for
 * uploading.
 */
package com.pridevel.pridevel.sceneOnlineResources.upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a quiz's stored category into the category name an upload sends.
 */
public class CategoryParser {

    /**
     * Plain text is the name as it stands (trimmed); a JSON object gives its "name", a JSON array
     * its first entry. Null or blank gives null. Malformed JSON throws.
     */
    public static String parse(String category) throws JSONException {
        if (category == null || category.trim().isEmpty()) {
            return null;
        }

        String text = category.trim();
        if (text.startsWith("{")) {
            return new JSONObject(text).getString("name");
        }
        if (text.startsWith("[")) {
            JSONArray names = new JSONArray(text);
            // The first entry is parsed again, so ["Verbs"] and [{"name":"Verbs"}] both give
            // Verbs, while [] gives null.
            return names.length() > 0 ? parse(names.get(0).toString()) : null;
        }
        return text;
    }
}
