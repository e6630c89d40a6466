/*
 * Shows an accumulated power consumption figure in watt-hours and lets the user switch it between
 * the total and the heat, cool and tank shares. init reads the device's operating mode map to
 * decide which mode buttons stay usable, shows the selected mode's value, then queues the uids to
 * watch for the enabled modes; the base class turns that queue into observers on attach. Each mode
 * button calls updateToConsumptionMode, which highlights it and rereads the value, and status
 * changes refresh the text only when they concern the mode on screen.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

public class WAquareaConsumption extends WAbstract {
    private long mCurrentPower;
    /**
     * Bitmask of the device's configured operating modes; each mode's bit decides whether its
     * button is enabled.
     */
    private long mOperationModesCaracterization;
    /**
     * Starts at the total, which init shows first; later clicks replace it.
     */
    private Mode mCurrentMode = Mode.Sum;
    protected TextView mTextValue;
    private AnimatedButton mSumButton,mHeatButton, mCoolButton, mTankButton;
    /**
     * Set only by updateCaracterization and read by registerObserver, so they stay false when the
     * mode map cannot be read.
     */
    private boolean mHeatEnabled, mCoolEnabled, mTankEnabled;

    public WAquareaConsumption(Context context) {
        super(context);
        mCurrentPower = 0L;
        mTextValue = (TextView) findViewById(R.id.text_aquarea_consumption);
        // The buttons sit inside the content view that the base constructor inflated through
        // addContentView, so searching the content layout finds them.
        mSumButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_aquarea_consumption_sum);
        mHeatButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_aquarea_consumption_heat);
        mCoolButton = (AnimatedButton)  getContentLayout().findViewById(R.id.button_aquarea_consumption_cool);
        mTankButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_aquarea_consumption_tank);
    }

    @Override
    protected void addContentView() {
        getContentLayout().addView( LayoutInflater.from(getContext()).inflate(R.layout.widget_content_aquarea_consumption, getContentLayout(), false) );
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.accum_power);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        // Order matters: updateCaracterization must set the enabled flags before registerObserver
        // reads them.
        updateCaracterization();
        updateToConsumptionMode(mCurrentMode);
        registerObserver();
    }

    private void updateCaracterization(){
        try {
            mOperationModesCaracterization = mDevice.getConfigOperatingModeMap();
            // The total button gets its listener only after the map was read, so a failed read
            // leaves it without one as well.
            mSumButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateToConsumptionMode(Mode.Sum);
                }
            });
            // The mode's value minus one is passed to checkBit as the bit position tested in the
            // map.
            mHeatEnabled = DeviceUtils.checkBit(mOperationModesCaracterization, Device.OperatingMode.Heat.getVal() - 1);
            if(mHeatEnabled){
                mHeatButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateToConsumptionMode(Mode.Heat);
                    }
                });
            } else {
                getContentLayout().removeView(mHeatButton);
                mHeatButton.setVisibility(View.GONE);
            }
            mCoolEnabled = DeviceUtils.checkBit(mOperationModesCaracterization, Device.OperatingMode.Cool.getVal() - 1);
            if(mCoolEnabled){
                mCoolButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateToConsumptionMode(Mode.Cool);
                    }
                });
            } else {
                getContentLayout().removeView(mCoolButton);
                mCoolButton.setVisibility(View.GONE);
            }
            mTankEnabled = DeviceUtils.checkBit(mOperationModesCaracterization, Device.OperatingMode.Tank.getVal() - 1);
            if(mTankEnabled) {
                mTankButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateToConsumptionMode(Mode.Tank);
                    }
                });
            } else {
                getContentLayout().removeView(mTankButton);
                mTankButton.setVisibility(View.GONE);
            }
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            // Without the map no mode is known, so only the total stays, as for disabled modes.
            e.printStackTrace();
            mHeatButton.setVisibility(View.GONE);
            mCoolButton.setVisibility(View.GONE);
            mTankButton.setVisibility(View.GONE);
        }
    }

    private void updateToConsumptionMode(Mode newMode) {
        // All buttons are dimmed to DIMMED_ALPHA and then only the selected one is shown at full
        // opacity.
        mSumButton.setAlpha(DIMMED_ALPHA);
        mHeatButton.setAlpha(DIMMED_ALPHA);
        mCoolButton.setAlpha(DIMMED_ALPHA);
        mTankButton.setAlpha(DIMMED_ALPHA);
        // Choosing the current mode again just rereads its value; the text is updated before
        // mCurrentMode changes.
        AnimatedButton newButton = getButtonFromMode(newMode);
        newButton.setAlpha(1f);
        updateTextToMode(newMode);
        mCurrentMode = newMode;
    }

    private AnimatedButton getButtonFromMode(Mode mode) {
        switch (mode) {
            case Sum: return mSumButton;
            case Heat: return mHeatButton;
            case Cool: return mCoolButton;
            case Tank: return mTankButton;
            default: return null;
        }
    }

    /**
     * If a getter throws, the exception is only logged and the text keeps its previous figure
     * instead of showing zero.
     */
    private void updateTextToMode(Mode mode) {
        try {
            long power =0l;
            switch (mode) {
                case Sum: power = mDevice.getStatusAccumulatedPowerConsumption(); break;
                case Heat: power = mDevice.getStatusAquareaHeatPowerConsumption(); break;
                case Cool: power = mDevice.getStatusAquareaCoolPowerConsumption(); break;
                case Tank: power = mDevice.getStatusAquareaTankPowerConsumption(); break;
            }
            updateText(power);
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
        }
    }

    protected void updateText(long newPower){
        setPower(DeviceUtils.formatPowerWattsHour(newPower));
    }

    private void setPower(String power){ // overriding widgets properties
        mTextValue.setText(power);
    }

    /**
     * The total is always watched; mode uids are added only for enabled modes, and only uids
     * queued before attach get observers.
     */
    protected void registerObserver() {
        registerStatusObserver(Api.UID.ACCUMULATED_POWER_CONSUMPTION.getVal());
        if(mHeatEnabled)
            registerStatusObserver(Api.UID.AQUAREA_HEAT_CONSUMPTION.getVal());
        if(mCoolEnabled)
            registerStatusObserver(Api.UID.AQUAREA_COOL_CONSUMPTION.getVal());
        if(mTankEnabled)
            registerStatusObserver(Api.UID.AQUAREA_TANK_CONSUMPTION.getVal());

    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        onUIDChangeSkipParent(uid);
    }

    protected void onUIDChangeSkipParent(int uid) {
        // Changes to other modes' uids are ignored here, but the base observer still refreshes the
        // status map, so switching modes later reads the current value.
        if (uid == getUidFromMode(mCurrentMode)){
            updateTextToMode(mCurrentMode);
        }
    }

    /**
     * Maps the shown mode to the uid whose change should refresh the text; 0 is returned for an
     * unknown mode.
     */
    private int getUidFromMode(Mode mode) {
        switch (mode) {
            case Sum: return Api.UID.ACCUMULATED_POWER_CONSUMPTION.getVal();
            case Heat:  return Api.UID.AQUAREA_HEAT_CONSUMPTION.getVal();
            case Cool:  return Api.UID.AQUAREA_COOL_CONSUMPTION.getVal();
            case Tank:  return Api.UID.AQUAREA_TANK_CONSUMPTION.getVal();
            default: return 0;
        }
    }

    /**
     * Consumption views the widget can show; each constant carries a value reachable through
     * getVal.
     */
    private enum Mode {
        Sum(0),
        Heat(1),
        Cool(2),
        Tank(3);

        private int mVal;

        private Mode(int val) {
            this.mVal = val;
        }
        public int getVal() {
            return mVal;
        }
    }
}
