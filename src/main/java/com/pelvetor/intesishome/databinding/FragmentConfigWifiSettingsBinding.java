package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvetor.intesishome.R;

/** Hand-written view binding of fragment_config_wifi_settings.xml. */
public final class FragmentConfigWifiSettingsBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final RadioGroup regionRg;
    @NonNull public final RadioButton usaRb;
    @NonNull public final RadioButton europeRb;
    @NonNull public final RadioButton japanRb;

    private FragmentConfigWifiSettingsBinding(@NonNull View root) {
        rootView = (LinearLayout) root;
        regionRg = ViewBindings.findChildViewById(root, R.id.region_rg);
        usaRb = ViewBindings.findChildViewById(root, R.id.usa_rb);
        europeRb = ViewBindings.findChildViewById(root, R.id.europe_rb);
        japanRb = ViewBindings.findChildViewById(root, R.id.japan_rb);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConfigWifiSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_config_wifi_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentConfigWifiSettingsBinding(root);
    }
}
