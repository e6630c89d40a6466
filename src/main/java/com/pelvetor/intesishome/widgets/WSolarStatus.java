/*
 * Swaps the parent card's uid and text for the solar status. registerObserver watches only that
 * uid, and each change of it rewrites the text as on or off.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;

/**
 * Ambient temperature widget pointed at the solar status instead: shows on or off.
 */
public class WSolarStatus extends WAmbientTemp {
    public WSolarStatus(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.solar);
    }

    @Override
    protected void onUIDChangeSkipParent(int uid) {
        // Other uids are ignored here, and the parent's handling is skipped.
        if (uid == Api.UID.SOLAR_STATUS.getVal()) {
            updateText();
        }
    }

    @Override
    protected void registerObserver() {
        // Replaces the parent's observer, so the ambient temperature uid is not watched.
        registerStatusObserver(Api.UID.SOLAR_STATUS.getVal());
    }

    @Override
    protected void updateText() {
        try {
            mTextValue.setText(getResources().getString(mDevice.getStatusSolar() ? R.string.on : R.string.off));
        } catch (Device.UidNotPresentException e) {
            // A missing uid also marks an internal error, while an invalid value only shows the
            // invalid text.
            mTextValue.setText(R.string.invalid_value);
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            mTextValue.setText(R.string.invalid_value);
        }
    }
}
