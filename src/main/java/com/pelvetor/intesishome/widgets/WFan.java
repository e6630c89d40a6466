/*
 * Shows a row of fan-speed buttons, Auto plus six speeds, and highlights the selected one. Both
 * init and initWithDeviceActions run the same order of steps. They read the configuration bitmap
 * into mExistingFans, wire listeners on the enabled buttons and hide the others, then load the
 * current speed from either the device status or the scene actions. The bitmap must be read before
 * updateButtons, which depends on mExistingFans. A click redraws the row through setFan and sends
 * the chosen speed. getNewActions writes the selected speed back as a single scene action.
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
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WFan extends WAbstract {
    /**
     * A fan configuration map smaller than this makes the widget report itself as not completed.
     */
    protected static final long MIN_CFG_EXPECTED_VALUE = 6;

    private Device.Fan mFan;
    /**
     * Buttons are stored at index Fan.getVal(), while the click handler maps index i back through
     * Fan.values()[i], so those two orders have to line up.
     */
    private AnimatedButton mButtonArray[];
    /**
     * Entry i is bit i of the fan configuration map, or true for every entry when the map can't be
     * read.
     */
    private boolean mExistingFans[];

    public WFan(Context context) {
        super(context);
        mButtonArray = new AnimatedButton[Device.Fan.values().length];
        mExistingFans = new boolean[Device.Fan.values().length];

        mButtonArray[Device.Fan.Auto.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_fan_auto);
        mButtonArray[Device.Fan.SP1.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_fan0);
        mButtonArray[Device.Fan.SP2.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_fan1);
        mButtonArray[Device.Fan.SP3.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_fan2);
        mButtonArray[Device.Fan.SP4.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_fan3);
        mButtonArray[Device.Fan.SP5.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_fan4);
        mButtonArray[Device.Fan.SP6.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_fan5);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.fan_speed);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        try {
            updateCaracterizationAndRestrictions();
            updateButtons();
            updateFan();
            registerStatusObserver(Api.UID.FAN_SPEED.getVal());
        }catch (WidgetNotCompletedException e){
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    protected void onUIDChange(int uid) {
        // The parent handles its own UIDs first; this widget only reacts to FAN_SPEED.
        super.onUIDChange(uid);
        if (uid == Api.UID.FAN_SPEED.getVal()) {
            updateFan();
        }
    }

    private void updateFan() {
        try {
            mFan = mDevice.getStatusFan();
            setFan(mFan);
        } catch (Device.UidNotPresentException e) {
            // A missing UID sets mFan to Auto without redrawing and flags an error.
            mFan = Device.Fan.Auto;
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            // An invalid value leaves mFan and the buttons as they were.
            setInternalError(true);
        }
    }


    private void updateButtons(){
        for(int i =0; i< mButtonArray.length; ++i){
            if(mExistingFans[i]){
                // The listener needs an effectively final copy of the loop index.
                final int tempFinalIndex = i;
                mButtonArray[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setFan(Device.Fan.values()[tempFinalIndex]);
                        // Sends the value that setFan just stored in mFan.
                        send(Api.UID.FAN_SPEED.getVal(), mFan.getVal());
                        if(!mIsScene)
                            AnalyticsActions.trackAction(getContext(), "fan-speed-control-detail", mDevice.getName(), mFan.getVal());
                    }
                });
            }else{
                // Buttons not enabled in the map are hidden and get no listener.
                mButtonArray[i].setVisibility(GONE);
            }
        }
    }

    private void updateCaracterizationAndRestrictions() throws WidgetNotCompletedException {
        try {
            long map = mDevice.getConfigFanMap();
            // For example, a map of 5 throws, while 6 (binary 110) passes and enables only indices
            // 1 and 2.
            if(map < MIN_CFG_EXPECTED_VALUE)
                throw new WidgetNotCompletedException("not available");
            for (int i = 0; i < mButtonArray.length; ++i) {
                mExistingFans[i] = DeviceUtils.checkBit(map, i);
            }
        }
        catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            for (int i = 0; i < mButtonArray.length; ++i)
                mExistingFans[i] = true;
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
            for (int i = 0; i < mButtonArray.length; ++i)
                mExistingFans[i] = true;
        }
    }

    /**
     * Auto lights only the Auto button. A manual speed lights every non-Auto index up to and
     * including its value and dims the rest, with Auto always dimmed. For example, at speed value
     * 3, indices at or below 3 (except Auto's) are full, higher ones dimmed.
     */
    private void setFan(Device.Fan fan) {
        mFan = fan;
        for (int i = 0; i < mButtonArray.length; ++i) {
            if (mFan == Device.Fan.Auto) {
                mButtonArray[i].setAlpha((i == mFan.getVal()) ? 1.0f : DIMMED_ALPHA);
            }
            else if(i != Device.Fan.Auto.getVal()) {
                    mButtonArray[i].setAlpha((i <= mFan.getVal()) ? 1.0f : DIMMED_ALPHA);
            }else{
                mButtonArray[i].setAlpha(DIMMED_ALPHA);
            }
        }

        // The description only distinguishes auto from manual, not which speed is set.
        setDescription(getResources().getString(mFan == Device.Fan.Auto ? R.string.auto : R.string.manual));
    }


    @Override
    protected void addContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        getContentLayout().addView(inflater.inflate(R.layout.widget_content_fan, getContentLayout(), false));
    }

    /////////////////////////////////////////////SCENES//////////////////////////////////////

    @Override
    public boolean sceneCompat() {
        return true;
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actions);
        try {
            updateCaracterizationAndRestrictions();
            updateButtons();
            updateSceneFan();
        }catch (WidgetNotCompletedException e){
            e.printStackTrace();
            throw e;
        }
    }

    private void updateSceneFan() {
        try {
            long value = Scene.getSceneValueUidOfActions(Api.UID.FAN_SPEED, mActions);
            // The Device converts the raw scene value into a Fan.
            Device.Fan fan = mDevice.getSceneStatusFan(value);
            setFan(fan);
        } catch (Device.UidNotPresentException e) {
            // The scene has no fan action, so the widget shows SP1 and hides the cancel button.
            setFan(Device.Fan.SP1);
            hideCancelButton();
            e.printStackTrace();
        } catch(Device.InvalidValueException e){
            // An invalid scene value leaves the display unchanged.
            hideCancelButton();
            e.printStackTrace();
        }
    }

    @Override
    public JSONArray getNewActions() {
        // Returns null when the scene widget is inactive, so no action is added.
        if (super.sceneWidgetIsActive()) {
            JSONArray actions = new JSONArray();

            try {
                JSONObject action = new JSONObject();
                action.put("deviceId", mDevice.getId());
                action.put("uid", String.format("%d", Api.UID.FAN_SPEED.getVal()));
                // The speed is written as a decimal string of mFan's value.
                action.put("value", String.format("%d", mFan.getVal()));
                actions.put(action);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return actions;
        } else {
            return null;
        }
    }



}
