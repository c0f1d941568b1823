/*
 * Callback fired with the edited field when key code -4 arrives.
 */
package com.quanoro.mobile.print.keyboard;

import android.widget.EditText;

public interface KeyboardInterface {
    void onInputDone(EditText text);
}
