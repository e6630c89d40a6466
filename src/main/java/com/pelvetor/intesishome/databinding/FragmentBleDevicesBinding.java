/*
 * Binds the BLE device list screen. It exposes separate lists for connected and scanned devices,
 * an image for the connected section, and the found-devices and empty-state rows. Each is resolved
 * by id from the root at construction, and inflate produces the layout and the binding together.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.intesishome.R;

/** Hand-written binding of fragment_ble_devices.xml; it binds no variables. */
public class FragmentBleDevicesBinding extends PlainBinding {
    @NonNull public final RecyclerView connectedBleDevicesRv;
    @NonNull public final RecyclerView scannedBleDevicesRv;
    /**
     * findViewById's generic result is cast to the field's type on assignment. The view with this
     * id must therefore be a LinearLayout, or construction fails with ClassCastException.
     */
    @NonNull public final LinearLayout devicesFoundCl;
    @NonNull public final LinearLayout devicesEmptyLl;
    @NonNull public final ImageView connectedBleDevicesIv;

    public FragmentBleDevicesBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        connectedBleDevicesRv = root.findViewById(R.id.connected_ble_devices_rv);
        scannedBleDevicesRv = root.findViewById(R.id.scanned_ble_devices_rv);
        devicesFoundCl = root.findViewById(R.id.devices_found_cl);
        devicesEmptyLl = root.findViewById(R.id.devices_empty_ll);
        connectedBleDevicesIv = root.findViewById(R.id.connected_ble_devices_iv);
    }

    @NonNull
    public static FragmentBleDevicesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ble_devices, root, attachToRoot, null);
    }
}
