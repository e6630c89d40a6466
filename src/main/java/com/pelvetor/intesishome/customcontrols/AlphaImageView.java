package com.pelvetor.intesishome.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image that widgets dim with setAlpha to show a state as inactive. */
public class AlphaImageView extends ImageView {

    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
