/*
 * Gives the BLE device screen's six buttons as fields: identify, the automatic, manual and WPS
 * choices, the QR network scan and advanced configuration. Each is found by id on the root view at
 * construction, and inflate builds the layout and its binding in one step.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

/** Hand-written binding of fragment_ble_device.xml; it binds no variables. */
public class FragmentBleDeviceBinding extends PlainBinding {
    @NonNull public final Button identifyB;
    @NonNull public final Button automaticB;
    @NonNull public final Button manualB;
    @NonNull public final Button wpsB;
    @NonNull public final Button scanWifiNetworkQrB;
    @NonNull public final Button advancedConfigurationB;

    public FragmentBleDeviceBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        // Lookups happen only in the constructor. The fields keep these view instances even if the
        // hierarchy under the root changes later.
        identifyB = root.findViewById(R.id.identify_b);
        automaticB = root.findViewById(R.id.automatic_b);
        manualB = root.findViewById(R.id.manual_b);
        wpsB = root.findViewById(R.id.wps_b);
        scanWifiNetworkQrB = root.findViewById(R.id.scan_wifi_network_qr_b);
        advancedConfigurationB = root.findViewById(R.id.advanced_configuration_b);
    }

    @NonNull
    public static FragmentBleDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ble_device, root, attachToRoot, null);
    }
}
