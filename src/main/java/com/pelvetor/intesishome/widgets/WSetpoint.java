/*
 * Shows the unit's set-point and moves it in steps, both for a live unit and inside a scene. init
 * reads the limits before the set-point, because setSetpoint dims the buttons against them, then
 * listens to the set-point uid. In a scene the value comes from the scene's actions instead. Each
 * tap is clamped to the limits, shown and sent through the base widget's send, and getNewActions
 * reports the current value as the scene's action.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
 * Set-point temperature with down/up buttons, kept within the device's configured limits.
 * Values are tenths of a degree Celsius; a step is half a degree Celsius, or one whole degree
 * when temperatures show in Fahrenheit.
 */
public class WSetpoint extends WAbstract {
    /**
     * 5 tenths, that is 0.5 °C per tap.
     */
    private static final long STEP_CELSIUS = 5;
    /** 22.0 °C, shown for a scene that has no set-point action yet. */
    private static final long DEFAULT_SCENE_SETPOINT = 220;

    private TextView mTextSetpoint;
    private AnimatedButton mButtonUp;
    private AnimatedButton mButtonDown;
    private long mSetpoint;
    /**
     * Guards mSetpoint, which keeps its last value after the status turns invalid.
     */
    private boolean mHasSetpoint;
    /**
     * The extreme defaults mean no limit on that side.
     */
    private long mUpperLimit = Long.MAX_VALUE;
    private long mLowerLimit = Long.MIN_VALUE;

    public WSetpoint(Context context) {
        super(context);
        mTextSetpoint = (TextView) getContentLayout().findViewById(R.id.text_setpoint);
        mButtonUp = (AnimatedButton) getContentLayout().findViewById(R.id.button_setpoint_up);
        mButtonDown = (AnimatedButton) getContentLayout().findViewById(R.id.button_setpoint_down);
        mButtonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSetpoint(true);
            }
        });
        mButtonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSetpoint(false);
            }
        });
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.setpoint_temp);
    }

    @Override
    protected void addContentView() {
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_setpoint,
                getContentLayout(), false));
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        // The limits must be read before the set-point so the first drawing already dims a button
        // at its limit.
        updateLimits();
        updateSetpoint();
        // Registered after the first read; later changes of this uid arrive through onUIDChange.
        registerStatusObserver(Api.UID.SETPOINT_TEMP.getVal());
    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        if (uid == Api.UID.SETPOINT_TEMP.getVal()) {
            updateSetpoint();
        }
    }

    /** A missing or invalid limit leaves that side unbounded. */
    private void updateLimits() {
        try {
            mUpperLimit = mDevice.getConfigSetpointUpperLimit();
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            mUpperLimit = Long.MAX_VALUE;
        }
        try {
            mLowerLimit = mDevice.getConfigSetpointLowerLimit();
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            mLowerLimit = Long.MIN_VALUE;
        }
    }

    private void updateSetpoint() {
        try {
            setSetpoint(mDevice.getStatusSetPointTemp());
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            setInvalidSetpoint();
            // A missing uid also marks an internal error, while an invalid value only shows the
            // placeholder.
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            setInvalidSetpoint();
        }
    }

    private void setSetpoint(long setpoint) {
        mSetpoint = setpoint;
        mHasSetpoint = true;
        mTextSetpoint.setText(DeviceUtils.formatTemp(getContext(), mSetpoint, mDevice.getFahrenheitConversionType()));
        // A button at its limit is dimmed; a tap on it sends nothing.
        mButtonUp.setAlpha(mSetpoint < mUpperLimit ? 1.0f : DIMMED_ALPHA);
        mButtonDown.setAlpha(mSetpoint > mLowerLimit ? 1.0f : DIMMED_ALPHA);
    }

    /** Without a valid set-point the buttons do nothing until the status brings one. */
    private void setInvalidSetpoint() {
        mHasSetpoint = false;
        mTextSetpoint.setText(DeviceUtils.formatInvalidTemp(getContext()));
        mButtonUp.setAlpha(DIMMED_ALPHA);
        mButtonDown.setAlpha(DIMMED_ALPHA);
    }

    private void changeSetpoint(boolean up) {
        if (!mHasSetpoint) {
            return;
        }
        // For example, with an upper limit of 300 and a set-point of 298, up gives 303, clamped to
        // 300.
        long setpoint = Math.max(mLowerLimit, Math.min(mUpperLimit, nextSetpoint(up)));
        // At a limit the clamp returns the current value, so nothing is shown again or sent.
        if (setpoint == mSetpoint) {
            return;
        }
        setSetpoint(setpoint);
        // Sent after setSetpoint, so mSetpoint already holds the new value.
        send(Api.UID.SETPOINT_TEMP.getVal(), mSetpoint);
        // Analytics are recorded only for a live unit, not while editing a scene.
        if (!mIsScene)
            AnalyticsActions.trackAction(getContext(), "setpoint-control-detail", mDevice.getName(), mSetpoint);
    }

    private long nextSetpoint(boolean up) {
        if (DeviceUtils.isCelsius(getContext())) {
            return mSetpoint + (up ? STEP_CELSIUS : -STEP_CELSIUS);
        }
        // the next whole degree Fahrenheit, back in tenths of a degree Celsius
        long fahrenheit = Math.round(mSetpoint * 9 / 50.0 + 32) + (up ? 1 : -1);
        // (73 − 32) × 50 / 9 is 227.8, rounded to 228 tenths, 22.8 °C.
        return Math.round((fahrenheit - 32) * 50 / 9.0);
    }

    /////////////////////////////////////////////SCENES//////////////////////////////////////

    @Override
    public boolean sceneCompat() {
        return true;
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actions);
        updateLimits();
        updateSceneSetpoint();
    }

    private void updateSceneSetpoint() {
        long value;
        try {
            value = Scene.getSceneValueUidOfActions(Api.UID.SETPOINT_TEMP, mActions);
        } catch (Device.UidNotPresentException e) {
            // A missing action is mapped to 0x8000, so the test below handles it and an action
            // carrying that value in one branch.
            value = 0x8000;
        }
        if (value == 0x8000) {
            // With no valid scene action for this uid, the scene starts from a default within the
            // limits and the card is inactive.
            setSetpoint(Math.max(mLowerLimit, Math.min(mUpperLimit, DEFAULT_SCENE_SETPOINT)));
            hideCancelButton();
        } else {
            setSetpoint(value);
        }
    }

    @Override
    public JSONArray getNewActions() {
        // An inactive card gives null rather than an empty array.
        if (super.sceneWidgetIsActive()) {
            JSONArray actions = new JSONArray();
            try {
                JSONObject action = new JSONObject();
                action.put("deviceId", mDevice.getId());
                // The uid and value go as decimal strings, and the device id as the device returns
                // it.
                action.put("uid", String.format("%d", Api.UID.SETPOINT_TEMP.getVal()));
                action.put("value", String.format("%d", mSetpoint));
                actions.put(action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return actions;
        }
        return null;
    }
}
