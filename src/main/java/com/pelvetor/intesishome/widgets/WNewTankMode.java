/*
 * Shows the water tank's working mode as a row of layouts, with the selected one at full alpha,
 * and puts the tank water temperature in the description slot. It listens to the tank mode and
 * tank temperature UIDs and routes each to its own update. A tap sends the new tank mode at once.
 * In scenes, the mode comes from the stored actions and is reported back through getNewActions.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WNewTankMode extends WWorkingMode {

	/**
	 * Last tank temperature read from the device status; setTemp formats it using the device's
	 * Fahrenheit conversion type.
	 */
	private long mTankTemp;

	public WNewTankMode(Context context) {
		super(context);
	}

	@Override
	protected void addContentView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		getContentLayout().addView(inflater.inflate(R.layout.widget_content_new_tank_mode, getContentLayout(), false));
	}

	@Override
	public void init(Device dev) throws WidgetNotCompletedException {
		super.init(dev);
		setText(getResources().getString(R.string.water_tank));
		updateTemp();
	}

	@Override
	protected void registerObserver() {
		registerStatusObserver(Api.UID.TANK_WORKING_MODE.getVal());
		registerStatusObserver(Api.UID.TANK_WATER_TEMPERATURE.getVal());
	}

	@Override
	protected void onUIDChangeSkipParent(int uid) {
		// Mode and temperature updates are independent, so each UID refreshes only its own part.
		if (uid == Api.UID.TANK_WORKING_MODE.getVal()) {
			updateMode();
		} else if (uid == Api.UID.TANK_WATER_TEMPERATURE.getVal()) {
			updateTemp();
		}
	}

	/**
	 * Every description, including the temperature and the invalid-temperature text, lands in the
	 * text_temp view, which is looked up on each call.
	 */
	@Override
	protected void setDescription(String description) {
		((TextView) findViewById(R.id.text_temp)).setText(description);
	}

	private void updateTemp() {
		try {
			mTankTemp = mDevice.getStatusTankTemp();
			setTemp(mTankTemp);
		} catch (Device.UidNotPresentException e) {
			// A missing temperature UID shows the invalid-temperature text and flags an internal
			// error; an invalid value shows the same text without the flag.
			setDescription(DeviceUtils.formatInvalidTemp(getContext()));
			e.printStackTrace();
			setInternalError(true);
		} catch (Device.InvalidValueException e) {
			setDescription(DeviceUtils.formatInvalidTemp(getContext()));
			e.printStackTrace();
		}
	}

	// Override updateMode to read the tank working mode
	@Override
	protected void updateMode() {
		try {
			mWorkingMode = mDevice.getStatusNewTankMode();
			setMode(mWorkingMode);
		} catch (Device.UidNotPresentException e) {
			// A missing UID falls back to Comfort so one layout stays highlighted; an invalid
			// value keeps the last mode.
			mWorkingMode = Device.WorkingMode.Comfort;
			setMode(mWorkingMode);
			e.printStackTrace();
			setInternalError(true);
		} catch (Device.InvalidValueException e) {
			setInternalError(true);
		}
	}

	private void setTemp(long temp) {
		long unit = mDevice.getFahrenheitConversionType();
		setDescription(DeviceUtils.formatTemp(getContext(), temp, unit));
	}

	// override updateButtons to send the tank working mode
	@Override
	protected void updateButtons() {
		for (int i = 0; i < mButtonsArray.length; i++) {
			// Button i selects WorkingMode.values()[i], so button order must follow the enum
			// order; unlike the operating-mode widget, there is no delay and every tap is sent.
			final int tempFinalI = i;
			mButtonsArray[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMode(Device.WorkingMode.values()[tempFinalI]);
					send(Api.UID.TANK_WORKING_MODE.getVal(), mWorkingMode.getVal());
				}
			});
		}
	}

	// override setMode to highlight only the selected layout
	@Override
	protected void setMode(Device.WorkingMode workingMode) {
		mWorkingMode = workingMode;

		for (int i = 0; i < mLayoutsArray.length; i++) {
			// Layouts are matched by getVal: with a mode whose getVal is 1, layout 1 gets alpha 1
			// and all others get DIMMED_ALPHA.
			mLayoutsArray[i].setAlpha(i == mWorkingMode.getVal() ? 1 : DIMMED_ALPHA);
		}
	}

	@Override
	protected void updateSceneMode() {
		try {
			long actualMode = Scene.getSceneValueUidOfActions(Api.UID.TANK_WORKING_MODE, mActions);
			mWorkingMode = mDevice.getSceneStatusNewTankMode(actualMode);
			setMode(mWorkingMode);
		} catch (Device.UidNotPresentException e) {
			// Scene fallback mirrors updateMode: Comfort when the action is missing and the
			// current mode kept when it is invalid; both cases hide the cancel button.
			mWorkingMode = Device.WorkingMode.Comfort;
			setMode(mWorkingMode);
			hideCancelButton();
			e.printStackTrace();
		} catch (Device.InvalidValueException e) {
			hideCancelButton();
			e.printStackTrace();
		}
	}

	@Override
	public boolean sceneCompat() {
		return true;
	}

	@Override
	public JSONArray getNewActions() {
		// Null unless the widget is active in the scene; otherwise a one-element array with the
		// tank mode UID and value as decimal strings, or an empty array if building the JSON
		// fails.
		if (super.sceneWidgetIsActive()) {
			JSONArray actions = new JSONArray();
			try {
				JSONObject value = new JSONObject();
				value.put("deviceId", mDevice.getId());
				value.put("uid", String.format("%d", Api.UID.TANK_WORKING_MODE.getVal()));
				value.put("value", String.format("%d", mWorkingMode.getVal()));

				actions.put(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return actions;
		}
		return null;
	}
}
