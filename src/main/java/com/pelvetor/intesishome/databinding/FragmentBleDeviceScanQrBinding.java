/*
 * Exposes the frame that hosts the QR scanning view on the BLE device scan screen, found by id
 * when the binding is built. inflate creates that layout together with its binding.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

/** Hand-written binding of fragment_ble_device_scan_qr.xml; it binds no variables. */
public class FragmentBleDeviceScanQrBinding extends PlainBinding {
    @NonNull public final FrameLayout scanContainer;

    public FragmentBleDeviceScanQrBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        // Looked up once. A layout without scan_container leaves this field null.
        scanContainer = root.findViewById(R.id.scan_container);
    }

    @NonNull
    public static FragmentBleDeviceScanQrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ble_device_scan_qr, root, attachToRoot, null);
    }
}
