/*
 * Offers one-shot pulse buttons that nudge a device's horizontal and vertical vanes, each shown
 * only when the device's pulse-vane configuration has its bit. A press sends the value 1 on the
 * matching pulse UID, lights the button and arranges for it to dim again one second later. The
 * dimming is scheduled on a Timer thread but posted through a Handler, so the alpha change runs on
 * the handler's thread. Both buttons share mDelayTimer, which keeps at most one dim pending. No
 * status is observed, and the buttons keep no state beyond their alpha.
 */
package com.pelvetor.intesishome.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.jetbrains.annotations.NotNull;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class WVanePulseLR extends WAbstract {

    private AnimatedButton mButtonVaneUD, mButtonVaneLR;

    private long                         mVanesCaracterization;
    /**
     * Only ever set to true, by updateCaracterization.
     */
    private boolean                      hasHorizontalVanes = false;
    private boolean                      hasVerticalVanes = false;
    /**
     * Holds the single pending dim; null when none is pending or it has just been cancelled.
     */
    private Timer mDelayTimer;

    protected static final long MIN_CFG_EXPECTED_VALUE = 0x01;
    /**
     * Created with the constructing thread's Looper, so the posted dims run on that thread.
     */
    final Handler  handler  = new Handler();


    public WVanePulseLR(@NotNull Context context) {
        super(context);

        mButtonVaneLR =  getContentLayout().findViewById(R.id.button_vane_pulse_lr);
        mButtonVaneUD =  getContentLayout().findViewById(R.id.button_vane_pulse_ud);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.airflow);
    }

    @Override
    public void init(@NonNull Device device) throws WidgetNotCompletedException {
        super.init(device);

        try {
            updateCaracterization();
            setupButtons();
        }
        catch (WidgetNotCompletedException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Any failure to read the pulse map, or a map with neither pulse bit, throws
     * WidgetNotCompletedException, so init ends before any button is wired.
     */
    private void updateCaracterization() throws WidgetNotCompletedException {
        try {
            mVanesCaracterization = mDevice.getConfigPulseVaneMap();

            if (DeviceUtils.checkBit(mVanesCaracterization, Device.VanePulse.HPulse.getVal())) {
                hasHorizontalVanes = true;
            }

            if (DeviceUtils.checkBit(mVanesCaracterization, Device.VanePulse.VPulse.getVal())) {
                hasVerticalVanes = true;
            }

            if (!hasVerticalVanes && !hasHorizontalVanes) {
                mVanesCaracterization = 0;
                throw new WidgetNotCompletedException("not available");
            }
        } catch (Device.UidNotPresentException e) {
            mVanesCaracterization = 0;
            e.printStackTrace();
            throw new WidgetNotCompletedException("not available");
        } catch (Device.InvalidValueException e) {
            mVanesCaracterization = 0;
            e.printStackTrace();
            throw new WidgetNotCompletedException("not available");
        }
    }

    private void setupButtons() {
        if (hasHorizontalVanes) {
            // Starts dimmed; it is lit only from a press until its timed dim.
            mButtonVaneLR.setAlpha(DIMMED_ALPHA);
            mButtonVaneLR.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonVaneLR.setAlpha(1.0f);
                    // The pulse always carries 1; no position or state is sent.
                    send(Api.UID.VANE_PULSE_LR.getVal(),1L);
                    enableAlphaAfterDelay(1, mButtonVaneLR);

                    if (!mIsScene)
                        AnalyticsActions.trackAction(getContext(), "h-pulse-vanes-control-detail", mDevice.getName(), mDevice.getId());
                }
            });
        }
        else
            mButtonVaneLR.setVisibility(GONE);

        if (hasVerticalVanes) {
            mButtonVaneUD.setAlpha(DIMMED_ALPHA);
            mButtonVaneUD.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonVaneUD.setAlpha(1.0f);
                    send(Api.UID.VANE_PULSE_UD.getVal(),1L);
                    enableAlphaAfterDelay(1, mButtonVaneUD);

                    if (!mIsScene)
                        AnalyticsActions.trackAction(getContext(), "v-pulse-vanes-control-detail", mDevice.getName(), mDevice.getId());
                }
            });
        }
        else
            mButtonVaneUD.setVisibility(GONE);
    }

    // Dims the button again after the given number of seconds
    private void enableAlphaAfterDelay(int delay, @NotNull final AnimatedButton button) {
        // Only one dim is pending at a time. A new press cancels the earlier timer, together with
        // the dim it had scheduled, so the other button, lit only while its dim is pending, is
        // dimmed at once.
        if(mDelayTimer != null) {
            mDelayTimer.cancel();
            mDelayTimer = null;
            (button == mButtonVaneLR ? mButtonVaneUD : mButtonVaneLR).setAlpha(DIMMED_ALPHA);
        }

        // Each press gets a fresh Timer, because the cancelled one cannot be reused.
        mDelayTimer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's background thread, so the view change is
                // moved over through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        button.setAlpha(DIMMED_ALPHA);
                    }
                });
            }
        };
        // The delay is in seconds: the 1 passed by the click handlers becomes 1000 ms.
        mDelayTimer.schedule(doAsynchronousTask, delay*1000);

    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater    = LayoutInflater.from(getContext());
        // Supplies the two pulse buttons that the constructor looks up.
        View widgetVaneLRContent = inflater.inflate(R.layout.widget_content_pulse_vane, getContentLayout(), false);

        getContentLayout().addView(widgetVaneLRContent);
    }
}
