/*
 * Inflates dialog_true_false into an AlertDialog and reads the statement and the true radio button
 * only when OK is tapped. The callback comes from newInstance or, after the system recreates the
 * fragment, from the host activity.
 */
package com.pridevel.pridevel.sceneMakeQuiz.dialogs;

import ac.topgrade.android.languages.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * Asks for a true/false statement and whether it is true, then hands both to the callback.
 */
public class TrueFalseDialog extends DialogFragment {
    /**
     * Not stored in the arguments, so it is null after recreation until onCreateDialog recovers
     * it.
     */
    private TrueFalseCallback callback;

    public static TrueFalseDialog newInstance(TrueFalseCallback callback) {
        TrueFalseDialog dialog = new TrueFalseDialog();
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment has lost its field; the host activity is then the callback.
        if (this.callback == null && getActivity() instanceof TrueFalseCallback) {
            this.callback = (TrueFalseCallback) getActivity();
        }

        // The root is null because the AlertDialog supplies the parent when the view is set.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_true_false, null);
        final EditText questionEditText = (EditText) view.findViewById(R.id.trueFalseQuestionEditText);
        // Only the true button is read. isTrue is false whenever it is unchecked, including when
        // neither button is selected.
        final RadioButton trueRadioButton = (RadioButton) view.findViewById(R.id.trueRadioButton);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.editor_true_false_title);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a callback, OK only closes the dialog and the entry is lost.
                if (callback != null) {
                    // The text is passed as typed, even when empty.
                    callback.onTrueFalseSelected(questionEditText.getText().toString(), trueRadioButton.isChecked());
                }
            }
        });
        return builder.create();
    }
}
