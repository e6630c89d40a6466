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

/** Hand-written view binding of fragment_config_wifi_modes.xml. */
public final class FragmentConfigWifiModesBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final Button identifyB;
    @NonNull public final Button automaticB;
    @NonNull public final Button manualB;
    @NonNull public final Button wpsB;
    @NonNull public final Button scanWifiNetworkQrB;
    @NonNull public final Button advancedConfigurationB;

    private FragmentConfigWifiModesBinding(@NonNull View root) {
        rootView = (LinearLayout) root;
        identifyB = ViewBindings.findChildViewById(root, R.id.identify_b);
        automaticB = ViewBindings.findChildViewById(root, R.id.automatic_b);
        manualB = ViewBindings.findChildViewById(root, R.id.manual_b);
        wpsB = ViewBindings.findChildViewById(root, R.id.wps_b);
        scanWifiNetworkQrB = ViewBindings.findChildViewById(root, R.id.scan_wifi_network_qr_b);
        advancedConfigurationB = ViewBindings.findChildViewById(root, R.id.advanced_configuration_b);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConfigWifiModesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_config_wifi_modes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentConfigWifiModesBinding(root);
    }
}
