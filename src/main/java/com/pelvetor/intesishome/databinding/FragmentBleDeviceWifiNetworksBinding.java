/*
 * Holds the screen's list of Wi-Fi networks seen by a BLE device and its empty-state row, both
 * found by id from the root when constructed. inflate builds the layout and the binding together.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.intesishome.R;

/** Hand-written binding of fragment_ble_device_wifi_networks.xml; it binds no variables. */
public class FragmentBleDeviceWifiNetworksBinding extends PlainBinding {
    @NonNull public final RecyclerView wifiNetworksRv;
    @NonNull public final LinearLayout wifiNetworksEmptyLl;

    public FragmentBleDeviceWifiNetworksBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        // The binding sets no adapter or visibility on either view; it only holds the references.
        wifiNetworksRv = root.findViewById(R.id.wifi_networks_rv);
        wifiNetworksEmptyLl = root.findViewById(R.id.wifi_networks_empty_ll);
    }

    @NonNull
    public static FragmentBleDeviceWifiNetworksBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ble_device_wifi_networks, root, attachToRoot, null);
    }
}
