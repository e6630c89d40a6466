/*
 * A card whose one button starts ThermoshiftActivity for its unit; it shows no status and sends no
 * value itself.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.ThermoshiftActivity;

/**
 * Button that opens the thermoshift settings of the unit (ThermoshiftActivity, extra "deviceId").
 */
public class WThermoshift extends WAbstract {

    public WThermoshift(Context context) {
        super(context);
        getContentLayout().findViewById(R.id.button_thermoshift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ThermoshiftActivity.class);
                // The id is read at tap time, from the device the card was set up with.
                intent.putExtra("deviceId", mDevice.getId());
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.thermoshift);
    }

    @Override
    protected void addContentView() {
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_thermoshift,
                getContentLayout(), false));
    }
}
