/*
 * Data binding for the manual Wi-Fi configuration form. Five text fields (SSID, password, IP
 * address, subnet mask and gateway) are two-way bound to the view model's LiveData, and every edit
 * also runs the view model's field check. setViewModel or setVariable marks the binding dirty and
 * schedules a rebind. executeBindings registers each LiveData in its own slot, 0 through 4, pushes
 * its value into the editor and installs a watcher that writes edits back. The switches, radio
 * group, spinner and rows are only exposed as fields; their state is not bound here.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import androidx.appcompat.widget.SwitchCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.pelvetor.intesishome.BR;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel;

/**
 * Hand-written data binding of fragment_config_wifi_manual.xml: its text fields are two-way bound to the view
 * model's LiveData, each calling viewModel.checkFields() after a change.
 */
public class FragmentConfigWifiManualBinding extends ViewDataBinding {
    @NonNull public final EditText ssidEt;
    @NonNull public final LinearLayout securityOldGenLl;
    @NonNull public final RadioGroup securityOldGenRg;
    @NonNull public final LinearLayout wepAuthLl;
    @NonNull public final SwitchCompat wepAuthSc;
    @NonNull public final LinearLayout wepIndexLl;
    @NonNull public final Spinner wepIndexS;
    @NonNull public final LinearLayout securityNewGenLl;
    @NonNull public final SwitchCompat securityNewGenSc;
    @NonNull public final LinearLayout passwordLl;
    @NonNull public final EditText passwordEt;
    @NonNull public final SwitchCompat hostSc;
    @NonNull public final LinearLayout ipAddressLl;
    @NonNull public final EditText ipAddressEt;
    @NonNull public final LinearLayout subnetMaskLl;
    @NonNull public final EditText subnetMaskEt;
    @NonNull public final LinearLayout gatewayLl;
    @NonNull public final EditText gatewayEt;
    @Nullable private ConfigWifiManualViewModel viewModel;
    /**
     * Starts true so the first pass runs. It is cleared at the start of each pass and set again by
     * invalidateAll or a LiveData change.
     */
    private boolean dirty = true;

    public FragmentConfigWifiManualBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // Five observable slots, one for each bound LiveData, indexed 0 to 4 in executeBindings.
        super(component, root, 5);
        ssidEt = root.findViewById(R.id.ssid_et);
        securityOldGenLl = root.findViewById(R.id.security_old_gen_ll);
        securityOldGenRg = root.findViewById(R.id.security_old_gen_rg);
        wepAuthLl = root.findViewById(R.id.wep_auth_ll);
        wepAuthSc = root.findViewById(R.id.wep_auth_sc);
        wepIndexLl = root.findViewById(R.id.wep_index_ll);
        wepIndexS = root.findViewById(R.id.wep_index_s);
        securityNewGenLl = root.findViewById(R.id.security_new_gen_ll);
        securityNewGenSc = root.findViewById(R.id.security_new_gen_sc);
        passwordLl = root.findViewById(R.id.password_ll);
        passwordEt = root.findViewById(R.id.password_et);
        hostSc = root.findViewById(R.id.host_sc);
        ipAddressLl = root.findViewById(R.id.ip_address_ll);
        ipAddressEt = root.findViewById(R.id.ip_address_et);
        subnetMaskLl = root.findViewById(R.id.subnet_mask_ll);
        subnetMaskEt = root.findViewById(R.id.subnet_mask_et);
        gatewayLl = root.findViewById(R.id.gateway_ll);
        gatewayEt = root.findViewById(R.id.gateway_et);
        setRootTag(root);
    }

    @NonNull
    public static FragmentConfigWifiManualBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_config_wifi_manual, parent, attachToParent);
    }

    @Nullable
    public ConfigWifiManualViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ConfigWifiManualViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Only the viewModel variable is accepted; any other id returns false and changes nothing.
        // A value of another type fails with ClassCastException.
        if (variableId != BR.viewModel) return false;
        setViewModel((ConfigWifiManualViewModel) value);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Which slot changed is ignored: any change leads to a full pass that rewrites all five
        // fields.
        dirty = true;
        return true;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected void executeBindings() {
        // Cleared first, so a LiveData change during this pass leaves the binding dirty again
        // instead of being lost.
        dirty = false;
        // One listener is shared by all five fields. It reads viewModel at each call, so
        // checkFields runs on whichever view model is current then.
        TextViewBindingAdapter.AfterTextChanged afterTextChanged = s -> {
            if (viewModel != null) viewModel.checkFields();
        };
        MutableLiveData<String> live0 = viewModel == null ? null : viewModel.getSsid();
        // With no view model, registering null stops observing any LiveData held earlier in slot
        // 0.
        updateLiveDataRegistration(0, live0);
        // setText skips text equal to what the editor already shows, so writing an edit back into
        // the LiveData does not loop or reset the cursor.
        TextViewBindingAdapter.setText(ssidEt, live0 == null ? null : live0.getValue());
        // Typing one character fires the attribute-changed listener from onTextChanged, which
        // stores the text in the LiveData. afterTextChanged then calls checkFields, so the check
        // already sees the new value. The write-back captures this pass's LiveData, and a rebind
        // replaces the watcher.
        TextViewBindingAdapter.setTextWatcher(ssidEt, null, null, afterTextChanged,
                () -> { if (live0 != null) live0.setValue(ssidEt.getText().toString()); });
        MutableLiveData<String> live1 = viewModel == null ? null : viewModel.getPassword();
        updateLiveDataRegistration(1, live1);
        TextViewBindingAdapter.setText(passwordEt, live1 == null ? null : live1.getValue());
        TextViewBindingAdapter.setTextWatcher(passwordEt, null, null, afterTextChanged,
                () -> { if (live1 != null) live1.setValue(passwordEt.getText().toString()); });
        // The remaining blocks repeat the SSID pattern with slots 2 to 4. Each LiveData needs its
        // own slot index, or one registration would replace another.
        MutableLiveData<String> live2 = viewModel == null ? null : viewModel.getIPAddress();
        updateLiveDataRegistration(2, live2);
        TextViewBindingAdapter.setText(ipAddressEt, live2 == null ? null : live2.getValue());
        TextViewBindingAdapter.setTextWatcher(ipAddressEt, null, null, afterTextChanged,
                () -> { if (live2 != null) live2.setValue(ipAddressEt.getText().toString()); });
        MutableLiveData<String> live3 = viewModel == null ? null : viewModel.getSubnetMask();
        updateLiveDataRegistration(3, live3);
        TextViewBindingAdapter.setText(subnetMaskEt, live3 == null ? null : live3.getValue());
        TextViewBindingAdapter.setTextWatcher(subnetMaskEt, null, null, afterTextChanged,
                () -> { if (live3 != null) live3.setValue(subnetMaskEt.getText().toString()); });
        MutableLiveData<String> live4 = viewModel == null ? null : viewModel.getGateway();
        updateLiveDataRegistration(4, live4);
        TextViewBindingAdapter.setText(gatewayEt, live4 == null ? null : live4.getValue());
        TextViewBindingAdapter.setTextWatcher(gatewayEt, null, null, afterTextChanged,
                () -> { if (live4 != null) live4.setValue(gatewayEt.getText().toString()); });
    }
}
