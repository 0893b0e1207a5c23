// Stands in for iconics-views' com.mikepenz.iconics.view.IconicsImageView: an image view whose image the layout sets.
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class IconicsImageView extends AppCompatImageView {

    public IconicsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
