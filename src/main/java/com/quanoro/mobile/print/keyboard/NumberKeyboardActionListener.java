/*
 * Applies number keyboard key presses to an EditText. onKey uses the attached field, or else asks
 * InputMethodUtil for the current one, and dealEdit maps the key code to an edit of that field's
 * text and selection. A KeyboardInterface, if one is set, is told when the done key arrives. All
 * other listener events are ignored.
 */
package com.quanoro.mobile.print.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.quanoro.mobile.print.utils.InputMethodUtil;

public class NumberKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

    private EditText editText;
    private KeyboardInterface keyboardInterface;
    private Context context;

    public NumberKeyboardActionListener(Context context) {
        this.context = context;
    }

    /**
     * Code -5 deletes the selection or the character before the cursor, -6 clears the field, and
     * -4 fires onInputDone. Every other code inserts its character, or "00" for -7.
     */
    private void dealEdit(EditText editText, int primaryCode) {
        Editable editable = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        String sourceString = editText.getText().toString();
        if (primaryCode == -5) {
            if (editable.length() > 0) {
                if (start != end) {
                    editable.delete(start, end);
                } else {
                    if (start > 0)
                        editable.delete(start - 1, start);
                }
            }
        } else if (primaryCode == -6) {
            editText.setText("");
        } else if (primaryCode == -4) {
            if (keyboardInterface != null) {
                keyboardInterface.onInputDone(editText);
            }
        } else {
            char insertval = (char) primaryCode;
            String insertValString = Character.toString(insertval);
            int length = editText.getText().toString().length();
            // 45 is '-' and is accepted only into an empty field; 46 is '.' and is rejected once
            // the text already has one, so "12.5" ignores a second '.'.
            if (primaryCode == 45 && length > 0) {
                return;
            }
            if ((primaryCode == 46) && sourceString.contains(insertValString)) {
                return;
            }
            String text = primaryCode == -7
                    ? "00" : Character.toString((char) primaryCode);

            if (start == end) {
                editable.insert(start, text);
            } else {
                // A selection is replaced and the cursor is moved past the new text: "1234" with
                // 1..3 selected and -7 pressed becomes "1004", with the cursor at 3.
                editable.replace(start, end, text);
                if (!TextUtils.isEmpty(editText.getText().toString()))
                    editText.setSelection(start + text.length());
            }
        }
    }

    public void attachView(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onKey(int i, int[] ints) {
        // Code -8 is dropped before any field lookup.
        if (i == -8) return;
        EditText currentEditText = editText;
        if (currentEditText == null) {
            currentEditText = InputMethodUtil.getCurrentEditText(context);
            if (currentEditText == null) return;
        }
        dealEdit(currentEditText, i);
    }

    public void setKeyboardInterface(KeyboardInterface keyboardInterface) {
        this.keyboardInterface = keyboardInterface;
    }

    @Override
    public void onRelease(int i) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void onPress(int i) {
    }

    @Override
    public void onText(CharSequence text) {
    }
}
