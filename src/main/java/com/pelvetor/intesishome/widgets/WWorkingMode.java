/*
 * Lets the user pick one of three working modes, each shown as a button inside its own layout,
 * with the active mode's layout at full opacity and the others dimmed. Buttons and layouts sit in
 * arrays indexed by each mode's getVal, and setMode is the one method that changes the highlight.
 * In live mode the value comes from device status and is refreshed when the working-mode UID
 * changes. In scene mode it comes from the scene's actions, and getNewActions writes the chosen
 * mode back as JSON.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AlphaLinearLayout;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WWorkingMode extends WAbstract {

    protected AnimatedButton[] mButtonsArray;
    protected AlphaLinearLayout[] mLayoutsArray;
    protected Device.WorkingMode mWorkingMode;

    public WWorkingMode(Context context) {
        super(context);

        // Both arrays are sized to every WorkingMode value, but only the Comfort, Eco and Powerful
        // slots are filled, each at its mode's getVal.
        mLayoutsArray = new AlphaLinearLayout[Device.WorkingMode.values().length];
        mLayoutsArray[Device.WorkingMode.Comfort.getVal()] = (AlphaLinearLayout) getContentLayout()
                .findViewById(R.id.layout_working_mode_comfort);
        mLayoutsArray[Device.WorkingMode.Eco.getVal()] = (AlphaLinearLayout) getContentLayout()
                .findViewById(R.id.layout_working_mode_eco);
        mLayoutsArray[Device.WorkingMode.Powerful.getVal()] = (AlphaLinearLayout) getContentLayout()
                .findViewById(R.id.layout_working_mode_powerful);

        mButtonsArray = new AnimatedButton[Device.WorkingMode.values().length];
        mButtonsArray[Device.WorkingMode.Comfort.getVal()] = (AnimatedButton) getContentLayout()
                .findViewById(R.id.button_working_mode_comfort);
        mButtonsArray[Device.WorkingMode.Eco.getVal()] = (AnimatedButton) getContentLayout()
                .findViewById(R.id.button_working_mode_eco);
        mButtonsArray[Device.WorkingMode.Powerful.getVal()] = (AnimatedButton) getContentLayout()
                .findViewById(R.id.button_working_mode_powerful);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.climate);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);

        // Handlers are attached and the current mode shown before the status observer is
        // registered.
        updateButtons();
        updateMode();

        registerObserver();
    }

    protected void registerObserver() {
        registerStatusObserver(Api.UID.CLIMA_WORKING_MODE.getVal());
    }

    /**
     * Reacts only to the working-mode UID; onUIDChange calls it after the parent handler.
     */
    protected void onUIDChangeSkipParent(int uid) {
        if (uid == Api.UID.CLIMA_WORKING_MODE.getVal()) {
            updateMode();
        }
    }

    /**
     * A missing UID falls back to Comfort and flags an internal error; an invalid value flags the
     * error and keeps the previous highlight.
     */
    protected void updateMode() {
        try {
            mWorkingMode = mDevice.getStatusWorkingMode();
            setMode(mWorkingMode);
        } catch (Device.UidNotPresentException e) {
            mWorkingMode = Device.WorkingMode.Comfort;
            setMode(mWorkingMode);
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e1) {
            setInternalError(true);
        }
    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        onUIDChangeSkipParent(uid);
    }

    /**
     * Button i selects the mode at position i of values() and sends that mode's getVal; the
     * highlight changes before the send.
     */
    protected void updateButtons() {
        for (int i = 0; i < mButtonsArray.length; i++) {
            final int tempFinalIndex = i;
            mButtonsArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(Device.WorkingMode.values()[tempFinalIndex]);
                    send(Api.UID.CLIMA_WORKING_MODE.getVal(), mWorkingMode.getVal());
                }
            });
        }
    }

    /**
     * Only the layouts' alpha changes: the slot equal to the mode's getVal gets 1.0, every other
     * slot gets DIMMED_ALPHA.
     */
    protected void setMode(Device.WorkingMode mode) {
        mWorkingMode = mode;
        for (int i = 0; i < mLayoutsArray.length; i++) {
            mLayoutsArray[i].setAlpha(i == mWorkingMode.getVal() ? 1.0f : DIMMED_ALPHA);
        }
    }

    @Override
    protected void addContentView() {
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_working_mode,
                getContentLayout(), false));
    }

    //Scenes

    @Override
    public void initWithDeviceActions(Device dev, JSONArray actions) throws WidgetNotCompletedException {
        // No observer is registered in scene mode; the start value is read from the scene actions.
        super.initWithDeviceActions(dev, actions);
        updateButtons();
        updateSceneMode();
    }

    /**
     * The scene value is mapped to a mode through getSceneStatusNewTankMode. A missing action
     * shows Comfort, and either read failure hides the cancel button.
     */
    protected void updateSceneMode() {
        try {
            long uidValue = Scene.getSceneValueUidOfActions(Api.UID.CLIMA_WORKING_MODE, mActions);
            mWorkingMode = mDevice.getSceneStatusNewTankMode(uidValue);
            setMode(mWorkingMode);
        } catch (Device.UidNotPresentException e) {
            mWorkingMode = Device.WorkingMode.Comfort;
            setMode(mWorkingMode);
            hideCancelButton();
            e.printStackTrace();
        } catch (Device.InvalidValueException e1) {
            hideCancelButton();
            e1.printStackTrace();
        }
    }

    /**
     * Null when the scene widget is inactive; otherwise one action whose uid and value are decimal
     * strings, left empty if JSON building fails.
     */
    @Override
    public JSONArray getNewActions() {
        if (super.sceneWidgetIsActive()) {
            JSONArray actions = new JSONArray();
            JSONObject object;

            try {
                object = new JSONObject();
                object.put("deviceId", mDevice.getId());
                object.put("uid", String.format("%d", Api.UID.CLIMA_WORKING_MODE.getVal()));
                object.put("value", String.format("%d", mWorkingMode.getVal()));
                actions.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return actions;
        } else {
            return null;
        }
    }

    @Override
    public boolean sceneCompat() {
        return true;
    }
}
