/*
 * Shows one zone's on/off state on a card and toggles it. The constructor picks mZone by matching
 * the type against each Device.Zone widget id. init then reads the zone's status from the device
 * and registers its uid, so that onUIDChange redraws the card when the value changes. A tap flips
 * the local state and passes the new value to send. On a scene card, the state comes from the
 * scene's actions instead, and getNewActions writes it back as a single action.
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

/**
 * On/off switch of one zone, picked by the widget type (Device.Zone.getWidgetId()), built on the
 * shared on/off/quiet layout. A zone in spill shows "spill" and counts as not on.
 */
public class WZone extends WAbstract {

    private Device.Zone mZone;
    private boolean mIsOn;
    private AnimatedButton mPowerButton;

    public WZone(int type, Context context) {
        super(context);
        // The loop does not stop at a match; mZone must be set here because getTitle, init and the
        // scene methods all read it.
        for (Device.Zone zone : Device.Zone.values()) {
            if (zone.getWidgetId() == type)
                mZone = zone;
        }
        mPowerButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_onoff);
        // The shared layout has a quiet button that a zone does not use.
        getContentLayout().findViewById(R.id.button_quiet).setVisibility(View.GONE);
        mPowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setZone updates mIsOn before the send below, so both the sent value and the
                // tracking label already reflect the new state: tapping while on sends 0 and
                // tracks "off-zone-control-detail".
                setZone(mIsOn ? Device.StatusZone.Off : Device.StatusZone.On);
                send(mZone.getUID(), mIsOn ? 1L : 0L);
                // Only the live control is tracked, not a scene card.
                if (!mIsScene) {
                    AnalyticsActions.trackAction(getContext(), mIsOn ? "on-zone-control-detail" : "off-zone-control-detail",
                            mDevice.getName(), mDevice.getId());
                }
            }
        });
        // Shown as off until init reads the real status.
        setZone(Device.StatusZone.Off);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(mZone.getStringId());
    }

    @Override
    protected void addContentView() {
        // Runs inside the super constructor, before mZone is set: nothing here may read it.
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(
                R.layout.widget_content_on_off_quiet, getContentLayout(), false));
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        // updateZone reads mDevice, so it runs only after super.init.
        super.init(device);
        updateZone();
        registerStatusObserver(mZone.getUID());
    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        // Changes to other uids of the device are left to the base class.
        if (uid == mZone.getUID()) {
            updateZone();
        }
    }

    private void updateZone() {
        try {
            setZone(mDevice.getStatusZone(mZone.getUID()));
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            mPowerButton.setAlpha(DIMMED_ALPHA);
            setDescription(getResources().getString(R.string.invalid_value));
        }
    }

    private void setZone(Device.StatusZone status) {
        // Any status other than On, spill included, counts as off, and a tap flips from that
        // state.
        mIsOn = status == Device.StatusZone.On;
        mPowerButton.setBackgroundResource(mIsOn ? R.drawable.aquareapowerbutton : R.drawable.aquareapowerbuttonoff);
        mPowerButton.setAlpha(mIsOn ? 1.0f : DIMMED_ALPHA);
        setDescription(getResources().getString(status.getStringId()));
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
            // Any value above 0 counts as on, so a stored "1" gives On and a "0" gives Off.
            setZone(Scene.getSceneValueUidOfActions(zoneUid(), mActions) > 0
                    ? Device.StatusZone.On : Device.StatusZone.Off);
        } catch (Device.UidNotPresentException e) {
            // A scene without an action for this zone shows off and the card is inactive.
            setZone(Device.StatusZone.Off);
            // Without a matching action the card is inactive, and nothing is offered to cancel.
            hideCancelButton();
        }
    }

    /** The Api.UID constant of this zone's status, which the scene actions are keyed by. */
    private Api.UID zoneUid() {
        // Scans the Api.UID constants for the one whose value equals the zone's uid, and returns
        // null when none matches.
        for (Api.UID uid : Api.UID.values()) {
            if (uid.getVal() == mZone.getUID())
                return uid;
        }
        return null;
    }

    @Override
    public JSONArray getNewActions() {
        // An inactive scene card contributes no action: the result is null, not an empty array.
        if (super.sceneWidgetIsActive()) {
            JSONArray actions = new JSONArray();
            try {
                JSONObject action = new JSONObject();
                action.put("deviceId", mDevice.getId());
                // The uid and value are written as strings, the same form that
                // initWithDeviceActions reads back from stored scene actions.
                action.put("uid", String.format("%d", mZone.getUID()));
                action.put("value", mIsOn ? "1" : "0");
                actions.put(action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return actions;
        }
        return null;
    }
}
