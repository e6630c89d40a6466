package com.pelvetor.intesishome.model.objects;

/**
 * An error that a unit reports through its ERROR_CODE value. A severity above 0 blocks the
 * unit's widgets.
 */
public class Error {
    private final int mCode;
    private final int mSeverity;

    public Error(int code, int severity) {
        mCode = code;
        mSeverity = severity;
    }

    public int getCode() { return mCode; }

    public int getSeverity() { return mSeverity; }
}
