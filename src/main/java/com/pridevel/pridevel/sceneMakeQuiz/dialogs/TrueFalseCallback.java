/*
 * Implemented by the newInstance caller, or by the host activity after recreation.
 */
package com.pridevel.pridevel.sceneMakeQuiz.dialogs;

/**
 * Told by TrueFalseDialog what the user entered: the statement and whether it is true.
 */
public interface TrueFalseCallback {
    void onTrueFalseSelected(String question, Boolean isTrue);
}
