package com.pelvetor.intesishome.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Card container; alpha set on it dims the whole card, children included. */
public class AlphaRelativeLayout extends RelativeLayout {

    public AlphaRelativeLayout(Context context) {
        super(context);
    }

    public AlphaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
