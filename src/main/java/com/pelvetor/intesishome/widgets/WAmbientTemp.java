/*
 * Displays the device's ambient temperature in a view inflated into the base widget's content
 * area. init draws the base state, writes the current value and queues the uid to watch. The base
 * class turns that queue into observers on attach, and each change reaches the uid filter after
 * the base handling.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

/** Ambient sensor temperature widget */
public class WAmbientTemp extends WAbstract {
	protected TextView mTextValue;

	public WAmbientTemp (Context context) { 
		super(context);
		// The lookup works because the base constructor already called addContentView, which
		// inflated the layout holding this view.
		mTextValue = (TextView) findViewById(R.id.text_temp_ambient);
    }

	@Override
	protected void addContentView() {
		getContentLayout().addView( LayoutInflater.from(getContext()).inflate(R.layout.widget_content_ambient_temp, getContentLayout(), false) );
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.ambient_temp);
	}
	
	@Override
	public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        // The base init has just cleared the internal error mark, so a mark set here stays
        // visible.
        updateText();
        // Must run before the widget is attached, since observers are created from the queued uids
        // only on attach.
        registerObserver();
	}

    /** Method of the final widget to indicate which specific UID constant needs to be listened to */
    protected void registerObserver() {
        registerStatusObserver(Api.UID.AMBIENT_TEMP.getVal());
    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        // Subclasses override this hook instead of onUIDChange, so the base ON_OFF background
        // update still runs.
        onUIDChangeSkipParent(uid);
    }

    protected void onUIDChangeSkipParent(int uid) {
        if (uid == Api.UID.AMBIENT_TEMP.getVal() )
            updateText();
    }

    /**
     * An absent uid also sets the internal error mark, while an invalid value only shows the
     * invalid-temperature text.
     */
    protected void updateText() {
        try {
            long temp = mDevice.getStatusAmbientTemp();
            long fahrenheit = mDevice.getFahrenheitConversionType();
            setAmbientTemp(DeviceUtils.formatTemp(getContext(), temp, fahrenheit));
        } catch (Device.UidNotPresentException e) { // show invalid temp and internal error if uid not here
            setAmbientTemp(DeviceUtils.formatInvalidTemp(getContext()));
            setInternalError(true);
        } catch (Device.InvalidValueException e) { // show error of value not present
            setAmbientTemp(DeviceUtils.formatInvalidTemp(getContext()));
        }
    }

    private void setAmbientTemp(String temp){ // overriding widgets properties
    	mTextValue.setText(temp);
    }
}
