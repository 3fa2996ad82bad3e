/*
 * Formats text in a field as hyphen-separated groups of four characters. A hyphen is appended when
 * the length reaches 4, 9 or 14, and deleting a hyphen also removes the character beside it.
 * beforeTextChanged records the deletion and afterTextChanged applies the edit.
 */
package com.veltarel.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

public class NumberTextWatcher implements TextWatcher {
	
	private int hyphenStart; // Index of the first character in -NNNN
    private boolean deletingHyphen; // Was last text change a deletion of the hyphen?
    private boolean deletingBackward; // Was last change a backspace?
    private boolean isFormatting; // Are we currently in the formatting logic?

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (isFormatting) return;

        int s_start = Selection.getSelectionStart(s);
        int s_end = Selection.getSelectionEnd(s);

        int length = s.length();
        if (length > 1 && count == 1 && after == 0 && s.charAt(start) == '-' && s_start == s_end) {
            deletingHyphen = true;
            hyphenStart = start;
            deletingBackward = (s_start == start + 1);
        } else {
            deletingHyphen = false;
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void afterTextChanged(Editable s) {
        if (isFormatting) return;
        // The flag stops the watcher from reacting to its own edits, which fire these callbacks
        // again.
        isFormatting = true;

        // Backspace over the hyphen removes the character before it: "1234-5" becomes "1235",
        // which has length 4 and gets a new hyphen, giving "1235-".
        if (deletingHyphen && hyphenStart > 0) {
            if (deletingBackward) {
                if (hyphenStart - 1 < s.length()) s.delete(hyphenStart - 1, hyphenStart);
            } else {
                if (hyphenStart < s.length()) s.delete(hyphenStart, hyphenStart + 1);
            }
        }

        if (s.length() == 4 || s.length() == 9 || s.length() == 14) s.append('-');

        isFormatting = false;
    }

}
