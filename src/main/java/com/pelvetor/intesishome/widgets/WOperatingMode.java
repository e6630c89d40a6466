/*
 * Shows one button per operating mode, and the buttons for modes missing from the device's config
 * bitmap are hidden. updateCaracterization fills mExistingModes, and both updateButtons and
 * setMode read that array, so it must run first in both init paths. In live use, the current mode
 * comes from the device status and is refreshed through the OPERATING_MODE observer. In scene
 * editing, it comes from the action list, converted by the device. A click selects a mode, redraws
 * and sends it, and getNewActions writes the selection back as one action.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WOperatingMode extends WAbstract {

    /**
     * Both arrays are indexed by a mode's getVal, and they are sized by the number of
     * OperatingMode constants.
     */
    private AnimatedButton mButtonArray[] = new AnimatedButton[Device.OperatingMode.values().length];
    private boolean mExistingModes[] = new boolean[Device.OperatingMode.values().length];


    private Device.OperatingMode mOperatingMode;

    public WOperatingMode(Context context) {
        super(context);
        // Manteinance gets no button, so nothing may touch its slot.
        mButtonArray[Device.OperatingMode.Manteinance.getVal()] = null;
        // The loops below run from 1 up to Cool's value, so every mode in that range needs a
        // button here.
        mButtonArray[Device.OperatingMode.Heat.getVal()] = getContentLayout().findViewById(R.id.button_mode_heat);
        mButtonArray[Device.OperatingMode.HeatTank.getVal()] = getContentLayout().findViewById(R.id.button_mode_heat_tank);
        mButtonArray[Device.OperatingMode.Tank.getVal()] = getContentLayout().findViewById(R.id.button_mode_tank);
        mButtonArray[Device.OperatingMode.CoolTank.getVal()] = getContentLayout().findViewById(R.id.button_mode_cool_tank);
        mButtonArray[Device.OperatingMode.Cool.getVal()] = getContentLayout().findViewById(R.id.button_mode_cool);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.climate);
    }

    @Override
    public void init(Device dev) throws WidgetNotCompletedException {
        super.init(dev);
        updateCaracterization();
        updateButtons();
        updateMode();

        registerStatusObserver(Api.UID.OPERATING_MODE.getVal());
    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        if (uid == Api.UID.OPERATING_MODE.getVal()) {
            updateMode();
        }
    }

    private void updateMode() {
        try {
            // Both the mode field and the display follow every status refresh.
            mOperatingMode = mDevice.getStatusOperatingMode();
            setMode(mOperatingMode);
        } catch (Device.UidNotPresentException e) {
            // A missing value falls back to Heat and flags an error; an invalid value keeps the
            // previous mode and display.
            mOperatingMode = Device.OperatingMode.Heat;
            setMode(mOperatingMode);
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            setInternalError(true);
        }
    }

    private void updateCaracterization() {
        try {
            long map = mDevice.getConfigOperatingModeMap();
            // Bit i of the map sets flag i. Example: a map of 5 (binary 101) sets flags 0 and 2,
            // which show buttons 1 and 3.
            for (int i = 0 ; i < mExistingModes.length; i++) {
                mExistingModes[i] = DeviceUtils.checkBit(map, i);
            }
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            // If the map is missing or unreadable, every mode counts as present and every button
            // is shown.
            for (int i = 0 ; i < mExistingModes.length; i++) {
                mExistingModes[i] = true;
            }
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
            for (int i = 0 ; i < mExistingModes.length; i++) {
                mExistingModes[i] = true;
            }
        }
    }

    private void updateButtons() {
        // Slot 0 has no button; button i is shown when mode flag i-1 is set
        for (int i = 1; i <= Device.OperatingMode.Cool.getVal(); i++) {

            if (mExistingModes[i-1]) {
                // A final copy is needed so the listener can capture the loop index.
                final int tempFinalIndex = i;
                // Hidden buttons get no listener at all.
                mButtonArray[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button index is used as an ordinal into values(), so this only
                        // selects the right mode when ordinals line up with getVal.
                        setMode(Device.OperatingMode.values()[tempFinalIndex]);
                        // The value sent is the one setMode just stored.
                        send(Api.UID.OPERATING_MODE.getVal(), mOperatingMode.getVal());
                    }
                });
            } else {
                mButtonArray[i].setVisibility(View.GONE);
            }
        }
    }

    private void setMode(Device.OperatingMode mode) {
        mOperatingMode = mode;
        // The selected button is drawn at full alpha and the others are dimmed; absent modes are
        // skipped because their buttons are gone.
        for (int i = 1; i <= Device.OperatingMode.Cool.getVal(); i++) {
            if (mExistingModes[i-1])
                mButtonArray[i].setAlpha((i == mOperatingMode.getVal()) ? 1.0f : DIMMED_ALPHA);
        }
        switch (mode) {
            case Heat:
                setDescription(getResources().getString(R.string.heat));
                break;
            case HeatTank:
                setDescription(getResources().getString(R.string.heat) + " - " + getResources().getString(R.string.tank));
                break;
            case Tank:
                setDescription(getResources().getString(R.string.tank));
                break;
            case CoolTank:
                setDescription(getResources().getString(R.string.cool) + " - " + getResources().getString(R.string.tank));
                break;
            case Cool:
                setDescription(getResources().getString(R.string.cool));
                break;
            // A mode with no case here, such as Manteinance, leaves the description unchanged.
            default:
                break;
        }
    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        getContentLayout().addView(inflater.inflate(R.layout.widget_content_operating_mode, getContentLayout(), false));
    }

    @Override
    public void initWithDeviceActions(Device dev, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(dev, actions);
        updateCaracterization();
        updateButtons();
        updateSceneMode();
    }

    private void updateSceneMode() {
        try {
            // The raw action value is converted into a mode by the device rather than used as an
            // index directly.
            long UID_val = Scene.getSceneValueUidOfActions(Api.UID.OPERATING_MODE, mActions);
            mOperatingMode = mDevice.getSceneStatusOperatingMode(UID_val);
            setMode(mOperatingMode);
        } catch (Device.UidNotPresentException e) {
            // A missing action falls back to Heat and hides the cancel button; an invalid value
            // only hides the cancel button.
            mOperatingMode = Device.OperatingMode.Heat;
            setMode(mOperatingMode);
            hideCancelButton();
            e.printStackTrace();
        } catch (Device.InvalidValueException e) {
            hideCancelButton();
            e.printStackTrace();
        }
    }

    @Override
    public JSONArray getNewActions() {
        // Returns null when the scene widget is inactive, otherwise a single OPERATING_MODE action
        // with the mode value as a decimal string.
        if (super.sceneWidgetIsActive()) {
            JSONArray actions = new JSONArray();

            try {
                JSONObject newAction = new JSONObject();
                newAction.put("deviceId", mDevice.getId());
                newAction.put("uid", String.format("%d", Api.UID.OPERATING_MODE.getVal()));
                newAction.put("value", String.format("%d", mOperatingMode.getVal()));
                actions.put(newAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return actions;
        }

        return null;
    }

    @Override
    public boolean sceneCompat() {
        return true;
    }
}
