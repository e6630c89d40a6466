/*
 * Shows a device's operating mode as a three-button carousel that the user can tap or step through
 * with arrows. At setup, the configured mode bitmask decides which of the mode buttons stay, and
 * the kept ones are collected in mAvailableModes in index order; every later step reads that list.
 * setMode is the central path: it stores mOperatingMode, lays out the visible window, sets the
 * description text and rewires the arrows. A choice made on a live device is sent after a
 * restartable delay. In a scene it is sent at once and also reported through getNewActions.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WNewOperatingMode extends WAbstract {

	/**
	 * Created on the thread that builds the widget, so runnables posted from the timer thread run
	 * on that thread's looper.
	 */
	final Handler handler = new Handler();
	/**
	 * Buttons of the enabled modes in ascending mode order; updateShownModes and both arrow
	 * handlers rely on this order and read its first and last entries.
	 */
	private Vector<AnimatedButton> mAvailableModes = new Vector<>();
	private AnimatedButton mHeatButton;
	private AnimatedButton mHeatTankButton;
	private AnimatedButton mTankButton;
	private AnimatedButton mCoolTankButton;
	private AnimatedButton mCoolButton;
	private AnimatedButton mAutoButton;
	private AnimatedButton mAutoTankButton;
	private AnimatedButton mLeftArrowButton;
	private AnimatedButton mRightArrowButton;
	private Timer mDelayTimer;
	private Device.OperatingMode mOperatingMode;
	/**
	 * Seconds to wait after the last selection before sending; sendAfterDelay multiplies it by
	 * 1000 for the timer.
	 */
	private static final Integer DELAY = 4;
	/**
	 * Only the length is read: it bounds the mode loops from 1 up to the number of OperatingMode
	 * values minus one.
	 */
	private boolean mExistingModes[] = new boolean[Device.OperatingMode.values().length];

	public WNewOperatingMode(Context context) {
		super(context);

		mHeatButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_mode_heat);
		mHeatTankButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_mode_heat_tank);
		mTankButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_mode_tank);
		mCoolTankButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_mode_cool_tank);
		mCoolButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_mode_cool);
		mAutoButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_mode_auto);
		mAutoTankButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_mode_auto_tank);
		mLeftArrowButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_left_arrow);
		mRightArrowButton = (AnimatedButton) getContentLayout().findViewById(R.id.button_right_arrow);
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.mode);
	}

	@Override
	public void init(Device device) throws WidgetNotCompletedException {
		super.init(device);

		// Order matters: updateCaracterization fills mAvailableModes, which updateArrowsButtons
		// and updateMode (through setMode) both read; the observer is registered last, so later
		// mode changes arrive through onUIDChange.
		updateCaracterization();
		updateArrowsButtons();
		updateMode();
		registerStatusObserver(Api.UID.OPERATING_MODE.getVal());
	}

	@Override
	protected void onUIDChange(int uid) {
		super.onUIDChange(uid);
		if (uid == Api.UID.OPERATING_MODE.getVal()) {
			updateMode();
		}
	}

	private void updateMode() {
		try {
			mOperatingMode = mDevice.getStatusOperatingMode();
			setMode(mOperatingMode);
		} catch (Device.UidNotPresentException e) {
			// A device without the mode UID still shows Heat so the carousel has an active button,
			// and the error is flagged; an invalid value only flags the error and leaves the
			// previous display.
			mOperatingMode = Device.OperatingMode.Heat;
			setMode(mOperatingMode);
			e.printStackTrace();
			setInternalError(true);
		} catch (Device.InvalidValueException e) {
			setInternalError(true);
		}
	}


	/**
	 * Update the AnimatedButton to the caracterization of the Device
	 */
	private void updateCaracterization() {
		try {
			// get the enabled modes
			long enabledModes = mDevice.getConfigOperatingModeMap();

			// enable/disable each functions depending on the reply
			for (int i = 1; i < mExistingModes.length; i++) {
				// Bit i-1 of the mask enables mode i; for example a mask of 5 (binary 101) keeps
				// Heat (index 1) and Tank (index 3) and removes the others.
				final AnimatedButton button = getButtonAtIndex(i);
				if(DeviceUtils.checkBit(enabledModes, i-1)) {
					mAvailableModes.add(button);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag is parsed as the mode ordinal, so each button's tag must be
							// the decimal string of its index, the same string findViewWithTag
							// looks up below.
							setMode(Device.OperatingMode.values()[Integer.parseInt((String)button.getTag())]);
							sendAfterDelay(DELAY);
						}
					});
				} else {
					// if the mode is not enabled, remove the button
					View buttonToRemove = getContentLayout().findViewWithTag(Integer.toString(i));
					// Disabled buttons are taken out of the layout as well as hidden and never
					// enter mAvailableModes, so neither the carousel nor the arrows reach them.
					getContentLayout().removeView(buttonToRemove);
					buttonToRemove.setVisibility(View.GONE);
				}
			}

		} catch (Device.UidNotPresentException e) {
			e.printStackTrace();
			// Without a readable mask every button from index 1 upward is listed, but no click
			// listeners are attached here, so only the arrows change the mode.
			for (int i = 1; i < mExistingModes.length; i++) {
				mAvailableModes.add(getButtonAtIndex(i));
			}

		} catch (Device.InvalidValueException e) {
			e.printStackTrace();
			for (int i = 1; i < mExistingModes.length; i++) {
				mAvailableModes.add(getButtonAtIndex(i));
			}
		}
	}

	/**
	 * Maps mode indexes 1 to 7 to their buttons in enum order; any other index, including 0, gives
	 * null.
	 */
	private AnimatedButton getButtonAtIndex(int index) {
		switch (index) {
			case 1:
				return mHeatButton;
			case 2:
				return mHeatTankButton;
			case 3:
				return mTankButton;
			case 4:
				return mCoolTankButton;
			case 5:
				return mCoolButton;
			case 6:
				return mAutoButton;
			case 7:
				return mAutoTankButton;
			default:
				return null;
		}
	}

	private void updateArrowsButtons() {
		// The first available button is visible at full alpha only when it is the active mode (see
		// updateShownModes), so the left arrow is dimmed and disabled at the start of the list.
		if (mAvailableModes.get(0).getVisibility() != View.GONE && mAvailableModes.get(0).getAlpha() != DIMMED_ALPHA) {
			mLeftArrowButton.setAlpha(DIMMED_ALPHA);
			mLeftArrowButton.setOnClickListener(null);
		} else {
			mLeftArrowButton.setAlpha(1f);
			mLeftArrowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Steps to the nearest available mode before the current one; the available
					// modes are in enum order, and a button's tag is its mode's ordinal.
					for (int i = mAvailableModes.size() - 1; i >= 0; i--) {
						int mode = Integer.parseInt((String) mAvailableModes.get(i).getTag());
						if (mode < mOperatingMode.getVal()) {
							setMode(Device.OperatingMode.values()[mode]);
							sendAfterDelay(DELAY);
							break;
						}
					}
				}
			});
		}
		// Mirror of the left test: the right arrow stays live unless the last available button is
		// the active one.
		if (mAvailableModes.get(mAvailableModes.size() - 1).getVisibility() == View.GONE || mAvailableModes.get(mAvailableModes.size() - 1).getAlpha() == DIMMED_ALPHA) {
			mRightArrowButton.setAlpha(1f);
			mRightArrowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scans upward and takes the first available mode above the current one; for
					// example, from Heat (1) with Tank (3) and Cool (5) available, it moves to
					// Tank.
					for (int i = 0; i < mAvailableModes.size(); i++) {
						int mode = Integer.parseInt((String) mAvailableModes.get(i).getTag());
						if (mode > mOperatingMode.getVal()) {
							setMode(Device.OperatingMode.values()[mode]);
							sendAfterDelay(DELAY);
							break;
						}
					}
				}
			});
		} else {
			mRightArrowButton.setAlpha(DIMMED_ALPHA);
			mRightArrowButton.setOnClickListener(null);
		}

	}

	private void setMode(Device.OperatingMode operatingMode) {
		mOperatingMode = operatingMode;
		// Visibility must be set before updateArrowsButtons runs at the end, since the arrow tests
		// read the alpha and visibility set here.
		updateShownModes(operatingMode.getVal());
		switch (operatingMode) {
			case Heat:
				setDescription(getResources().getString(R.string.heat));
				break;
			case HeatTank:
				setDescription(getResources().getString(R.string.heat) + " - " + getResources().getString(R.string.tank));
				break;
			case Tank:
				setDescription(getResources().getString(R.string.tank));
				break;
			case CoolTank:
				setDescription(getResources().getString(R.string.cool) + " - " + getResources().getString(R.string.tank));
				break;
			case Cool:
				setDescription(getResources().getString(R.string.cool));
				break;
			case Auto:
				setDescription(getResources().getString(R.string.auto));
				break;
			case AutoTank:
				setDescription(getResources().getString(R.string.auto) + " - " + getResources().getString(R.string.tank));
				break;
		}
		updateArrowsButtons();
	}

	/**
	 * Hides every available button, then shows a window of three: the active one at full alpha and
	 * its neighbours dimmed, with the window shifted inward at either end.
	 */
	private void updateShownModes(int activeMode) {
		AnimatedButton actual = null;
		AnimatedButton buttonOfMode;
		int indexOfActive = -1;
		for (int i = 0; i < mAvailableModes.size(); i++) {
			buttonOfMode = mAvailableModes.get(i);
			buttonOfMode.setVisibility(View.GONE);
			buttonOfMode.setAlpha(0);
			if (Integer.parseInt((String) buttonOfMode.getTag()) == activeMode) {
				actual = buttonOfMode;
				indexOfActive = i;
			}
		}
		if (actual == null) {
			// No available button matches the mode, so the first three are hidden again and
			// nothing is shown.
			for (int i = 0; i < mAvailableModes.size() && i <= 2; i++) {
				actual = mAvailableModes.get(i);
				actual.setVisibility(View.GONE);
				actual.setAlpha(0);
			}
		} else {
			actual.setAlpha(1);
			actual.setVisibility(View.VISIBLE);
			if (mAvailableModes.indexOf(actual) > 0) {
				mAvailableModes.get(mAvailableModes.indexOf(actual) - 1).setAlpha(DIMMED_ALPHA);
				mAvailableModes.get(mAvailableModes.indexOf(actual) - 1).setVisibility(View.VISIBLE);
			} else if (indexOfActive + 2 < mAvailableModes.size()) {
				mAvailableModes.get(mAvailableModes.indexOf(actual) + 2).setAlpha(DIMMED_ALPHA);
				mAvailableModes.get(mAvailableModes.indexOf(actual) + 2).setVisibility(View.VISIBLE);

			}
			if (mAvailableModes.indexOf(actual) < mAvailableModes.size() - 1) {
				mAvailableModes.get(mAvailableModes.indexOf(actual) + 1).setAlpha(DIMMED_ALPHA);
				mAvailableModes.get(mAvailableModes.indexOf(actual) + 1).setVisibility(View.VISIBLE);
			} else if (indexOfActive - 2 >= 0) {
				mAvailableModes.get(mAvailableModes.indexOf(actual) - 2).setAlpha(DIMMED_ALPHA);
				mAvailableModes.get(mAvailableModes.indexOf(actual) - 2).setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	protected void addContentView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		getContentLayout().addView(inflater.inflate(R.layout.widget_content_new_operating_mode, getContentLayout(), false));
	}

	/**
	 * Send the selected mode after a delay in seconds, or at once in a scene
	 */
	private void sendAfterDelay(int delay) {
		if (getmIsScene()) {
			send(Api.UID.OPERATING_MODE.getVal(), mOperatingMode.getVal());
		} else {
			// Each new choice cancels the pending timer, so rapid taps restart the wait and only
			// the last one is sent; the value is read from mOperatingMode when the timer fires.
			if (mDelayTimer != null) {
				mDelayTimer.cancel();
				mDelayTimer = null;
			}
			mDelayTimer = new Timer();
			TimerTask doAsynchronousTask = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread; posting to handler moves send onto
					// the widget's thread.
					handler.post(new Runnable() {
						public void run() {
							send(Api.UID.OPERATING_MODE.getVal(), mOperatingMode.getVal());
						}
					});
				}
			};
			mDelayTimer.schedule(doAsynchronousTask, delay * 1000);
		}
	}

	@Override
	public void initWithDeviceActions(Device dev, JSONArray actions) throws WidgetNotCompletedException {
		super.initWithDeviceActions(dev, actions);

		// Same order as init, but the starting mode comes from the scene actions instead of the
		// live status.
		updateCaracterization();
		updateArrowsButtons();
		updateSceneMode();
	}

	private void updateSceneMode() {
		try {
			long activeMode = Scene.getSceneValueUidOfActions(Api.UID.OPERATING_MODE, mActions);
			mOperatingMode = mDevice.getSceneStatusOperatingMode(activeMode);
			setMode(mOperatingMode);
		} catch (Device.UidNotPresentException e) {
			// A scene with no mode action starts at Heat; both failures hide the cancel button,
			// and an invalid value leaves the mode unchanged.
			mOperatingMode = Device.OperatingMode.Heat;
			setMode(mOperatingMode);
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
		// Returns null when the widget is inactive in the scene; otherwise one action with uid and
		// value as decimal strings, e.g. "3" for a mode whose getVal is 3, or an empty array if
		// building the JSON fails.
		if (super.sceneWidgetIsActive()) {
			JSONArray actions = new JSONArray();
			try {
				JSONObject value = new JSONObject();
				value.put("deviceId", mDevice.getId());
				value.put("uid", String.format("%d", Api.UID.OPERATING_MODE.getVal()));
				value.put("value", String.format("%d", mOperatingMode.getVal()));

				actions.put(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return actions;
		}
		return null;
	}
}
