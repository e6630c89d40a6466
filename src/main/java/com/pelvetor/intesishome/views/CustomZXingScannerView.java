package com.pelvetor.intesishome.views;

import android.content.Context;

import com.pelvetor.intesishome.R;

import me.dm7.barcodescanner.core.ViewFinderView;

/** The scanner's view finder, in the app's colour. */
public class CustomZXingScannerView extends ViewFinderView {
    public CustomZXingScannerView(Context context) {
        super(context);
        setBorderColor(context.getResources().getColor(R.color.pelvetor));
    }
}
