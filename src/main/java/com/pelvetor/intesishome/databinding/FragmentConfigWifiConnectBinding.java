/*
 * View binding for the connect step of Wi-Fi configuration. It wraps the layout's root
 * LinearLayout and its continue button, and inflate creates the layout and attaches it to the
 * parent only when asked.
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

/** Hand-written view binding of fragment_config_wifi_connect.xml. */
public final class FragmentConfigWifiConnectBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final Button continueB;

    private FragmentConfigWifiConnectBinding(@NonNull View root) {
        // The cast requires the layout's root element to be a LinearLayout; any other root type
        // fails here with ClassCastException.
        rootView = (LinearLayout) root;
        continueB = ViewBindings.findChildViewById(root, R.id.continue_b);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConfigWifiConnectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_config_wifi_connect, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws here.
            parent.addView(root);
        }
        return new FragmentConfigWifiConnectBinding(root);
    }
}
