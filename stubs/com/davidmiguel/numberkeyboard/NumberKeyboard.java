// Stands in for NumberKeyboard's com.davidmiguel.numberkeyboard.NumberKeyboard: a numeric keypad view.
package com.davidmiguel.numberkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

// Rows "1 2 3", "4 5 6", "7 8 9", then the left aux key "BIO" (hidden until shown), "0" and the right aux key backspace.
public class NumberKeyboard extends LinearLayout {
    private NumberKeyboardListener listener;
    private final Button leftAux;

    /**
     * Layout attributes are ignored here. The library reads its keyboard type, key sizes and
     * aux-button icons from them, while this stub makes every key a plain text button of equal
     * weight.
     */
    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int n = 1; n <= 9; n++) {
            if (n % 3 == 1) row = addRow();
            addDigit(row, n);
        }
        row = addRow();
        leftAux = addKey(row, "BIO", v -> {
            if (listener != null) listener.onLeftAuxButtonClicked();
        });
        leftAux.setVisibility(INVISIBLE);
        addDigit(row, 0);
        addKey(row, "\u232B", v -> {
            if (listener != null) listener.onRightAuxButtonClicked();
        });
    }

    public void setListener(NumberKeyboardListener listener) {
        this.listener = listener;
    }

    public void showLeftAuxButton() {
        leftAux.setVisibility(VISIBLE);
    }

    public void hideLeftAuxButton() {
        leftAux.setVisibility(INVISIBLE);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addDigit(LinearLayout row, int number) {
        addKey(row, String.valueOf(number), v -> {
            if (listener != null) listener.onNumberClicked(number);
        });
    }

    private Button addKey(LinearLayout row, String label, View.OnClickListener onClick) {
        Button key = new Button(getContext());
        key.setText(label);
        key.setOnClickListener(onClick);
        row.addView(key, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return key;
    }
}
