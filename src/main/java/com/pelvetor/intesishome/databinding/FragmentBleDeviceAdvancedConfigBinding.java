/*
 * Exposes the region radio group and its three region buttons on the advanced BLE device
 * configuration screen, each found by id under the root when the binding is built. The static
 * inflate creates the layout and its binding in one call.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

/** Hand-written binding of fragment_ble_device_advanced_config.xml; it binds no variables. */
public class FragmentBleDeviceAdvancedConfigBinding extends PlainBinding {
    @NonNull public final RadioGroup regionRg;
    @NonNull public final RadioButton usaRb;
    @NonNull public final RadioButton europeRb;
    @NonNull public final RadioButton japanRb;

    public FragmentBleDeviceAdvancedConfigBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        // Each lookup runs once, here. An id missing from the layout leaves its field null despite
        // the @NonNull mark.
        regionRg = root.findViewById(R.id.region_rg);
        usaRb = root.findViewById(R.id.usa_rb);
        europeRb = root.findViewById(R.id.europe_rb);
        japanRb = root.findViewById(R.id.japan_rb);
    }

    @NonNull
    public static FragmentBleDeviceAdvancedConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The null last argument passes no binding component to the data binding library.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ble_device_advanced_config, root, attachToRoot, null);
    }
}
