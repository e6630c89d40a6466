/*
 * View binding, with no data binding, for the automatic Wi-Fi configuration screen. inflate builds
 * the layout, optionally attaches it, and wraps the root FrameLayout together with the network
 * list and its empty-state row.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvetor.intesishome.R;

/** Hand-written view binding of fragment_config_wifi_auto.xml. */
public final class FragmentConfigWifiAutoBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;
    @NonNull public final RecyclerView wifiList;
    @NonNull public final LinearLayout wifiNetworksEmptyLl;

    private FragmentConfigWifiAutoBinding(@NonNull View root) {
        rootView = (FrameLayout) root;
        // findChildViewById searches below the root's children. Its result is not checked, so a
        // missing id leaves a null field.
        wifiList = ViewBindings.findChildViewById(root, R.id.wifi_list);
        wifiNetworksEmptyLl = ViewBindings.findChildViewById(root, R.id.wifi_networks_empty_ll);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConfigWifiAutoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached returns the layout's own root, which the constructor casts to
        // FrameLayout. When attachToParent is true, parent must be non-null or addView fails.
        View root = inflater.inflate(R.layout.fragment_config_wifi_auto, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentConfigWifiAutoBinding(root);
    }
}
