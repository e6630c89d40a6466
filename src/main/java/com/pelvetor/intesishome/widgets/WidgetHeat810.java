/*
 * Shows and toggles an on/off antifrost setting with a single power button from the shared
 * on/off/quiet layout. setHeat810 keeps mIsOn, the button's opacity and the on/off text in step.
 * Status is read in init and read again whenever the antifrost UID changes; clicks flip the state
 * and send it straight to the device.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;

public class WidgetHeat810 extends WAbstract {

    private boolean mIsOn;
    private AnimatedButton mPowerButton;

    public WidgetHeat810(Context context) {
        super(context);
        mPowerButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_onoff);
        // The quiet button of that layout is not used here and is hidden.
        getContentLayout().findViewById(R.id.button_quiet).setVisibility(View.GONE);
        mPowerButton.setBackgroundResource(R.drawable.aquareapowerbuttonoff);

        mPowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flipped state is sent as 1 or 0 before the UI is updated; analytics records
                // it only outside scene mode, with the device id as the value.
                mIsOn = !mIsOn;
                send(Api.UID.ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810.getVal(), mIsOn ? 1L : 0L);
                setHeat810(mIsOn);
                if (!mIsScene) {
                    if (mIsOn) {
                        AnalyticsActions.trackAction(getContext(), "on-antifrost-control-detail", mDevice.getName(), mDevice.getId());
                    } else {
                        AnalyticsActions.trackAction(getContext(), "off-antifrost-control-detail", mDevice.getName(), mDevice.getId());
                    }
                }
            }
        });
        // Shows the off state until init reads the real status.
        setHeat810(false);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.heat_8_10);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        updateHeat();
        registerStatusObserver(Api.UID.ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810.getVal());
    }

    /**
     * Read failures flag an internal error and leave the current state shown.
     */
    private void updateHeat() {
        try {
            setHeat810(mDevice.getStatusHeat810());
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e1) {
            e1.printStackTrace();
            setInternalError(true);
        }
    }

    @Override
    protected void onUIDChange(int uid) {
        // Only the antifrost UID triggers a new read; other UIDs are ignored.
        if (uid == Api.UID.ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810.getVal()) {
            updateHeat();
        }
    }

    @Override
    protected void addContentView() {
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(
                R.layout.widget_content_on_off_quiet, getContentLayout(), false));
    }

    private void setHeat810(boolean isOn) {
        mIsOn = isOn;
        mPowerButton.setAlpha(mIsOn ? 1.0f : DIMMED_ALPHA);
        setDescription(getResources().getString(mIsOn ? R.string.on : R.string.off));
    }

}
