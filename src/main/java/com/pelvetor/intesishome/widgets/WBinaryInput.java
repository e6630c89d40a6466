/*
 * Shows a device's binary input as either a window-contact panel or a presence panel, chosen once
 * from the device's configured input map. init decides the type, shows the matching layout, paints
 * the current status and then registers for status updates. Each status change dims every icon,
 * clears the description and then brightens the one icon that matches the new value. The two type
 * flags are set only by updateCaracterization and are read by every later step.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AlphaImageView;
import com.pelvetor.intesishome.model.objects.Device;

public class WBinaryInput extends WAbstract {
    private boolean hasPresence = false;
    private boolean hasWindowContact = false;
    /**
     * Field initializers run after the superclass constructor returns, so these lookups depend on
     * the content layout already holding the inflated views by then.
     */
    private AlphaImageView presence0 = (AlphaImageView) getContentLayout().findViewById(R.id.bi_presence);
    private AlphaImageView presence1 = (AlphaImageView) getContentLayout().findViewById(R.id.bi_transition1);
    private AlphaImageView presence2 = (AlphaImageView) getContentLayout().findViewById(R.id.bi_transition2);
    private AlphaImageView presence3 = (AlphaImageView) getContentLayout().findViewById(R.id.bi_nopresence);
    private AlphaImageView window0 = (AlphaImageView) getContentLayout().findViewById(R.id.bi_windowclosed);
    private AlphaImageView window1 = (AlphaImageView) getContentLayout().findViewById(R.id.bi_windowwaiting);
    private AlphaImageView window2 = (AlphaImageView) getContentLayout().findViewById(R.id.bi_unitoff);
    private LinearLayout windowLayout = (LinearLayout) getContentLayout().findViewById(R.id.window_layout);
    private LinearLayout presenceLayout = (LinearLayout) getContentLayout().findViewById(R.id.presence_layout);

    public WBinaryInput(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.binary_input);
    }

    @Override
    public void init(Device aDevice) throws WidgetNotCompletedException {
        super.init(aDevice);
        try {
            // This call must come first: updateShownMode and updateBinaryInput only branch on the
            // two flags it sets, and with neither set they would show and paint nothing.
            updateCaracterization();
            updateShownMode();
            updateBinaryInput();
            registerStatusObserver(Api.UID.BINARY_INPUT.getVal());
        } catch (WidgetNotCompletedException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void updateCaracterization() throws WidgetNotCompletedException {
        try {
            long map = mDevice.getConfigBinaryInputMap();
            // Only map values 2 (window contact) and 4 (presence) are supported; any other value,
            // or a missing or invalid config, ends widget setup with WidgetNotCompletedException.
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
        if (hasWindowContact) {
            windowLayout.setVisibility(View.VISIBLE);
            presenceLayout.setVisibility(View.GONE);
        } else if (hasPresence) {
            windowLayout.setVisibility(View.GONE);
            presenceLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onUIDChange(int aUid) {
        if (aUid == Api.UID.BINARY_INPUT.getVal()) {
            updateBinaryInput();
        }
    }

    private void updateBinaryInput() {
        // Resetting first makes sure that exactly one icon is highlighted after a change; if the
        // status read fails, the widget is left fully dimmed with an empty description.
        resetAllValues();
        try {
            long status = mDevice.getStatusBinaryInput();
            if (hasWindowContact) {
                updateWindowContact(status);
            } else if (hasPresence) {
                updatePresence(status);
            }
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            e.printStackTrace();
        }
    }

    private void updateWindowContact(long aValue) {
        // The long status is cast to int before matching. Handled values are 0, 1 and 3; for
        // example a status of 2 matches no case, so every window icon stays dimmed and the
        // description stays empty.
        switch ((int)aValue) {
            case 0:
                window0.setAlpha(1.0f);
                setDescription(getResources().getString(R.string.window_closed));
                break;
            case 1:
                window1.setAlpha(1.0f);
                setDescription(getResources().getString(R.string.waiting_for_action));
                break;
            case 3:
                window2.setAlpha(1.0f);
                setDescription(getResources().getString(R.string.unit_off));
                break;
        }
    }

    private void updatePresence(long aValue) {
        // Presence uses all four values 0 to 3, each lighting its own icon and setting its own
        // description; any other value leaves everything dimmed.
        switch ((int)aValue) {
            case 0:
                presence0.setAlpha(1.0f);
                setDescription(getResources().getString(R.string.presence));
                break;
            case 1:
                presence1.setAlpha(1.0f);
                setDescription(getResources().getString(R.string.transition_1));
                break;
            case 2:
                presence2.setAlpha(1.0f);
                setDescription(getResources().getString(R.string.transition_2));
                break;
            case 3:
                presence3.setAlpha(1.0f);
                setDescription(getResources().getString(R.string.no_presence));
                break;
        }
    }

    private void resetAllValues() {
        // Icons are dimmed rather than hidden, so all the states of the active panel stay visible
        // and only the current one stands out.
        window0.setAlpha(DIMMED_ALPHA);
        window1.setAlpha(DIMMED_ALPHA);
        window2.setAlpha(DIMMED_ALPHA);
        presence0.setAlpha(DIMMED_ALPHA);
        presence1.setAlpha(DIMMED_ALPHA);
        presence2.setAlpha(DIMMED_ALPHA);
        presence3.setAlpha(DIMMED_ALPHA);
        setDescription("");
    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot false and then adding the view by hand places the content
        // inside the widget's content layout.
        View contentView = inflater.inflate(R.layout.widget_content_binary_input, getContentLayout(), false);
        getContentLayout().addView(contentView);
    }
}
