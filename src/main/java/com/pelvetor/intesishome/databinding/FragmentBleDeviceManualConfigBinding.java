/*
 * Abstract base for the manual BLE network configuration screen's binding. It holds the views of
 * the SSID, password, security, host and static-address rows, plus the bindable view model. Unlike
 * the sibling bindings it finds no views itself: a subclass passes every view into the
 * constructor, and setViewModel is left for that subclass to implement. inflate returns whatever
 * concrete binding the data binding library creates for the layout.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel;

/**
 * Hand-written base of fragment_ble_device_manual_config.xml's binding;
 * FragmentBleDeviceManualConfigBindingImpl does the binding.
 */
public abstract class FragmentBleDeviceManualConfigBinding extends ViewDataBinding {
    /**
     * Fields come in groups per setting: an EditText editor, the LinearLayout row around it and a
     * TextView label. hostSc and securitySc are switches, and password has a row and a label but
     * no editor field here.
     */
    @NonNull public final EditText dns1Et;
    @NonNull public final LinearLayout dns1Ll;
    @NonNull public final TextView dns1Tv;
    @NonNull public final EditText dns2Et;
    @NonNull public final LinearLayout dns2Ll;
    @NonNull public final TextView dns2Tv;
    @NonNull public final EditText gatewayEt;
    @NonNull public final LinearLayout gatewayLl;
    @NonNull public final TextView gatewayTv;
    @NonNull public final LinearLayout hostLl;
    @NonNull public final SwitchCompat hostSc;
    @NonNull public final EditText ipAddressEt;
    @NonNull public final LinearLayout ipAddressLl;
    @NonNull public final TextView ipAddressTv;
    @NonNull public final LinearLayout passwordLl;
    @NonNull public final TextView passwordTv;
    @NonNull public final LinearLayout securityLl;
    @NonNull public final SwitchCompat securitySc;
    @NonNull public final EditText ssidEt;
    @NonNull public final LinearLayout ssidLl;
    @NonNull public final TextView ssidTv;
    @NonNull public final EditText subnetMaskEt;
    @NonNull public final LinearLayout subnetMaskLl;
    @NonNull public final TextView subnetMaskTv;

    /**
     * getViewModel returns only what is stored in this field, so it stays null until a subclass
     * writes to it.
     */
    @Bindable
    protected BLEDeviceManualConfigViewModel mViewModel;

    protected FragmentBleDeviceManualConfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
            EditText dns1Et, LinearLayout dns1Ll, TextView dns1Tv, EditText dns2Et, LinearLayout dns2Ll,
            TextView dns2Tv, EditText gatewayEt, LinearLayout gatewayLl, TextView gatewayTv, LinearLayout hostLl,
            SwitchCompat hostSc, EditText ipAddressEt, LinearLayout ipAddressLl, TextView ipAddressTv,
            LinearLayout passwordLl, TextView passwordTv, LinearLayout securityLl, SwitchCompat securitySc,
            EditText ssidEt, LinearLayout ssidLl, TextView ssidTv, EditText subnetMaskEt,
            LinearLayout subnetMaskLl, TextView subnetMaskTv) {
        // _localFieldCount tells the ViewDataBinding base how many observable slots the subclass
        // will use. The views are then stored in the final fields in parameter order.
        super(_bindingComponent, _root, _localFieldCount);
        this.dns1Et = dns1Et;
        this.dns1Ll = dns1Ll;
        this.dns1Tv = dns1Tv;
        this.dns2Et = dns2Et;
        this.dns2Ll = dns2Ll;
        this.dns2Tv = dns2Tv;
        this.gatewayEt = gatewayEt;
        this.gatewayLl = gatewayLl;
        this.gatewayTv = gatewayTv;
        this.hostLl = hostLl;
        this.hostSc = hostSc;
        this.ipAddressEt = ipAddressEt;
        this.ipAddressLl = ipAddressLl;
        this.ipAddressTv = ipAddressTv;
        this.passwordLl = passwordLl;
        this.passwordTv = passwordTv;
        this.securityLl = securityLl;
        this.securitySc = securitySc;
        this.ssidEt = ssidEt;
        this.ssidLl = ssidLl;
        this.ssidTv = ssidTv;
        this.subnetMaskEt = subnetMaskEt;
        this.subnetMaskLl = subnetMaskLl;
        this.subnetMaskTv = subnetMaskTv;
    }

    public abstract void setViewModel(@Nullable BLEDeviceManualConfigViewModel viewModel);

    @Nullable
    public BLEDeviceManualConfigViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentBleDeviceManualConfigBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The declared return type is this abstract class. The concrete instance comes from the
        // data binding library's mapping for this layout id.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ble_device_manual_config, root, attachToRoot, null);
    }
}
