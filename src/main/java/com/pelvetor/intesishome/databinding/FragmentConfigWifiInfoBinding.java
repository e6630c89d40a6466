/*
 * View binding for the Wi-Fi configuration info screen, which offers Bluetooth and Wi-Fi buttons.
 * inflate creates the layout, attaches it to the parent only if asked, and wraps the LinearLayout
 * root and both buttons.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvetor.intesishome.R;

/** Hand-written view binding of fragment_config_wifi_info.xml. */
public final class FragmentConfigWifiInfoBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final Button bluetoothB;
    @NonNull public final Button wifiB;

    private FragmentConfigWifiInfoBinding(@NonNull View root) {
        rootView = (LinearLayout) root;
        bluetoothB = ViewBindings.findChildViewById(root, R.id.bluetooth_b);
        wifiB = ViewBindings.findChildViewById(root, R.id.wifi_b);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConfigWifiInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps the returned view as the layout's own root, which the
        // constructor needs for its LinearLayout cast. A true flag with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.fragment_config_wifi_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentConfigWifiInfoBinding(root);
    }
}
