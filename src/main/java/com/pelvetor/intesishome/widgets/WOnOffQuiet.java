/*
 * Shows a power toggle and a quiet-mode toggle for one device, either live or while editing a
 * scene. In live use, init reads the device's config and status and registers observers, and
 * onUIDChange re-reads power or quiet when those values change. In scene editing,
 * initWithDeviceActions reads the values from the stored action list, and getNewActions turns the
 * toggles back into JSON actions. Clicks flip a local flag, redraw the button and send the new
 * value, and they log analytics only outside scenes. Turning power off can first require a
 * confirmation dialog.
 */
package com.pelvetor.intesishome.widgets;

import android.app.AlertDialog;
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

public class WOnOffQuiet extends WAbstract {

    private AnimatedButton mPowerButton;
    private AnimatedButton mQuietButton;
    private boolean mIsOn;
    private boolean mIsQuietOn;
    private boolean mMustConfirmOff;
    private boolean mConfigHasQuiet = false;

    public WOnOffQuiet(Context context) {
        super(context);
        mPowerButton = getContentLayout().findViewById(R.id.button_onoff);
        mQuietButton = getContentLayout().findViewById(R.id.button_quiet);
        mPowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the dialog opens, so the confirm handler sees it as
                // off; the two cancel paths set it back to true.
                mIsOn = !mIsOn;
                if ( !mIsOn && mMustConfirmOff) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                    builder.setTitle(getText());
                    builder.setMessage(R.string.confirm_off);
                    builder.setPositiveButton(R.string.continue_option, (dialog, whichButton) -> {
                        // A literal 0 is sent because the dialog is only reached when switching
                        // off.
                        send(Api.UID.ON_OFF.getVal(), 0);
                        setPower(mIsOn);
                        if (!mIsScene) {
                            if (mIsOn) {
                                AnalyticsActions.trackAction(getContext(),"on-control-detail",  mDevice.getName(), mDevice.getId());
                            } else {
                                AnalyticsActions.trackAction(getContext(),"off-control-detail",  mDevice.getName(), mDevice.getId());
                            }
                        }
                    });
                    // Cancel, like closing the dialog with back or a tap outside it, puts the flag
                    // back to on; nothing was sent and the button was not redrawn.
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        mIsOn  = true;
                    });
                    builder.setOnCancelListener(dialog -> mIsOn = true);
                    builder.show();
                    // Returning here means nothing is sent and nothing is redrawn until the user
                    // confirms.
                    return;}
                // Example: the widget shows off, the flag flips to true, 1 is sent and the button
                // is drawn at full alpha.
                send(Api.UID.ON_OFF.getVal(), (mIsOn ? 1 : 0));
                setPower(mIsOn);
                if (!mIsScene) {
                    if (mIsOn) {
                        AnalyticsActions.trackAction(getContext(),"on-control-detail",  mDevice.getName(), mDevice.getId());
                    } else {
                        AnalyticsActions.trackAction(getContext(),"off-control-detail",  mDevice.getName(), mDevice.getId());
                    }
                }
            }
        });

        mQuietButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quiet toggle has no confirmation, and it redraws before sending, the reverse
                // of the power path.
                mIsQuietOn = ! mIsQuietOn;
                setQuiet(mIsQuietOn);
                send(Api.UID.QUIET_MODE.getVal(), (mIsQuietOn ? 1 : 0));
                if (!mIsScene) {
                    if (mIsQuietOn) {
                        AnalyticsActions.trackAction(getContext(),"quiet-on-control-detail",  mDevice.getName(), mDevice.getId());
                    } else {
                        AnalyticsActions.trackAction(getContext(),"quiet-off-control-detail",  mDevice.getName(), mDevice.getId());
                    }
                }
            }
        });

        // This is the display until init or initWithDeviceActions supplies real values: quiet
        // dimmed, power on.
        setQuiet(false);
        setPower(true);
    }

    @Override
    protected String getTitle() {
        try {
            // Bit 0 of the zone map picks the common title; a missing or invalid map falls back to
            // the general title.
            if (DeviceUtils.checkBit(mDevice.getConfigZoneMap(), 0))
                return getResources().getString(R.string.general_common);
            else
                return getResources().getString(R.string.general);
        } catch (Device.UidNotPresentException e) {
            return getResources().getString(R.string.general);
        } catch (Device.InvalidValueException e) {
            return getResources().getString(R.string.general);
        }
    }

    @Override
    public void init(Device dev) throws WidgetNotCompletedException {
        super.init(dev);
        // Config must load first because mConfigHasQuiet decides whether updateQuiet reads the
        // status or hides the button.
        updateConfig();
        updatePower();
        updateQuiet();

        registerStatusObserver(Api.UID.ON_OFF.getVal());
        registerStatusObserver(Api.UID.QUIET_MODE.getVal());
    }

    private void updateConfig() {
        try {
            // If the confirmation setting is missing or invalid, power-off is sent without asking.
            mMustConfirmOff = mDevice.getConfigMustConfirmOff();
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            mMustConfirmOff = false;
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
            mMustConfirmOff = false;
        }

        try {
            // On failure mConfigHasQuiet keeps its earlier value, which is false until a read
            // succeeds.
            mConfigHasQuiet = mDevice.getConfigQuiet();
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
        }
    }

    private void updatePower() {
        try {
            // On failure the power display is left as it was and the widget is marked with an
            // internal error.
            setPower(mDevice.getStatusPower());
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
            setInternalError(true);
        }
    }

    private void updateQuiet() {
        // Failures while reading the quiet status leave the display unchanged and raise no error
        // flag.
        if (mConfigHasQuiet) {
            try {
                setQuiet(mDevice.getStatusQuiet());
            } catch (Device.UidNotPresentException e) {
                e.printStackTrace();
            } catch (Device.InvalidValueException e) {
                e.printStackTrace();
            }
        } else {
            findViewById(R.id.button_quiet).setVisibility(View.GONE);
        }
    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        getContentLayout().addView(inflater.inflate(R.layout.widget_content_on_off_quiet, getContentLayout(), false));
    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        if (uid == Api.UID.ON_OFF.getVal()) {
            updatePower();
        }
        else if (uid == Api.UID.QUIET_MODE.getVal()) {
            updateQuiet();
        }
    }

    /**
     * Besides drawing, this overwrites mIsOn, so a status refresh from the device replaces
     * whatever the user last toggled.
     */
    private void setPower(boolean on) {
        mIsOn = on;
        mPowerButton.setBackgroundResource(on ? R.drawable.aquareapowerbutton : R.drawable.aquareapowerbuttonoff);
        mPowerButton.setAlpha(on ? 1.0f : DIMMED_ALPHA);
        setDescription(getResources().getString(on ? R.string.on : R.string.off));
        invalidate();
    }
    /**
     * Only the alpha shows the quiet state; the description text reflects power alone.
     */
    private void setQuiet(boolean q) {
        mIsQuietOn = q;
        mQuietButton.setAlpha(q ? 1.0f : DIMMED_ALPHA);
        invalidate();
    }

    @Override
    public void initWithDeviceActions(Device dev, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(dev, actions);
        updateConfig();
        updateScenePower();
        updateSceneQuiet();
    }

    private void updateScenePower() {
        try {
            // Any action value above zero counts as on.
            setPower(Scene.getSceneValueUidOfActions(Api.UID.ON_OFF, mActions) > 0);
        } catch (Device.UidNotPresentException e) {
            // With no ON_OFF action the scene shows power off, and the cancel button is hidden.
            setPower(false);
            hideCancelButton();
            e.printStackTrace();
        }
    }

    private void updateSceneQuiet() {
        if (mConfigHasQuiet) {
            try {
                // If the QUIET_MODE action is missing, the quiet state keeps its current value.
                setQuiet(Scene.getSceneValueUidOfActions(Api.UID.QUIET_MODE, mActions) > 0);
            } catch (Device.UidNotPresentException e) {
                hideCancelButton();
                e.printStackTrace();
            }
        } else {
            findViewById(R.id.button_quiet).setVisibility(View.GONE);
        }
    }

    @Override
    public JSONArray getNewActions() {
        // Returns null when the scene widget is inactive; otherwise the result always holds an
        // ON_OFF entry.
        if (super.sceneWidgetIsActive()) {
            JSONArray actions = new JSONArray();

            try {
                JSONObject newAction = new JSONObject();
                newAction.put("deviceId", mDevice.getId());
                newAction.put("uid", String.format("%d", Api.UID.ON_OFF.getVal()));
                // Example: power on with quiet off and quiet configured gives two entries, with
                // values "1" and "0", each uid written as a decimal string.
                newAction.put("value", mIsOn ? "1" : "0");
                actions.put(newAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A JSONException drops only the entry it occurred in, and the other entry is still
            // returned.
            if (mConfigHasQuiet) {
                try {
                    JSONObject newAction = new JSONObject();
                    newAction.put("deviceId", mDevice.getId());
                    newAction.put("uid", String.format("%d", Api.UID.QUIET_MODE.getVal()));
                    newAction.put("value", mIsQuietOn ? "1" : "0");
                    actions.put(newAction);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
