/*
 * Shows and controls a binary input device that works either as a window contact or as a presence
 * sensor. It can also act as a scene editor that records an on/off action and a sleep-mode action.
 * On a live device, init reads the type, on/off, status and sleep flag, then registers for
 * changes; onUIDChange sends updates back through the same update methods. In scene mode,
 * initWithDeviceActions loads the stored actions into isOn and isInSleepMode, the buttons toggle
 * them, and getNewActions writes them back as JSON. updateStatus and updateDetailText redraw
 * everything from the shared fields lastStatus, isOn, isInSleepMode and the two type flags.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AlphaImageView;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBinaryInput2 extends WAbstract {
    private boolean hasPresence = false;
    private boolean hasWindowContact = false;
    /**
     * Last status read from the device, kept so the highlight and the description text can be
     * rebuilt without reading the device again.
     */
    private int lastStatus = 0;
    private boolean isOn = false;
    private boolean isInSleepMode = false;
    private AlphaImageView presenceImage = (AlphaImageView) getContentLayout().findViewById(R.id.presence_image);
    private AlphaImageView windowImage = (AlphaImageView) getContentLayout().findViewById(R.id.window_image);
    private LinearLayout windowLayout = (LinearLayout) getContentLayout().findViewById(R.id.window_layout);
    private LinearLayout presenceLayout = (LinearLayout) getContentLayout().findViewById(R.id.presence_layout);
    private View windowSelectedView0 = getContentLayout().findViewById(R.id.windowSelectedView0);
    private View windowSelectedView1 = getContentLayout().findViewById(R.id.windowSelectedView1);
    private View windowSelectedView2 = getContentLayout().findViewById(R.id.windowSelectedView2);
    private View presenceSelectedView0 = getContentLayout().findViewById(R.id.presenceSelectedView0);
    private View presenceSelectedView1 = getContentLayout().findViewById(R.id.presenceSelectedView1);
    private View presenceSelectedView2 = getContentLayout().findViewById(R.id.presenceSelectedView2);
    private View presenceSelectedView3 = getContentLayout().findViewById(R.id.presenceSelectedView3);
    private TextView sleepModeTextView = (TextView) getContentLayout().findViewById(R.id.sleep_layout);
    private LinearLayout scenesSleepMode = (LinearLayout) getContentLayout().findViewById(R.id.scenes_sleep_layout);
    private AnimatedButton mSceneSleepButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_scenes_sleep);
    private AnimatedButton mPowerButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_onoff);

    public WBinaryInput2(Context context) {
        super(context);
        // The power button flips isOn and sends it at once. The value mapping is inverted: on is
        // sent as 0 and off as 3, the same mapping that getNewActions and updateScenePower use.
        mPowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOn = !isOn;
                send(Api.UID.UID_BINARY_INPUT_ON_OFF.getVal(), isOn ? 0 : 3);
                updateOnOffValue(isOn);

                // In a scene, updateStatus is needed so the sleep panel becomes visible when on
                // and invisible when off; outside a scene only an analytics event is recorded,
                // tagged with the device name and id.
                if (mIsScene) {
                    updateStatus();
                } else {
                    if (isOn) {
                        AnalyticsActions.trackAction(getContext(), "on-binary-input-control-detail", mDevice.getName(), mDevice.getId());
                    } else {
                        AnalyticsActions.trackAction(getContext(), "off-binary-input-control-detail", mDevice.getName(), mDevice.getId());
                    }
                }
            }
        });
        mSceneSleepButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sleep mode can only be toggled from the scene editor; on a live device the click
                // does nothing. The value is sent as 1 for sleep and 0 for no sleep.
                if (mIsScene) {
                    isInSleepMode = !isInSleepMode;
                    send(Api.UID.UID_BINARY_INPUT_SLEEP_MODE.getVal(), isInSleepMode ? 1 : 0);
                    updateStatus();
                }
        }});
        // At this point neither type flag has been set, so getCurrentTextValue returns an empty
        // string; if the widget is not a scene, the description becomes just the paused text.
        updateOnOffValue(false);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.binary_input);
    }

    @Override
    public void init(Device aDevice) throws WidgetNotCompletedException {
        super.init(aDevice);
        try {
            // The flags must be set first because updateShownMode, updateStatusBinaryInput and the
            // observer choice on 244 all depend on them. If this step throws, nothing is
            // registered.
            updateCaracterization();
            updateShownMode();
            updateOnOffBinaryInput();
            updateStatusBinaryInput();
            registerStatusObserver(Api.UID.UID_BINARY_INPUT_ON_OFF.getVal());
            // Only the status UID that matches the device type is watched: occupancy for presence,
            // window for window contact.
            registerStatusObserver(hasPresence ? Api.UID.UID_BINARY_INPUT_OCCUPANCY.getVal() : Api.UID.UID_BINARY_INPUT_WINDOW.getVal());
            registerStatusObserver(Api.UID.UID_BINARY_INPUT_SLEEP_MODE.getVal());
        } catch (WidgetNotCompletedException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void updateCaracterization() throws WidgetNotCompletedException {
        try {
            long map = mDevice.getConfigBinaryInputMap();
            if (map == 2) {
                hasWindowContact = true;
                hasPresence = false;
            } else if (map == 4) {
                hasWindowContact = false;
                hasPresence = true;
            } else {
                throw new WidgetNotCompletedException("not available");
            }
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            e.printStackTrace();
            throw new WidgetNotCompletedException("not available");
        }
    }

    private void updateShownMode() {
        // Visibility follows a fixed priority: scene mode first, then sleep mode, then the device
        // type. This means sleep mode hides the window and presence panels even while they hold a
        // status.
        if (mIsScene) {
            presenceLayout.setVisibility(View.GONE);
            windowLayout.setVisibility(View.GONE);
            sleepModeTextView.setVisibility(View.GONE);
            scenesSleepMode.setVisibility(View.VISIBLE);
        } else if (isInSleepMode) {
            windowLayout.setVisibility(View.GONE);
            presenceLayout.setVisibility(View.GONE);
            sleepModeTextView.setVisibility(View.VISIBLE);
            scenesSleepMode.setVisibility(View.GONE);
        } else if (hasWindowContact) {
            windowLayout.setVisibility(View.VISIBLE);
            presenceLayout.setVisibility(View.GONE);
            sleepModeTextView.setVisibility(View.GONE);
            scenesSleepMode.setVisibility(View.GONE);
        } else if (hasPresence) {
            windowLayout.setVisibility(View.GONE);
            presenceLayout.setVisibility(View.VISIBLE);
            sleepModeTextView.setVisibility(View.GONE);
            scenesSleepMode.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onUIDChange(int aUid) {
        if (aUid == Api.UID.UID_BINARY_INPUT_ON_OFF.getVal()) {
            updateOnOffBinaryInput();
        } else if (aUid == Api.UID.UID_BINARY_INPUT_OCCUPANCY.getVal() ||
                aUid == Api.UID.UID_BINARY_INPUT_WINDOW.getVal() ||
                aUid == Api.UID.UID_BINARY_INPUT_SLEEP_MODE.getVal()) {
            // A sleep-mode change goes through the same path as a status change, because
            // updateStatusBinaryInput reloads both the status and the sleep flag.
            updateStatusBinaryInput();
        }
    }

    private void updateStatusBinaryInput() {
        // If a read fails after this reset, every panel stays hidden and the description keeps its
        // previous text.
        resetAllValues();
        try {
            // The type flag is passed in so the device can return the status for the matching
            // input; the value is then matched against 0 to 2 for a window and 0 to 3 for
            // presence.
            lastStatus = mDevice.getStatusBinaryInput2(hasWindowContact);
            isInSleepMode = mDevice.getSleepStatusBinaryInput2();
            updateStatus();
            updateDetailText();
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            e.printStackTrace();
        }
    }

    private void updateOnOffBinaryInput() {
        try {
            updateOnOffValue(mDevice.getOnOffBinaryInput2());
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            e.printStackTrace();
        }
    }

    private void updateStatus() {
        // resetAllValues hides every panel, including the scene sleep panel, so each branch below
        // has to make its own panel visible again.
        resetAllValues();
        if (mIsScene) {
            // INVISIBLE rather than GONE keeps the sleep panel's space in the layout while power
            // is off, so the layout does not shift when power is toggled.
            scenesSleepMode.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
            updateSceneSleepValue(isInSleepMode);
            return;
        }
        // Sleep mode replaces the status panel entirely, so no status highlight is drawn while it
        // is on.
        if (isInSleepMode) {
            sleepModeTextView.setVisibility(View.VISIBLE);
        } else if (hasWindowContact) {
            windowLayout.setVisibility(View.VISIBLE);
            // Window statuses here are 0, 1 and 2; any other value leaves the panel shown with
            // every selector dimmed and the image unchanged.
            switch (lastStatus) {
                case 0:
                    windowSelectedView0.setAlpha(1);
                    windowImage.setImageDrawable(getResources().getDrawable(R.drawable.window_closet));
                    break;
                case 1:
                    windowSelectedView1.setAlpha(1);
                    windowImage.setImageDrawable(getResources().getDrawable(R.drawable.waiting));
                    break;
                case 2:
                    windowSelectedView2.setAlpha(1);
                    windowImage.setImageDrawable(getResources().getDrawable(R.drawable.unit_off));
                    break;
            }
        } else if (hasPresence) {
            presenceLayout.setVisibility(View.VISIBLE);
            switch (lastStatus) {
                case 0:
                    presenceSelectedView0.setAlpha(1);
                    presenceImage.setImageDrawable(getResources().getDrawable(R.drawable.presence));
                    break;
                case 1:
                    presenceSelectedView1.setAlpha(1);
                    presenceImage.setImageDrawable(getResources().getDrawable(R.drawable.transition1));
                    break;
                case 2:
                    presenceSelectedView2.setAlpha(1);
                    presenceImage.setImageDrawable(getResources().getDrawable(R.drawable.transition2));
                    break;
                case 3:
                    presenceSelectedView3.setAlpha(1);
                    presenceImage.setImageDrawable(getResources().getDrawable(R.drawable.no_presence));
                    break;
            }
        }
    }

    /**
     * Power is shown only by the button's alpha, so the description is refreshed here to add or
     * drop the paused prefix.
     */
    private void updateOnOffValue(boolean on) {
        isOn = on;
        if (isOn) {
            mPowerButton.setAlpha(1f);
        } else {
            mPowerButton.setAlpha(DIMMED_ALPHA);
        }
        updateDetailText();
    }

    /**
     * The sleep button is shown only by its alpha; unlike updateStatus, this method does not
     * change the sleep panel's visibility.
     */
    private void updateSceneSleepValue(boolean on) {
        isInSleepMode = on;
        if (isInSleepMode) {
            mSceneSleepButton.setAlpha(1f);
        } else {
            mSceneSleepButton.setAlpha(DIMMED_ALPHA);
        }
        updateDetailText();
    }

    private void resetAllValues() {
        windowLayout.setVisibility(View.GONE);
        presenceLayout.setVisibility(View.GONE);
        windowSelectedView0.setAlpha(DIMMED_ALPHA);
        windowSelectedView1.setAlpha(DIMMED_ALPHA);
        windowSelectedView2.setAlpha(DIMMED_ALPHA);
        presenceSelectedView0.setAlpha(DIMMED_ALPHA);
        presenceSelectedView1.setAlpha(DIMMED_ALPHA);
        presenceSelectedView2.setAlpha(DIMMED_ALPHA);
        presenceSelectedView3.setAlpha(DIMMED_ALPHA);
        sleepModeTextView.setVisibility(View.GONE);
        scenesSleepMode.setVisibility(View.GONE);
    }

    private void updateDetailText() {
        String textValue = getCurrentTextValue();
        // In scene mode the text ignores both the device type and lastStatus and always builds on
        // the presence string. For example, on with sleep gives "<presence> + sleep", and off
        // gives "<paused> | <presence>".
        if (mIsScene) {
            if (isOn) {
                if (isInSleepMode) {
                    setDescription(String.format("%s + sleep", getResources().getString(R.string.presence)));
                } else {
                    setDescription(getResources().getString(R.string.presence));
                }
            } else {
                setDescription(String.format("%s | %s", getResources().getString(R.string.paused), getResources().getString(R.string.presence)));
            }
        } else {
            if (isOn) {
                setDescription(textValue);
            } else {
                // When off, the status is still shown after a separator, such as "<paused> |
                // <window closed>"; if no status text is known, only the paused text is shown.
                if (textValue.equals("")) {
                    setDescription(getResources().getString(R.string.paused));
                } else {
                    setDescription(String.format("%s | %s", getResources().getString(R.string.paused), textValue));
                }
            }
        }
    }

    private String getCurrentTextValue() {
        String textValue = "";
        // A scene has no live status, so the empty string here sends updateDetailText to its
        // scene-only wording.
        if (mIsScene) {
            return textValue;
        }
        if (hasWindowContact) {
            switch (lastStatus) {
                case 0:
                    textValue = getResources().getString(R.string.window_closed);
                    break;
                case 1:
                    textValue = getResources().getString(R.string.waiting_for_action);
                    break;
                case 2:
                    textValue = getResources().getString(R.string.unit_off);
                    break;
            }
        } else if (hasPresence) {
            switch (lastStatus) {
                case 0:
                    textValue = getResources().getString(R.string.presence);
                    break;
                case 1:
                    textValue = getResources().getString(R.string.transition_1);
                    break;
                case 2:
                    textValue = getResources().getString(R.string.transition_2);
                    break;
                case 3:
                    textValue = getResources().getString(R.string.no_presence);
                    break;
            }
        }
        return textValue;
    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.widget_content_binary_input_2, getContentLayout(), false);
        getContentLayout().addView(contentView);
    }

    @Override
    public void initWithDeviceActions(Device aDevice, JSONArray aActions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(aDevice, aActions);
        // Unlike init, nothing is caught here, so an unsupported input map throws straight to the
        // caller.
        updateCaracterization();
        updateShownMode();
        updateScenePower();
        updateSceneSleep();
    }

    private void updateScenePower() {
        try {
            long val = Scene.getSceneValueUidOfActions(Api.UID.UID_BINARY_INPUT_ON_OFF, mActions);
            // Stored values follow the inverted mapping: for example 3 gives off and 0 gives on.
            // When there is no on/off action, power defaults to on and hideCancelButton is called.
            updateOnOffValue(val > 0 ? false : true);
        } catch (Device.UidNotPresentException e) {
            updateOnOffValue(true);
            hideCancelButton();
            e.printStackTrace();
        }
    }

    private void updateSceneSleep() {
        try {
            long val = Scene.getSceneValueUidOfActions(Api.UID.UID_BINARY_INPUT_SLEEP_MODE, mActions);
            // Any stored sleep value above 0 counts as sleep on. When there is no sleep action,
            // sleep defaults to off and hideCancelButton is called.
            updateSceneSleepValue(val > 0 ? true : false);
        } catch (Device.UidNotPresentException e) {
            updateSceneSleepValue(false);
            hideCancelButton();
            e.printStackTrace();
        }
    }

    @Override
    public JSONArray getNewActions() {
        // An inactive scene widget returns null rather than an empty array. An active one always
        // writes both actions, with the UID and the value as strings, so the values read back the
        // same way through updateScenePower and updateSceneSleep.
        if (super.sceneWidgetIsActive()) {
            JSONArray actions = new JSONArray();
            try {
                JSONObject action = new JSONObject();
                action.put("deviceId", mDevice.getId());
                action.put("uid", String.format("%d", Api.UID.UID_BINARY_INPUT_ON_OFF.getVal()));
                action.put("value", isOn ? "0" : "3");
                actions.put(action);

                JSONObject sleepModeAction = new JSONObject();
                sleepModeAction.put("deviceId", mDevice.getId());
                sleepModeAction.put("uid", String.format("%d", Api.UID.UID_BINARY_INPUT_SLEEP_MODE.getVal()));
                sleepModeAction.put("value", isInSleepMode ? "1" : "0");
                actions.put(sleepModeAction);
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
