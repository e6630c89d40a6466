package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvetor.intesishome.R;

/** Hand-written view binding of fragment_config_wifi_scan_qr.xml. */
public final class FragmentConfigWifiScanQrBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final FrameLayout scanContainer;

    private FragmentConfigWifiScanQrBinding(@NonNull View root) {
        rootView = (FrameLayout) root;
        scanContainer = (FrameLayout) root;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConfigWifiScanQrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_config_wifi_scan_qr, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentConfigWifiScanQrBinding(root);
    }
}
