// Stands in for EasyFlipView's com.wajahatkarim3.easyflipview.EasyFlipView: shows one of its two children, flipping between them.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The first child is shown, the second hidden.
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) getChildAt(1).setVisibility(GONE);
    }

    // Shows the hidden child and hides the shown one.
    public void flipTheView() {
        if (getChildCount() < 2) return;
        boolean frontShown = getChildAt(0).getVisibility() == VISIBLE;
        getChildAt(0).setVisibility(frontShown ? GONE : VISIBLE);
        getChildAt(1).setVisibility(frontShown ? VISIBLE : GONE);
    }
}
