/*
 * InputFilter for numeric fields: each typed or pasted edit is judged by the whole text it would
 * produce.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the field stays empty or holds a whole number from min to max
 * (inclusive); any other edit leaves the text as it was.
 */
public class NumberRangeFilter implements InputFilter {
    private final int min, max;

    public NumberRangeFilter(String min, String max) {
        // The bounds are parsed once; a min or max that is not a whole number throws
        // NumberFormatException here.
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would be after the edit. Example: dest "12", dstart = dend = 2 and
        // source "5" give "125", which is rejected with min 1 and max 100.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            // An empty field is allowed, so every digit can be deleted.
            return null;
        }
        try {
            // Values beyond int range fail to parse and fall through to the rejection below.
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a whole number within int range
        }
        // Replace the edited range by what it held, so nothing changes
        return dest.subSequence(dstart, dend);
    }
}
