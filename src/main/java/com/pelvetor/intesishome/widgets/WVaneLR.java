/*
 * Shows and controls a device's left-right vane setting through three buttons: swing, auto (which
 * can also act as stop or swirl) and a position button that steps through positions. The device's
 * vane configuration bitmask is read first into mVanesCaracterization, mNumberOfVanes, mHasWide
 * and mHasSpot. Every later step reads those fields, so updateCaracterization must run before any
 * state is shown or any button is wired. setVaneLR stores the current value and redraws alphas,
 * images and the description; live status, scene actions and button presses all pass through it.
 * In scene mode the chosen value is returned as a JSON action instead of being observed.
 */
package com.pelvetor.intesishome.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class WVaneLR extends WAbstract {

    private final int mVaneLRAuto    = R.drawable.dinamic_vanesauto;
    private final int mVaneLRStop    = R.drawable.vanesstop;
    private final int mVaneLRSwirl   = R.drawable.vanes_h_swirl;

    private final int[] mVanePosLR3 = {R.drawable.dinamic_vanesh3_0, R.drawable.dinamic_vanesh3_1_, R.drawable.dinamic_vanesh3_2, R.drawable.dinamic_vanesh3_3};
    private final int[] mVanePosLR4 = {R.drawable.dinamic_vanesh4_0, R.drawable.dinamic_vanesh4_1, R.drawable.dinamic_vanesh4_2, R.drawable.dinamic_vanesh4_3, R.drawable.dinamic_vanesh4_4};
    private final int[] mVanePosLR5 = {R.drawable.dinamic_vanesh5_0, R.drawable.dinamic_vanesh5_1, R.drawable.dinamic_vanesh5_2, R.drawable.dinamic_vanesh5_3, R.drawable.dinamic_vanesh5_4, R.drawable.dinamic_vanesh5_5};
    private final int[] mVanePosLR6 = {R.drawable.dinamic_vanesh6_0, R.drawable.dinamic_vanesh6_1, R.drawable.dinamic_vanesh6_2, R.drawable.dinamic_vanesh6_3, R.drawable.dinamic_vanesh6_4, R.drawable.dinamic_vanesh6_5, R.drawable.dinamic_vanesh6_6};
    private final int[] mVanePosLR7 = {R.drawable.dinamic_vanesh7_0, R.drawable.dinamic_vanesh7_1, R.drawable.dinamic_vanesh7_2, R.drawable.dinamic_vanesh7_3, R.drawable.dinamic_vanesh7_4, R.drawable.dinamic_vanesh7_5, R.drawable.dinamic_vanesh7_6, R.drawable.dinamic_vanesh7_7};

    /**
     * Indexed by the same vanesPresetIdx as mVanePosLR, so slot 0 is the 3-vane image and slot 4
     * the 7-vane image.
     */
    private final int[] mVanePosWide = {R.drawable.dinamic_vanesh3_wide, R.drawable.dinamic_vanesh4_wide, R.drawable.dinamic_vanesh5_wide, R.drawable.dinamic_vanesh6_wide, R.drawable.dinamic_vanesh7_wide};
    private final int[] mVanePosSpot = {R.drawable.dinamic_vanesh3_spot, R.drawable.dinamic_vanesh4_spot, R.drawable.dinamic_vanesh5_spot, R.drawable.dinamic_vanesh6_spot, R.drawable.dinamic_vanesh7_spot};

    /**
     * The row is chosen by mNumberOfVanes - 3, so rows cover 3 to 7 vanes; 1 or 2 vanes take the
     * 3-vane row. A row for n vanes holds n + 1 images, indexed by VaneLR value 0..n.
     */
    private int[][] mVanePosLR = {mVanePosLR3, mVanePosLR4, mVanePosLR5, mVanePosLR6, mVanePosLR7};

    /**
     * Swing images use the same 3-to-7 vane indexing as the position rows.
     */
    private final int[] mVaneLRSwing = {R.drawable.dinamic_vanesh3_swing, R.drawable.dinamic_vanesh4_swing, R.drawable.dinamic_vanesh5_swing, R.drawable.dinamic_vanesh6_swing, R.drawable.dinamic_vanesh7_swing};

    private AnimatedButton mButtonSwing;
    private AnimatedButton mButtonAuto;
    private AnimatedButton mButtonPos;

    /**
     * Vane configuration bitmask from the device; 0 means no usable configuration was read.
     */
    private long                         mVanesCaracterization;
    /**
     * 0 means no positions, which hides the position button and leaves it without a click
     * listener.
     */
    private int                          mNumberOfVanes;
    private boolean                      mHasWide = false;
    private boolean                      mHasSpot = false;
    /**
     * Last value shown or chosen; getNewActions sends it as the scene value.
     */
    private Device.VaneLR                mVaneLR = Device.VaneLR.Auto;

    /**
     * Configuration values below this, meaning 0 or negative, mark the control as unavailable.
     */
    protected static final long MIN_CFG_EXPECTED_VALUE = 0x01;


    public WVaneLR(@NotNull Context context) {
        super(context);

        // These buttons come from the layout that addContentView places in the content layout.
        mButtonAuto =  getContentLayout().findViewById(R.id.button_vane_auto);
        mButtonPos =  getContentLayout().findViewById(R.id.button_vane_pos);
        mButtonSwing =  getContentLayout().findViewById(R.id.button_vane_swing);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.vane_lr);
    }

    @Override
    public void init(@NonNull Device device) throws WidgetNotCompletedException {
        super.init(device);

        try {
            // Order matters: updateVaneLR calls setVaneLR, which reads mNumberOfVanes, mHasWide
            // and mHasSpot set by updateCaracterization.
            updateCaracterization();
            updateVaneLR();
            setupButtons();
            setAutoImage();

            // After this, onUIDChange only redraws when the changed UID is VANE_LR.
            registerStatusObserver(Api.UID.VANE_LR.getVal());
        }
        catch (WidgetNotCompletedException e) {
            e.printStackTrace();
            // Rethrown after logging, so the failure also reaches init's caller.
            throw e;
        }
    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);

        if (uid == Api.UID.VANE_LR.getVal()) {
            updateVaneLR();
        }
    }

    private void updateCaracterization() throws WidgetNotCompletedException {
        try {
            mVanesCaracterization = mDevice.getConfigVaneLRMap();
            // This exception is not one of the two caught below, so it leaves the method before
            // the vane count is computed.
            if (mVanesCaracterization < MIN_CFG_EXPECTED_VALUE) {
                mVanesCaracterization = 0;

                throw new WidgetNotCompletedException("not available");
            }
        } catch (Device.UidNotPresentException e) {
            mVanesCaracterization = 0;
            e.printStackTrace();
        } catch (Device.InvalidValueException e) {
            mVanesCaracterization = 0;
            e.printStackTrace();
        }

        // The highest set bit among 1..8 gives the number of vane positions
        mNumberOfVanes = 0;
        // If only bits 2 and 5 are reported set, the loop ends with mNumberOfVanes = 5; bits above
        // 8 are not counted.
        for (int idx = 1; idx < 9; idx++) {
            if (DeviceUtils.checkBit(mVanesCaracterization, idx))
                mNumberOfVanes = idx;
        }

        // Wide and Spot are looked up at the bit positions given by their enum values.
        mHasWide = DeviceUtils.checkBit(mVanesCaracterization, Device.VaneLR.Wide.getVal());
        mHasSpot = DeviceUtils.checkBit(mVanesCaracterization, Device.VaneLR.Spot.getVal());
    }

    /**
     * A missing status falls back to Auto and flags an error; an invalid value flags an error but
     * keeps the previous mVaneLR and its display.
     */
    private void updateVaneLR() {
        try {
            mVaneLR = mDevice.getStatusVanesLR();
            setVaneLR(mVaneLR);
        } catch (Device.UidNotPresentException e) {
            mVaneLR = Device.VaneLR.Auto;
            setVaneLR(mVaneLR);
            setInternalError(true);

            e.printStackTrace();
        } catch (Device.InvalidValueException e) {
            setInternalError(true);
        }
    }

    private String getAutoStopString() {
        // Shows the stop text whenever the device supports Stop, even if the current value is
        // Auto.
        return getResources().getString(hasStop()? R.string.stop : R.string.auto);
    }

    private int getAutoStopImageResource() {
        return hasStop()? R.drawable.vanesstop : mVaneLRAuto;
    }

    private int getSwirlImageResource() {
        // setAutoImage calls this only when hasSwirl is true, so the auto-image fallback is not
        // reached from there.
        return hasSwirl()? R.drawable.vanes_h_swirl : mVaneLRAuto;
    }

    private boolean hasStop() {
        return DeviceUtils.checkBit(mVanesCaracterization, Device.VaneLR.Stop.getVal());
    }

    private boolean hasSwirl() {
        return DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Swirl.getVal());
    }

    private void setVaneLR(@NonNull Device.VaneLR vaneLR) {
        mVaneLR = vaneLR;

        // Manual covers every value other than these four modes: the numbered positions, Wide and
        // Spot.
        boolean manualLR =
                mVaneLR == Device.VaneLR.Swing
                || mVaneLR == Device.VaneLR.Auto
                || mVaneLR == Device.VaneLR.Stop
                || mVaneLR == Device.VaneLR.Swirl
                ? false : true;

        mButtonSwing.setAlpha(mVaneLR == Device.VaneLR.Swing? 1.0f : DIMMED_ALPHA);

        // The auto button is also the swirl button when swirl is supported, so it is lit for
        // Swirl; Stop leaves it dimmed.
        if (mVaneLR == Device.VaneLR.Swirl)
            mButtonAuto.setAlpha(1.0f);
        else
            mButtonAuto.setAlpha((mVaneLR == Device.VaneLR.Auto)? 1.0f : DIMMED_ALPHA);

        setAutoImage();

        // For 1 to 7 vanes this gives 0..4. Above 7 vanes the length checks below skip the image
        // update, and a count of 0 is handled by hasNoLevels first.
        int vanesPresetIdx = Math.max(mNumberOfVanes, 3) - 3; // Image arrays start at 3 vanes

        if (hasNoLevels()) {
            mButtonPos.setVisibility(GONE);
        }
        else if (mHasWide && mVaneLR == Device.VaneLR.Wide && vanesPresetIdx < mVanePosWide.length) {
            mButtonPos.setImageResource(mVanePosWide[vanesPresetIdx]);
        }
        else if (mHasSpot && mVaneLR == Device.VaneLR.Spot && vanesPresetIdx < mVanePosSpot.length) {
            mButtonPos.setImageResource(mVanePosSpot[vanesPresetIdx]);
        }
        else if(vanesPresetIdx < mVanePosLR.length) {
            int[] vanePosLR = null;

            // With 5 vanes, vanesPresetIdx is 2 and a value of 3 shows mVanePosLR5[3]; modes and
            // values above the vane count show image 0 of the row.
            if (manualLR && (mVaneLR.getVal() <= mNumberOfVanes) && (vanePosLR = mVanePosLR[vanesPresetIdx]) != null ) {
                mButtonPos.setImageResource(vanePosLR[mVaneLR.getVal()]);
            } else {
                mButtonPos.setImageResource(mVanePosLR[vanesPresetIdx][0]);
            }
        }

        // Auto and Stop share one text, and getAutoStopString picks it from the device's Stop
        // support, not from the current value.
        if (mVaneLR == Device.VaneLR.Auto || mVaneLR == Device.VaneLR.Stop)
            setDescription(getAutoStopString());
        else if (mVaneLR == Device.VaneLR.Swing)
            setDescription(getResources().getString(R.string.swing));else if (mVaneLR == Device.VaneLR.Swirl)
            setDescription("swirl");
        else
            setDescription(getResources().getString(R.string.manual));

        // Manual position without any configured levels.
        if (manualLR && hasNoLevels() && mVanesCaracterization == 0)
            setInternalError(true);
    }

    private boolean hasNoLevels() {
        return mNumberOfVanes == 0;
    }

    private void setupButtons() {
        if (hasNoLevels()){
            mButtonSwing.setImageResource(R.drawable.dinamic_vanesh5_swing);
        }
        else if (mVaneLRSwing.length > mNumberOfVanes - 3) {
            mButtonSwing.setImageResource(mVaneLRSwing[Math.max(mNumberOfVanes, 3) - 3]);
        }

        // Swing is offered only when the device reports its bit; otherwise the button is removed
        // from the layout.
        if (DeviceUtils.checkBit(mVanesCaracterization, Device.VaneLR.Swing.getVal())) {
            mButtonSwing.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVaneLR(Device.VaneLR.Swing);
                    send(Api.UID.VANE_LR.getVal(), mVaneLR.getVal());
                    track((long)mVaneLR.getVal());
                }
            });
        }
        else
            mButtonSwing.setVisibility(GONE);

        setAutoImage();
        if (DeviceUtils.checkBit(mVanesCaracterization, Device.VaneLR.Auto.getVal())
            || DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Stop.getVal())) {
            mButtonAuto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVaneLR(Device.VaneLR.Auto);
                    send(Api.UID.VANE_LR.getVal(), mVaneLR.getVal());
                    track((long)mVaneLR.getVal());
                }
            });
        }
        else
            mButtonAuto.setVisibility(GONE);

        // Each press advances one step, and the new value is both shown and sent.
        if (!hasNoLevels()) {
            mButtonPos.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Device.VaneLR newVaneLR = Device.VaneLR.POS1;
                    // With 3 positions and a current value of 3, the next value 4 exceeds the
                    // count, so Wide is picked if the device has it and 4 does not exceed Wide's
                    // value, then Spot by the same test, and otherwise POS1.
                    int newVaneLR_val = mVaneLR.getVal()+1;

                    if (newVaneLR_val > mNumberOfVanes) {
                        if (mHasWide && newVaneLR_val <= Device.VaneLR.Wide.getVal()) {
                            newVaneLR = Device.VaneLR.Wide;
                        } else if (mHasSpot && newVaneLR_val <= Device.VaneLR.Spot.getVal()) {
                            newVaneLR = Device.VaneLR.Spot;
                        } else {
                            newVaneLR = Device.VaneLR.POS1;
                        }
                    }
                    else {
                        // Relies on the enum's declaration order: the constant at ordinal n is
                        // taken as the one for value n.
                        newVaneLR = Device.VaneLR.values()[newVaneLR_val];
                    }

                    setVaneLR(newVaneLR);
                    send(Api.UID.VANE_LR.getVal(), mVaneLR.getVal());
                    track((long)mVaneLR.getVal());
                }
            });
        }

        // Replaces the Auto listener set above, so on swirl devices the auto button sends Swirl,
        // and it is shown even without the Auto bit.
        if (hasSwirl()) {
            mButtonAuto.setVisibility(View.VISIBLE);
            mButtonAuto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVaneLR(Device.VaneLR.Swirl);
                    send(Api.UID.VANE_LR.getVal(), mVaneLR.getVal());
                    track((long)mVaneLR.getVal());
                }
            });
        }

    }

    /**
     * Analytics are recorded only for the live widget, never while editing a scene.
     */
    private void track(Long value) {
        if (!mIsScene)
            AnalyticsActions.trackAction(getContext(), "h-vanes-control-detail", mDevice.getName(), value);
    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater    = LayoutInflater.from(getContext());
        // Inflated without attaching, then added explicitly so the constructor can find the
        // buttons in the content layout.
        View widgetVaneLRContent = inflater.inflate(R.layout.widget_content_vane, getContentLayout(), false);

        getContentLayout().addView(widgetVaneLRContent);
    }

    private void setAutoImage() {
        if(hasSwirl()) {
            mButtonAuto.setImageResource(getSwirlImageResource());
        } else {
            mButtonAuto.setImageResource(getAutoStopImageResource());
        }
    }

    @Override
    public void initWithDeviceActions(@NonNull Device device, @NonNull JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actions);

        try {
            updateCaracterization();
            updateSceneVaneLR();
            setupButtons();
            setAutoImage();
        }
        catch (WidgetNotCompletedException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A missing scene value falls back to Auto; both failure cases hide the cancel button, and an
     * invalid value keeps the previous mVaneLR.
     */
    private void updateSceneVaneLR() {
        try {
            long value = Scene.getSceneValueUidOfActions(Api.UID.VANE_LR, mActions);
            mVaneLR = mDevice.getScenesVanesLR(value);
            setVaneLR(mVaneLR);
        } catch (Device.UidNotPresentException e) {
            mVaneLR = Device.VaneLR.Auto;
            setVaneLR(mVaneLR);
            hideCancelButton();
            e.printStackTrace();
        } catch (Device.InvalidValueException e) {
            hideCancelButton();
            e.printStackTrace();
        }
    }

    @Override
    public JSONArray getNewActions() {
        // Returns null when the scene widget is inactive, so no action is added for this control.
        if(super.sceneWidgetIsActive()) {
            JSONArray newActions = new JSONArray();

            try {
                JSONObject object = new JSONObject();

                object.put("deviceId", mDevice.getId());
                object.put("uid", String.format("%d", Api.UID.VANE_LR.getVal()));
                // uid and value are sent as decimal strings, not numbers; if put fails, the array
                // may come back empty.
                object.put("value", String.format("%d", mVaneLR.getVal()));
                newActions.put(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return newActions;
        } else {
            return null;
        }
    }

    @Override
    public boolean sceneCompat() {
        // Enables initWithDeviceActions and getNewActions for scenes.
        return true;
    }
}
