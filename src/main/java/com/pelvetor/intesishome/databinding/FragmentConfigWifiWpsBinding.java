package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelvetor.intesishome.R;

/** Hand-written view binding of fragment_config_wifi_wps.xml. */
public final class FragmentConfigWifiWpsBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    private FragmentConfigWifiWpsBinding(@NonNull View root) {
        rootView = (LinearLayout) root;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConfigWifiWpsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_config_wifi_wps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentConfigWifiWpsBinding(root);
    }
}
