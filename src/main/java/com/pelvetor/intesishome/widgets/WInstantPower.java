/*
 * Reuses WAmbientTemp's text-value widget to show instant power consumption in watts. It replaces
 * the text update, the UID filter and the observer registration so they use the instant-power UID.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

public class WInstantPower extends WAmbientTemp {

   public WInstantPower(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.instant_power);
    }

    @Override
    protected void updateText() {
        try {
            // A missing UID shows zero watts rather than an error; only an invalid value sets the
            // internal-error state.
            setPower(DeviceUtils.formatPowerWatts(mDevice.getStatusInstantPowerConsumption()));
        } catch (Device.UidNotPresentException e) {
            setPower(DeviceUtils.formatPowerWatts(0L));
        }catch (Device.InvalidValueException e){
            setInternalError(true);
            e.printStackTrace();
        }
    }

    @Override
    protected void onUIDChangeSkipParent(int uid) {
        // Redraws only when the instant-power UID changes, and ignores every other UID.
        if (uid == Api.UID.INSTANT_POWER_CONSUMPTION.getVal()) {
            updateText();
        }
    }

    @Override
    protected void registerObserver() {
        registerStatusObserver(Api.UID.INSTANT_POWER_CONSUMPTION.getVal());
    }

    private void setPower(String power) {
        mTextValue.setText(power);
    }
}
