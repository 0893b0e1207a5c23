// Stands in for NumberKeyboard's com.davidmiguel.numberkeyboard.NumberKeyboardListener: the keypad's callbacks.
package com.davidmiguel.numberkeyboard;

public interface NumberKeyboardListener {
    void onNumberClicked(int number);

    void onLeftAuxButtonClicked();

    void onRightAuxButtonClicked();
}
