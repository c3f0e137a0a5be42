/*
 * Lists every ISO language code that Locale knows, sorted by display name and headed by a Default
 * entry, in an AlertDialog. The caller sets langTextView and langEditText before showing it. A tap
 * maps the row index back into the codes list and writes the chosen code, or null for Default,
 * onto both views. A recreated fragment has null fields, and setLanguage then changes nothing.
 */
package com.pridevel.pridevel.sceneMakeQuestion.dialogs;

import ac.topgrade.android.languages.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevel.pridevel.utils.LanguageNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick the language of a text. The pick is shown on langTextView and stored as the
 * R.string.langLocal tag on both langTextView and langEditText; "Default" clears the tag.
 */
public class LanguagePickerDialog extends DialogFragment {
    /**
     * Set by the caller after newInstance; either field may be left null.
     */
    public TextView langTextView;
    public EditText langEditText;

    public static LanguagePickerDialog newInstance() {
        return new LanguagePickerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ISO 639-1 codes, listed by name; the first entry is "Default" (no language)
        final List<String> codes = new ArrayList<>();
        // Copied into a mutable list, so it can be sorted and take the Default entry.
        for (String code : Locale.getISOLanguages()) {
            codes.add(code);
        }
        // Sorted case-insensitively by nameFor, so a code without a known name sorts by the code
        // itself.
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return nameFor(a).compareToIgnoreCase(nameFor(b));
            }
        });
        // null at index 0 stands for Default and keeps names and codes aligned index for index.
        codes.add(0, null);

        String[] names = new String[codes.size()];
        names[0] = getString(R.string.editor_language_default);
        for (int i = 1; i < codes.size(); i++) {
            names[i] = nameFor(codes.get(i));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.editor_pick_language);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes both names and codes, so row 0 passes null.
                setLanguage(codes.get(which));
            }
        });
        return builder.create();
    }

    private void setLanguage(String code) {
        if (langTextView != null) {
            if (code != null) {
                langTextView.setText(nameFor(code));
            } else {
                langTextView.setText(R.string.editor_language_default);
            }
            // The tag is keyed by a string resource id; a null code clears the language.
            langTextView.setTag(R.string.langLocal, code);
        }
        if (langEditText != null) {
            langEditText.setTag(R.string.langLocal, code);
        }
    }

    private static String nameFor(String code) {
        String name = LanguageNames.getLanguageName(code);
        // Falls back to the raw code when LanguageNames has no name for it.
        return (name == null || name.isEmpty()) ? code : name;
    }
}
