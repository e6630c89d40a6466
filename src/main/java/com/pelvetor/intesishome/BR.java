package com.pelvetor.intesishome;

/** Hand-written in place of the data binding compiler's: ids of the bindable variables. */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
