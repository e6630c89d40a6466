/*
 * Shows the device's accumulated power consumption in watt-hours by reusing the ambient
 * temperature widget's layout, text view, init order and observer handling, and overriding only
 * the title, the text update, the watched uid and the change filter.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

/** Power consumption widget */
public class WAccumPower extends WAmbientTemp {
	public WAccumPower(Context context) {
		super(context);
	}

	protected String getTitle() {
		return getResources().getString(R.string.accum_power);
	}

	/**
	 * A missing or invalid value falls back to 0 Wh and, unlike the parent, never sets the
	 * internal error mark.
	 */
	@Override
	protected void updateText() {
        try {
            setPower(DeviceUtils.formatPowerWattsHour(mDevice.getStatusAccumulatedPowerConsumption()));
        } catch (Device.UidNotPresentException e) { // show 0 Wh if uid not here
            setPower(DeviceUtils.formatPowerWattsHour(0L));
        } catch (Device.InvalidValueException e) { // show 0 Wh on invalid values
            setPower(DeviceUtils.formatPowerWattsHour(0L));
        }
	}
	
    @Override
    protected void onUIDChangeSkipParent(int uid) {
        if (uid == Api.UID.ACCUMULATED_POWER_CONSUMPTION.getVal() )
            updateText();
    }


    /**
     * Replaces the ambient temperature uid, so only accumulated consumption is watched.
     */
    protected void registerObserver() {
        registerStatusObserver(Api.UID.ACCUMULATED_POWER_CONSUMPTION.getVal());
    }

    private void setPower(String power){ // overriding widgets properties
    	mTextValue.setText(power);
    }
}
