/*
 * Shows an on/off control for a device's extremes-protection setting, with a description that
 * depends on both the on state and a separate status value. In live mode, init reads both values
 * from the Device and registers observers for their two UIDs, and onUIDChange re-reads them on
 * every change. The button flips mIsOn, sends the new value and redraws. In scene mode,
 * initWithDeviceActions takes the setting from the scene's action list, and getNewActions turns
 * the current on state back into one action. setExtremes is the only place that writes mIsOn and
 * mExtremesStatus and refreshes the button and text.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WExtremesProtection extends WAbstract {

    private AnimatedButton mPowerButton;
    /**
     * The click handler flips this right away, and later status updates overwrite it through
     * setExtremes.
     */
    private boolean mIsOn;
    /**
     * Status read alongside the setting: 2 selects the heat text, 1 the cool text, and any other
     * value the plain on text.
     */
    private int mExtremesStatus = 0;

    public WExtremesProtection(Context context) {
        super(context);

        // The shared on/off/quiet layout is reused, so its quiet button is hidden here.
        getContentLayout().findViewById(R.id.button_quiet).setVisibility(View.GONE);

        mPowerButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_onoff);
        mPowerButton.setBackgroundResource(R.drawable.aquareapowerbuttonoff);
        mPowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flip, send 1 or 0, then redraw with the status left unchanged; for example,
                // going from off to on with status 2 sends 1L and shows the heat-protection text.
                mIsOn = !mIsOn;
                send(Api.UID.EXTREMES_PROTECTION.getVal(), mIsOn ? 1L : 0L);
                setExtremes(mIsOn, mExtremesStatus);
                // Analytics events are recorded only when the widget is not editing a scene.
                if(!mIsScene){
                    if(mIsOn){
                        AnalyticsActions.trackAction(getContext(), "on-antifrost-control-detail", mDevice.getName(), mDevice.getId());
                    }else{
                        AnalyticsActions.trackAction(getContext(), "off-antifrost-control-detail", mDevice.getName(), mDevice.getId());
                    }
                }
            }
        });

        // Draws the initial state (off, status 0) before any device is attached, so the button
        // starts dimmed and the text reads off.
        setExtremes(mIsOn, mExtremesStatus);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.extremes_protection);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        updateExtremes();
        registerStatusObserver(Api.UID.EXTREMES_PROTECTION.getVal());
        registerStatusObserver(Api.UID.EXTREMES_PROTECTION_STATUS.getVal());
    }

    private void updateExtremes() {
        try {
            // Either exception marks an internal error and leaves the previously drawn state in
            // place.
            setExtremes(mDevice.getStatusExtremes(), mDevice.getStatusExtremesStatus());
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
            setInternalError(true);
        }
    }

    @Override
    protected void onUIDChange(int uid) {
        if (uid == Api.UID.EXTREMES_PROTECTION.getVal() || uid == Api.UID.EXTREMES_PROTECTION_STATUS.getVal()) {
            updateExtremes();
        }
    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        getContentLayout().addView(inflater.inflate(R.layout.widget_content_on_off_quiet, getContentLayout(), false));
    }

    private void setExtremes(boolean isOn, int extremesStatus) {
        mIsOn = isOn;
        mExtremesStatus = extremesStatus;
        // Off dims the button to DIMMED_ALPHA; on shows it at full opacity.
        mPowerButton.setAlpha(mIsOn ? 1.0f : DIMMED_ALPHA);

        if(mExtremesStatus == 2){
            // When off, the text is always off, whatever the status.
            setDescription(getResources().getString(mIsOn ? R.string.on_heat_protection : R.string.off));
        } else if(mExtremesStatus == 1){
            setDescription(getResources().getString(mIsOn ? R.string.on_cool_protection : R.string.off));
        } else {
            setDescription(getResources().getString(mIsOn ? R.string.on : R.string.off));
        }
    }

    /////////////////////////////////////////////SCENES//////////////////////////////////////

    @Override
    public boolean sceneCompat() {
        return true;
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actions);
        updateScenePower();
    }

    private void updateScenePower() {
        try {
            long value = Scene.getSceneValueUidOfActions(Api.UID.EXTREMES_PROTECTION, mActions);
            // Scene actions carry only the on/off setting, so the status is forced to 0 and the
            // plain on text is used; any positive value counts as on.
            setExtremes(value > 0? true : false, 0);
        } catch (Device.UidNotPresentException e) {
            // The scene has no action for this UID, so the widget shows off and the cancel button
            // is hidden.
            setExtremes(false, 0);
            hideCancelButton();
            e.printStackTrace();
        }
    }

    @Override
    public JSONArray getNewActions() {
        // An inactive scene widget returns null and adds no action.
        if (super.sceneWidgetIsActive()) {
            JSONArray actions = new JSONArray();

            try {
                JSONObject action = new JSONObject();
                action.put("deviceId", mDevice.getId());
                action.put("uid", String.format("%d", Api.UID.EXTREMES_PROTECTION.getVal()));
                // Written as the string "1" or "0", the same values the button sends.
                action.put("value", String.format("%s", mIsOn ? "1" : "0"));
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
