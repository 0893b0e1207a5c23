// Stands in for extendedtextview's com.mursaat.extendedtextview.AnimatedGradientTextView: a plain text view.
package com.mursaat.extendedtextview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AnimatedGradientTextView extends AppCompatTextView {

    public AnimatedGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
