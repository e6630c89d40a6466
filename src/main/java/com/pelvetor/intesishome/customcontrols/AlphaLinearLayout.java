package com.pelvetor.intesishome.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Row that widgets dim as a whole with setAlpha to show a mode as unselected. */
public class AlphaLinearLayout extends LinearLayout {

    public AlphaLinearLayout(Context context) {
        super(context);
    }

    public AlphaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
