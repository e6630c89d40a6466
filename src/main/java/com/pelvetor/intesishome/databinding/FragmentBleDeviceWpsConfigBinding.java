/*
 * Binds the WPS configuration screen for a BLE device, and exposes no views as fields. The
 * constructor only passes the component and root on, and inflate creates the layout with this
 * binding.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

/** Hand-written binding of fragment_ble_device_wps_config.xml; it binds no variables. */
public class FragmentBleDeviceWpsConfigBinding extends PlainBinding {
    public FragmentBleDeviceWpsConfigBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
    }

    @NonNull
    public static FragmentBleDeviceWpsConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With no view fields, callers reach the layout only through the binding's root.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ble_device_wps_config, root, attachToRoot, null);
    }
}
