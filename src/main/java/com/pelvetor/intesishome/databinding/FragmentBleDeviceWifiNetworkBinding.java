/*
 * Binds the BLE setup screen showing one Wi-Fi network's name, channel, signal image and security
 * level, plus a password field, all found by id at construction. A watcher on the password field
 * pushes each edit into the view model's password LiveData. setViewModel must be called before
 * edits can reach it. The flow is one-way: nothing here copies the LiveData value back into the
 * field.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.configwifi.viable.BLEDeviceWiFiNetworkViewModel;

/**
 * Hand-written binding of fragment_ble_device_wifi_network.xml: the password field writes what
 * is typed into viewModel.password.
 */
public class FragmentBleDeviceWifiNetworkBinding extends PlainBinding {
    @NonNull public final TextView nameTv;
    @NonNull public final TextView channelTv;
    @NonNull public final ImageView signalStrengthIv;
    @NonNull public final TextView securityLevelTv;
    @NonNull public final ConstraintLayout securityLevelCl;
    @NonNull public final ConstraintLayout passwordCl;
    @NonNull public final EditText passwordEt;
    /**
     * Null until setViewModel is called; while it is null, typed text is dropped.
     */
    @Nullable private BLEDeviceWiFiNetworkViewModel viewModel;

    public FragmentBleDeviceWifiNetworkBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        nameTv = root.findViewById(R.id.name_tv);
        channelTv = root.findViewById(R.id.channel_tv);
        signalStrengthIv = root.findViewById(R.id.signal_strength_iv);
        securityLevelTv = root.findViewById(R.id.security_level_tv);
        securityLevelCl = root.findViewById(R.id.security_level_cl);
        passwordCl = root.findViewById(R.id.password_cl);
        passwordEt = root.findViewById(R.id.password_et);
        // Only the attribute-changed listener is supplied; it fires on every text change. It reads
        // viewModel at each call rather than capturing it, so a later setViewModel applies to the
        // following edits. getTextString turns the current text into a String.
        TextViewBindingAdapter.setTextWatcher(passwordEt, null, null, null, () -> {
            if (viewModel != null) {
                viewModel.getPassword().setValue(TextViewBindingAdapter.getTextString(passwordEt));
            }
        });
    }

    @Nullable
    public BLEDeviceWiFiNetworkViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Only stores the reference. It neither fills the field from the LiveData nor requests a
     * rebind.
     */
    public void setViewModel(@Nullable BLEDeviceWiFiNetworkViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @NonNull
    public static FragmentBleDeviceWifiNetworkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ble_device_wifi_network, root, attachToRoot, null);
    }
}
