/*
 * Data binding for a Wi-Fi network's detail screen in Wi-Fi configuration, observing one LiveData:
 * the view model's password. setViewModel or setVariable marks the binding dirty and requests a
 * rebind. executeBindings then registers the password LiveData, copies its value into the password
 * field and installs a watcher that writes each edit back. A change to the observed LiveData sets
 * dirty again, so the next pass refreshes the field.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.pelvetor.intesishome.BR;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiDetailViewModel;

/**
 * Hand-written data binding of fragment_config_wifi_detail.xml: its text fields are two-way bound to the view
 * model's LiveData.
 */
public class FragmentConfigWifiDetailBinding extends ViewDataBinding {
    @NonNull public final TextView nameTv;
    @NonNull public final TextView channelTv;
    @NonNull public final ImageView signalStrengthIv;
    @NonNull public final TextView securityLevelTv;
    @NonNull public final ConstraintLayout securityLevelCl;
    @NonNull public final ConstraintLayout passwordCl;
    @NonNull public final EditText passwordEt;
    @Nullable private ConfigWifiDetailViewModel viewModel;
    /**
     * Starts true so the first executeBindings pass runs even before a view model is set.
     * hasPendingBindings reports it.
     */
    private boolean dirty = true;

    public FragmentConfigWifiDetailBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // The 1 reserves a single observable slot, used as slot 0 for the password LiveData.
        super(component, root, 1);
        nameTv = root.findViewById(R.id.name_tv);
        channelTv = root.findViewById(R.id.channel_tv);
        signalStrengthIv = root.findViewById(R.id.signal_strength_iv);
        securityLevelTv = root.findViewById(R.id.security_level_tv);
        securityLevelCl = root.findViewById(R.id.security_level_cl);
        passwordCl = root.findViewById(R.id.password_cl);
        passwordEt = root.findViewById(R.id.password_et);
        // Tags the root with this binding so DataBindingUtil can find the binding from the view
        // later.
        setRootTag(root);
    }

    @NonNull
    public static FragmentConfigWifiDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_config_wifi_detail, parent, attachToParent);
    }

    @Nullable
    public ConfigWifiDetailViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ConfigWifiDetailViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        if (variableId != BR.viewModel) return false;
        setViewModel((ConfigWifiDetailViewModel) value);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any change from the registered LiveData marks the binding dirty. Returning true tells
        // the base that a rebind is needed.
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
        dirty = false;
        MutableLiveData<String> live0 = viewModel == null ? null : viewModel.getPassword();
        // Registering null when there is no view model drops the observation held in slot 0, so
        // switching view models stops listening to the old password.
        updateLiveDataRegistration(0, live0);
        // setText leaves the field alone when the text is unchanged. This stops an edit written
        // back into the LiveData from bouncing back into the field.
        TextViewBindingAdapter.setText(passwordEt, live0 == null ? null : live0.getValue());
        TextViewBindingAdapter.setTextWatcher(passwordEt, null, null, null,
                () -> { if (live0 != null) live0.setValue(passwordEt.getText().toString()); });
    }
}
