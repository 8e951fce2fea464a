package com.cytario.ir.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats the field's digits into the mask while the user types, e.g. "(###) ###-####" turns
 * "5105551234" into "(510) 555-1234". Each '#' takes the next digit and any other mask character is
 * put in as it is, but only ahead of a digit, so deleting a digit also drops the literals before it.
 * Other characters are dropped, and digits beyond the mask's slots are ignored, so the text never
 * grows longer than the mask.
 */
public class MaskWatcher implements TextWatcher {

    private String mask;
    private boolean isRunning = false;

    public MaskWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The replace below calls this method again; that call is skipped.
        if (isRunning)
            return;

        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < editable.length(); i++) {
            char c = editable.charAt(i);
            if (Character.isDigit(c))
                digits.append(c);
        }

        StringBuilder formatted = new StringBuilder();
        int digitIndex = 0;
        for (int i = 0; i < mask.length() && digitIndex < digits.length(); i++) {
            char m = mask.charAt(i);
            if (m == '#') {
                formatted.append(digits.charAt(digitIndex));
                digitIndex++;
            } else {
                formatted.append(m);
            }
        }

        if (!formatted.toString().equals(editable.toString())) {
            isRunning = true;
            editable.replace(0, editable.length(), formatted.toString());
            isRunning = false;
        }
    }
}
