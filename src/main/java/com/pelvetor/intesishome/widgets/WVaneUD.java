/*
 * Drives the up/down vane control for one device through a swing button, an auto button that
 * becomes a swirl button on swirl-capable devices, and a position button that steps through the
 * levels. The device's capability bitmask is read first and reduced to a level count; both decide
 * which buttons show, their images and their click handlers. setVaneUD turns any VaneUD value into
 * button alphas, images and description text, and is reached from status reads, scene reads and
 * every click. In scene mode the start value comes from the scene actions, and getNewActions
 * writes the chosen value back as JSON.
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

public class WVaneUD extends WAbstract {
    /**
     * A configuration map below this value (zero or negative) means no vane options, so
     * updateCaracterization aborts the widget.
     */
    protected static final long MIN_CFG_EXPECTED_VALUE = 1L;

    /**
     * Value currently shown; rewritten by each status read, scene read and click before it is
     * sent.
     */
    private Device.VaneUD mVaneUD = Device.VaneUD.Auto;
    /**
     * Capability bitmask from the device config: bits 1 to 8 give the level count, and the bits at
     * each VaneUD's getVal tell whether Swing, Auto, Stop and Swirl are offered. Zero when the
     * config could not be read.
     */
    private long mVanesCaracterization;

    /**
     * The 3-level row holds four images; index 0 is shown for non-position values, and a position
     * picks its image by its getVal.
     */
    private final int[] mVanePosUD3 = new int[]{R.drawable.dinamic_vanesv3_0,
            R.drawable.dinamic_vanesv3_1,
            R.drawable.dinamic_vanesv3_2,
            R.drawable.dinamic_vanesv3_3};

    private final int[] mVanePosUD4 = new int[]{R.drawable.dinamic_vanesv4_0,
            R.drawable.dinamic_vanesv4_1,
            R.drawable.dinamic_vanesv4_2,
            R.drawable.dinamic_vanesv4_3,
            R.drawable.dinamic_vanesv4_4};

    private final int[] mVanePosUD5 = new int[]{R.drawable.dinamic_vanesv5_0,
            R.drawable.dinamic_vanesv5_1,
            R.drawable.dinamic_vanesv5_2,
            R.drawable.dinamic_vanesv5_3,
            R.drawable.dinamic_vanesv5_4,
            R.drawable.dinamic_vanesv5_5};

    private final int[] mVanePosUD6 = new int[]{R.drawable.dinamic_vanesv6_0,
            R.drawable.dinamic_vanesv6_1,
            R.drawable.dinamic_vanesv6_2,
            R.drawable.dinamic_vanesv6_3,
            R.drawable.dinamic_vanesv6_4,
            R.drawable.dinamic_vanesv6_5,
            R.drawable.dinamic_vanesv6_6};

    private final int[] mVanePosUD7 = new int[]{R.drawable.dinamic_vanesv7_0,
            R.drawable.dinamic_vanesv7_1,
            R.drawable.dinamic_vanesv7_2,
            R.drawable.dinamic_vanesv7_3,
            R.drawable.dinamic_vanesv7_4,
            R.drawable.dinamic_vanesv7_5,
            R.drawable.dinamic_vanesv7_6,
            R.drawable.dinamic_vanesv7_7};

    /**
     * Row r serves r + 3 levels and is picked with mNumberOfVanes - 3; 1 or 2 levels take row 0.
     * For example, 5 levels selects row 2, which is mVanePosUD5.
     */
    private int[][] mVanePosUD = {mVanePosUD3, mVanePosUD4, mVanePosUD5, mVanePosUD6, mVanePosUD7};

    /**
     * Indexed the same way as mVanePosUD; 8 levels take the 7-level image.
     */
    private final int[] mVaneUDSwing = new int[]{R.drawable.dinamic_vanesv3_swing,
            R.drawable.dinamic_vanesv4_swing,
            R.drawable.dinamic_vanesv5_swing,
            R.drawable.dinamic_vanesv6_swing,
            R.drawable.dinamic_vanesv7_swing};

    private final int mVaneUDAuto = R.drawable.dinamic_vanesauto;
    private final int mVaneUDStop = R.drawable.vanesstop;
    private final int mVaneUDSwirl = R.drawable.vanes_v_swirl;
    /**
     * Highest level bit found by updateCaracterization, or 0 when there is none; it picks the
     * image row, hides the position button and sets the wrap point of the position cycle.
     */
    private int mNumberOfVanes;

    private AnimatedButton mButtonSwing;
    private AnimatedButton mButtonAuto;
    private AnimatedButton mButtonPos;


    public WVaneUD(Context context) {
        super(context);
        mButtonAuto = (AnimatedButton) getContentLayout().findViewById(R.id.button_vane_auto);
        mButtonPos = (AnimatedButton) getContentLayout().findViewById(R.id.button_vane_pos);
        mButtonSwing = (AnimatedButton) getContentLayout().findViewById(R.id.button_vane_swing);
    }

    /**
     * With swirl support the auto button shows the swirl image; otherwise it shows the stop image
     * when Stop is offered, or the auto image when it is not.
     */
    private void setAutoImage() {
        if (hasSwirl()) {
            mButtonAuto.setImageResource(getSwirlImageResource());
        } else {
            mButtonAuto.setImageResource(getAutoStopImageResource());
        }
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.vane_ud);
    }

    /**
     * Order matters: updateVaneUD and updateButtons read the mask and level count, so those must
     * be set first, and the observer is registered only after the first status is shown. A config
     * below MIN_CFG_EXPECTED_VALUE ends init with WidgetNotCompletedException, which is logged and
     * passed on.
     */
    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        try {
            updateCaracterization();
            updateVaneUD();
            updateButtons();
            setAutoImage();
            registerStatusObserver(Api.UID.VANE_UD.getVal());
        } catch (WidgetNotCompletedException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Only VANE_UD changes reload the value.
     */
    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        if (uid == Api.UID.VANE_UD.getVal()) {
            updateVaneUD();
        }
    }

    /**
     * A missing UID falls back to showing Auto and flags an internal error; an invalid value flags
     * the error but leaves the previous value and images in place.
     */
    private void updateVaneUD() {
        try {
            mVaneUD = mDevice.getStatusVanesUD();
            setVaneUD(mVaneUD);
        } catch (Device.UidNotPresentException e) {
            mVaneUD = Device.VaneUD.Auto;
            setVaneUD(mVaneUD);
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e1) {
            setInternalError(true);
        }
    }

    /**
     * The level count is the highest i from 1 to 8 whose bit checkBit reports set; for example,
     * bits 1, 2 and 5 give 5 levels, not 3. A config below 1 throws before the count is taken,
     * while read failures zero the mask and continue, giving 0 levels.
     */
    private void updateCaracterization() throws WidgetNotCompletedException {
        try {
            mVanesCaracterization = mDevice.getConfigVaneUDMap();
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
        mNumberOfVanes = 0;
        for (int i = 1; i < 9; i++) {
            if (DeviceUtils.checkBit(mVanesCaracterization, i)) {
                mNumberOfVanes = i;
            }
        }
    }



    /**
     * The label follows capability, not the current value: a Stop-capable device shows the stop
     * text for both Auto and Stop.
     */
    private String getAutoStopString() {
        return getResources().getString(hasStop() ? R.string.stop : R.string.auto);
    }

    private int getAutoStopImageResource() {
        return hasStop() ? mVaneUDStop : mVaneUDAuto;
    }

    private int getSwirlImageResource(){
        return hasSwirl() ? mVaneUDSwirl : mVaneUDAuto;
    }

    private boolean hasStop() {
        return DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Stop.getVal());
    }

    private boolean hasSwirl() {
        return DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Swirl.getVal());
    }

    private boolean hasNoLevels() {
        return mNumberOfVanes == 0;
    }

    /**
     * Swing button is full opacity only for Swing, the auto button for Auto or Swirl. Anything
     * other than Swing, Auto, Stop or Swirl counts as a position.
     */
    private void setVaneUD(Device.VaneUD vaneUD) {
        mVaneUD = vaneUD;
        boolean isPos = mVaneUD != Device.VaneUD.Swing &&
                mVaneUD != Device.VaneUD.Auto &&
                mVaneUD != Device.VaneUD.Stop &&
                mVaneUD != Device.VaneUD.Swirl;
        mButtonSwing.setAlpha(mVaneUD == Device.VaneUD.Swing ? 1.0f : DIMMED_ALPHA);
        if (mVaneUD == Device.VaneUD.Swirl){
            mButtonAuto.setAlpha(1.0f);
        }else{
            mButtonAuto.setAlpha(mVaneUD == Device.VaneUD.Auto ? 1.0f : DIMMED_ALPHA);
        }
        setAutoImage();
        // Row index for the level count: 5 levels give 2, and 8 levels give 5, which is past the
        // last row, so the position image is then left unchanged.
        int index = Math.max(mNumberOfVanes, 3) - 3;
        if (hasNoLevels()) {
            mButtonPos.setVisibility(View.GONE);
        } else if (index < mVanePosUD.length) {
            if (isPos) {
                mButtonPos.setImageResource(mVanePosUD[index][mVaneUD.getVal()]);
            } else {
                mButtonPos.setImageResource(mVanePosUD[index][0]);
            }
        }
        if (mVaneUD == Device.VaneUD.Auto || mVaneUD == Device.VaneUD.Stop) {
            setDescription(getAutoStopString());
        } else if (mVaneUD == Device.VaneUD.Swing) {
            setDescription(getResources().getString(R.string.swing));
        } else if(mVaneUD == Device.VaneUD.Swirl){
            setDescription("swirl");
        } else {
            setDescription(getResources().getString(R.string.manual));
        }
        // A position value on a device with a zero mask is flagged as an internal error.
        if (isPos) {
            if (hasNoLevels() && mVanesCaracterization == 0){
                setInternalError(true);
            }
        }
    }

    /**
     * Buttons for unsupported modes are hidden. Each handler updates the UI through setVaneUD
     * first, then sends the value and tracks it.
     */
    private void updateButtons() {
        // With no levels the 5-level swing image is used.
        mButtonSwing.setImageResource(hasNoLevels() ? R.drawable.dinamic_vanesv5_swing :
                mVaneUDSwing[Math.min(Math.max(mNumberOfVanes, 3) - 3, mVaneUDSwing.length - 1)]);
        if (DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Swing.getVal())) {
            mButtonSwing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVaneUD(Device.VaneUD.Swing);
                    send(Api.UID.VANE_UD.getVal(), mVaneUD.getVal());
                    track((long) mVaneUD.getVal());
                }
            });
        } else {
            mButtonSwing.setVisibility(View.GONE);
        }
        setAutoImage();
        boolean canAuto = DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Auto.getVal());
        boolean canStop = DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Stop.getVal());

        // Either capability keeps the auto button; its click sends Auto unless the swirl block
        // below replaces this listener.
        if (canAuto || canStop) {
            mButtonAuto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVaneUD(Device.VaneUD.Auto);
                    send(Api.UID.VANE_UD.getVal(), mVaneUD.getVal());
                    track((long) mVaneUD.getVal());
                }
            });
        } else {
            mButtonAuto.setVisibility(View.GONE);
        }

        if (!hasNoLevels()) {
            mButtonPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps to the value at position getVal()+1 of values(), wrapping to POS1 once
                    // that index passes the level count; for example, with 3 levels and a current
                    // value of 3, index 4 exceeds 3 and POS1 is sent.
                    Device.VaneUD next = Device.VaneUD.POS1;
                    int index = mVaneUD.getVal() + 1;
                    if (index > mNumberOfVanes) {
                        next = Device.VaneUD.POS1;
                    } else {
                        next = Device.VaneUD.values()[index];
                    }
                    setVaneUD(next);
                    send(Api.UID.VANE_UD.getVal(), mVaneUD.getVal());
                    track((long) mVaneUD.getVal());
                }
            });
        }

        // Must stay after the auto block: with swirl support it shows the auto button again even
        // if it was hidden above, and replaces its listener so a click sends Swirl.
        if (hasSwirl()) {
            mButtonAuto.setVisibility(View.VISIBLE);
            mButtonAuto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVaneUD(Device.VaneUD.Swirl);
                    send(Api.UID.VANE_UD.getVal(), mVaneUD.getVal());
                    track((long) mVaneUD.getVal());
                }
            });
        }
    }

    /**
     * Analytics is skipped while editing a scene.
     */
    private void track(Long value) {
        if (!mIsScene) {
            AnalyticsActions.trackAction(getContext(), "v-vanes-control-detail", mDevice.getName(), value);
        }
    }

    @Override
    protected void addContentView() {
        getContentLayout().addView(LayoutInflater.from(getContext())
                .inflate(R.layout.widget_content_vane, getContentLayout(), false));
    }

    //Scenes

    @Override
    public void initWithDeviceActions(Device dev, JSONArray actions)
            throws WidgetNotCompletedException {
        super.initWithDeviceActions(dev, actions);
        // Same order as init, but the start value comes from the scene actions and no status
        // observer is registered.
        try {
            updateCaracterization();
            updateSceneVaneUD();
            updateButtons();
            setAutoImage();
        } catch (WidgetNotCompletedException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * A missing VANE_UD action shows Auto; either read failure hides the cancel button rather than
     * flagging an error.
     */
    private void updateSceneVaneUD() {
        try {
            long uidValue = Scene.getSceneValueUidOfActions(Api.UID.VANE_UD, mActions);
            mVaneUD = mDevice.getScenesVanesUD(uidValue);
            setVaneUD(mVaneUD);
        } catch (Device.UidNotPresentException e) {
            mVaneUD = Device.VaneUD.Auto;
            setVaneUD(mVaneUD);
            hideCancelButton();
            e.printStackTrace();
        } catch (Device.InvalidValueException e1) {
            hideCancelButton();
            e1.printStackTrace();
        }
    }

    /**
     * Null when the scene widget is inactive; otherwise one action with deviceId, uid and value,
     * the last two as decimal strings. A JSON failure is logged and leaves the array empty.
     */
    @Override
    public JSONArray getNewActions() {
        if (super.sceneWidgetIsActive()) {
            JSONArray actions = new JSONArray();
            JSONObject object;

            try {
                object = new JSONObject();
                object.put("deviceId", mDevice.getId());
                object.put("uid", String.format("%d", Api.UID.VANE_UD.getVal()));
                object.put("value", String.format("%d", mVaneUD.getVal()));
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
