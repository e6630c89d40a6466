/*
 * Shows the device's weekly power consumption as watt-hour text, overriding the text, observer and
 * change hooks inherited from WAmbientTemp with ones keyed to the weekly power UID.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

public class WWeeklyPower extends WAmbientTemp {
    public WWeeklyPower(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.weekly_power);
    }

    @Override
    protected void updateText() {
        try {
            setPower(DeviceUtils.formatPowerWattsHour(mDevice.getStatusWeeklyPowerConsumption()));
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            setPower(DeviceUtils.formatPowerWattsHour(0L));
        }
    }

    @Override
    protected void onUIDChangeSkipParent(int uid) {
        // Other UIDs are ignored.
        if (uid == Api.UID.WEEKLY_POWER_CONSUMPTION.getVal()) {
            updateText();
        }
    }

    @Override
    protected void registerObserver() {
        registerStatusObserver(Api.UID.WEEKLY_POWER_CONSUMPTION.getVal());
    }

    private void setPower(String power) {
        mTextValue.setText(power);
    }
}
