/*
 * Reuses the ambient-temperature widget for the outdoor reading. It observes only OUTDOOR_TEMP,
 * refreshes on that uid, and writes the value formatted with the device's Fahrenheit conversion
 * type into the inherited text view.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

public class WOutdoorTemp extends WAmbientTemp {
    public WOutdoorTemp(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.outdoor_temp);
    }

    @Override
    protected void onUIDChangeSkipParent(int uid) {
        // Other uid changes are ignored, so ambient-temperature updates from the parent never
        // overwrite this text.
        if (uid == Api.UID.OUTDOOR_TEMP.getVal() ) {
            updateText();
        }
    }

    @Override
    protected void registerObserver() {
        registerStatusObserver(Api.UID.OUTDOOR_TEMP.getVal());
    }

    @Override
    protected void updateText() {
        try {
            long temp = mDevice.getStatusOutdoorTemp();
            long type = mDevice.getFahrenheitConversionType();
            setOutdoorTemp(DeviceUtils.formatTemp(getContext(), temp, type));
        } catch (Device.UidNotPresentException e) {
            setOutdoorTemp(DeviceUtils.formatInvalidTemp(getContext()));
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            setOutdoorTemp(DeviceUtils.formatInvalidTemp(getContext()));
        }

    }

    private void setOutdoorTemp(String temp) {
        mTextValue.setText(temp);
    }
}
