/*
 * Fallback widget with no content view and a fixed "UNKNOWN" title; everything else comes from
 * WAbstract.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;

public class WGeneric extends WAbstract {


    public WGeneric(Context context) {
        super(context);
    }

    @Override
    protected void addContentView() {

    }

    @Override
    protected String getTitle() {
        return "UNKNOWN";
    }
}
