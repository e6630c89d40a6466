package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvetor.intesishome.R;

/** Hand-written view binding of fragment_config_wifi_success.xml. */
public final class FragmentConfigWifiSuccessBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView text1Tv;
    @NonNull public final ImageView stepsIv;
    @NonNull public final Button needHelpB;

    private FragmentConfigWifiSuccessBinding(@NonNull View root) {
        rootView = (LinearLayout) root;
        text1Tv = ViewBindings.findChildViewById(root, R.id.text1_tv);
        stepsIv = ViewBindings.findChildViewById(root, R.id.steps_iv);
        needHelpB = ViewBindings.findChildViewById(root, R.id.need_help_b);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConfigWifiSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_config_wifi_success, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentConfigWifiSuccessBinding(root);
    }
}
