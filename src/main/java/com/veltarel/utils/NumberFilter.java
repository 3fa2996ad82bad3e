package com.veltarel.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Card number filter for the "NNNN-NNNN-NNNN-NNNN" format that NumberTextWatcher builds. Digits are
 * always accepted; a hyphen only where the format has one (index 4, 9 or 14), which is where the
 * watcher appends it. Every other character is dropped. The total length is limited separately
 * with an InputFilter.LengthFilter(19).
 */
public class NumberFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder accepted = new StringBuilder(end - start);
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // The index the character would get in the field once inserted.
            int position = dstart + accepted.length();
            if ((c >= '0' && c <= '9') || (c == '-' && isHyphenPosition(position))) {
                accepted.append(c);
            } else {
                changed = true;
            }
        }
        // null keeps the source as it is, spans included.
        return changed ? accepted.toString() : null;
    }

    private static boolean isHyphenPosition(int position) {
        return position == 4 || position == 9 || position == 14;
    }
}
