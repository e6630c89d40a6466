/*
 * Shows the unit's mode as five buttons indexed by Mode value, and lets the user pick one. init
 * applies the mode map to visibility, then the runtime restrictions, then the current mode,
 * because setMode takes each button's alpha from the restriction array. It then listens to the
 * mode and restrictions uids. In a scene the map still applies and the mode comes from the scene's
 * actions, but initWithDeviceActions does not read restrictions. getNewActions turns the chosen
 * mode into one action.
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

/**
 * User mode selector (Auto, Heat, Dry, Fan, Cool). Bit i of the mode map says that Mode i exists
 * (its button is shown); bit i of the runtime restrictions says that Mode i cannot be chosen now
 * (its button is faded and ignores taps).
 */
public class WUserMode extends WAbstract {
    /**
     * Indexed by Mode value, so the order must match the values of Auto, Heat, Dry, Fan and Cool.
     */
    private static final int[] MODE_NAMES = {R.string.auto, R.string.heat, R.string.dry, R.string.fan, R.string.cool};

    private Device.Mode mMode;
    private AnimatedButton[] mButtonArray;
    private boolean[] mRestrictedModes;

    public WUserMode(Context context) {
        super(context);
        // Each slot is filled by Mode value, but a tap picks the mode by ordinal at 910, so the
        // two must agree.
        mButtonArray = new AnimatedButton[Device.Mode.values().length];
        mRestrictedModes = new boolean[Device.Mode.values().length];
        mButtonArray[Device.Mode.Auto.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_user_mode_auto);
        mButtonArray[Device.Mode.Heat.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_user_mode_heat);
        mButtonArray[Device.Mode.Dry.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_user_mode_dry);
        mButtonArray[Device.Mode.Fan.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_user_mode_fan);
        mButtonArray[Device.Mode.Cool.getVal()] = (AnimatedButton) getContentLayout().findViewById(R.id.button_user_mode_cool);
        for (int i = 0; i < mButtonArray.length; ++i) {
            // A final copy of i for the listener.
            final int tempFinalIndex = i;
            mButtonArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A restricted mode ignores the tap: nothing is selected or sent.
                    if (mRestrictedModes[tempFinalIndex])
                        return;
                    setMode(Device.Mode.values()[tempFinalIndex]);
                    send(Api.UID.USER_MODE.getVal(), mMode.getVal());
                    if (!mIsScene)
                        AnalyticsActions.trackAction(getContext(), "mode-control-detail", mDevice.getName(), (long) mMode.getVal());
                }
            });
        }
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.mode);
    }

    @Override
    protected void addContentView() {
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_user_mode,
                getContentLayout(), false));
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        updateModeMap();
        updateRestrictions();
        updateMode();
        registerStatusObserver(Api.UID.USER_MODE.getVal());
        registerStatusObserver(Api.UID.RUNTIME_MODE_RESTRICTIONS.getVal());
    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        if (uid == Api.UID.USER_MODE.getVal()) {
            updateMode();
        } else if (uid == Api.UID.RUNTIME_MODE_RESTRICTIONS.getVal()) {
            // New restrictions change the buttons' alpha, so the current mode is drawn again;
            // mMode is null until a valid mode has arrived.
            updateRestrictions();
            if (mMode != null)
                setMode(mMode);
        }
    }

    /** A missing or invalid map shows every mode. */
    private void updateModeMap() {
        long map;
        try {
            map = mDevice.getConfigModeMap();
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < mButtonArray.length; ++i) {
            // For example, a map of 19 (bits 0, 1 and 4) shows Auto, Heat and Cool and hides Dry
            // and Fan.
            mButtonArray[i].setVisibility(DeviceUtils.checkBit(map, i) ? VISIBLE : GONE);
        }
    }

    /** A missing or invalid restriction value restricts nothing. */
    private void updateRestrictions() {
        long restrictions = 0;
        try {
            restrictions = mDevice.getConfigModeRestrictions();
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < mRestrictedModes.length; ++i) {
            // For example, restrictions of 2 restrict only Heat.
            mRestrictedModes[i] = DeviceUtils.checkBit(restrictions, i);
        }
    }

    private void updateMode() {
        try {
            setMode(mDevice.getStatusMode());
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            setInvalidMode();
        }
    }

    /** The chosen mode is opaque, the others dimmed, restricted ones faded further. */
    private void setMode(Device.Mode mode) {
        mMode = mode;
        for (int i = 0; i < mButtonArray.length; ++i) {
            // A restricted mode stays faded even when it is the chosen one.
            mButtonArray[i].setAlpha(mRestrictedModes[i] ? RESTRICTED_ALPHA : (i == mMode.getVal() ? 1.0f : DIMMED_ALPHA));
        }
        // The card's description names the chosen mode.
        setDescription(getResources().getString(MODE_NAMES[mMode.getVal()]));
    }

    private void setInvalidMode() {
        for (int i = 0; i < mButtonArray.length; ++i) {
            mButtonArray[i].setAlpha(mRestrictedModes[i] ? RESTRICTED_ALPHA : DIMMED_ALPHA);
        }
        setDescription(getResources().getString(R.string.invalid_value));
    }

    /////////////////////////////////////////////SCENES//////////////////////////////////////

    @Override
    public boolean sceneCompat() {
        return true;
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actions);
        updateModeMap();
        // runtime restrictions apply to the unit now, not to a scene run later
        updateSceneMode();
    }

    private void updateSceneMode() {
        try {
            // The scene's value for this uid is turned into a Mode by the device.
            setMode(mDevice.getSceneStatusMode(Scene.getSceneValueUidOfActions(Api.UID.USER_MODE, mActions)));
        } catch (Device.UidNotPresentException e) {
            // With no scene action for this uid, the scene shows Auto and the card is inactive.
            setMode(Device.Mode.Auto);
            hideCancelButton();
        } catch (Device.InvalidValueException e) {
            // An invalid scene value is treated like a missing one.
            setMode(Device.Mode.Auto);
            hideCancelButton();
        }
    }

    @Override
    public JSONArray getNewActions() {
        if (super.sceneWidgetIsActive()) {
            JSONArray actions = new JSONArray();
            try {
                JSONObject action = new JSONObject();
                action.put("deviceId", mDevice.getId());
                action.put("uid", String.format("%d", Api.UID.USER_MODE.getVal()));
                // The value is the mode's number as a decimal string.
                action.put("value", String.format("%d", mMode.getVal()));
                actions.put(action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return actions;
        }
        return null;
    }
}
