/*
 * Binds a Bluetooth-LE device manual-configuration form to a BLEDeviceManualConfigViewModel,
 * keeping seven text fields (SSID, password, IP address, DNS1, DNS2, subnet mask, gateway) in sync
 * with seven MutableLiveData<String> values in both directions. ViewModel to view: each LiveData
 * is observed under a local id 0–6; a change sets one bit in mDirtyFlags, and executeBindings
 * pushes only the marked values into their EditTexts. View to ViewModel: a TextWatcher on each
 * field writes the typed text back through an InverseBindingListener, then an AfterTextChanged
 * callback calls viewModel.checkFields(). All dirty-flag reads and writes go through
 * synchronized(this), so flags set from any thread are picked up by the next rebind.
 */
package com.pelvetor.intesishome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.BR;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel;

/**
 * Implementing AfterTextChanged.Listener lets each AfterTextChanged object built in the
 * constructor call back into _internalCallbackAfterTextChanged with its own id (1–7), so one
 * method serves all seven fields.
 */
public class FragmentBleDeviceManualConfigBindingImpl extends FragmentBleDeviceManualConfigBinding implements com.pelvetor.intesishome.generated.callback.AfterTextChanged.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts are declared, so mapBindings has no nested bindings to create.
        sIncludes = null;
        // Maps the ids of views that are looked up by id, not bound to data, to slots 8–25 of the
        // bindings array; slots 0–7 are the root and the seven bound fields, found by their layout
        // tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ssid_ll, 8);
        sViewsWithIds.put(R.id.ssid_tv, 9);
        sViewsWithIds.put(R.id.security_ll, 10);
        sViewsWithIds.put(R.id.security_sc, 11);
        sViewsWithIds.put(R.id.password_ll, 12);
        sViewsWithIds.put(R.id.password_tv, 13);
        sViewsWithIds.put(R.id.host_ll, 14);
        sViewsWithIds.put(R.id.host_sc, 15);
        sViewsWithIds.put(R.id.ip_address_ll, 16);
        sViewsWithIds.put(R.id.ip_address_tv, 17);
        sViewsWithIds.put(R.id.dns1_ll, 18);
        sViewsWithIds.put(R.id.dns1_tv, 19);
        sViewsWithIds.put(R.id.dns2_ll, 20);
        sViewsWithIds.put(R.id.dns2_tv, 21);
        sViewsWithIds.put(R.id.subnet_mask_ll, 22);
        sViewsWithIds.put(R.id.subnet_mask_tv, 23);
        sViewsWithIds.put(R.id.gateway_ll, 24);
        sViewsWithIds.put(R.id.gateway_tv, 25);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The password input is the only bound field kept here rather than in the base class, which is
     * why it is reached as mboundView2 (slot 2) instead of by a named field.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView2;
    // listeners
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback6;
    /**
     * Each callback forwards to _internalCallbackAfterTextChanged with the number in its name;
     * which field each one serves is set by the setTextWatcher calls in executeBindings.
     */
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback2;
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback5;
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback1;
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback4;
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback7;
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback3;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener dns1EtandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into viewModel.DNS1
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(dns1Et);
            // The ViewModel is read into a local once so a concurrent setViewModel cannot swap it
            // between the null check and the write; if it or its LiveData is null, the typed text
            // is dropped and nothing is stored.
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDNS1 = viewModel.getDNS1();
                if (viewModelDNS1 != null) {
                    viewModelDNS1.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Same write-back path as the DNS1 listener, reading dns2Et and storing into getDNS2(); null
     * ViewModel or LiveData silently discards the edit.
     */
    private androidx.databinding.InverseBindingListener dns2EtandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into viewModel.DNS2
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(dns2Et);
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDNS2 = viewModel.getDNS2();
                if (viewModelDNS2 != null) {
                    viewModelDNS2.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Write-back for gatewayEt into getGateway(); on null ViewModel or LiveData the edit is lost,
     * not queued.
     */
    private androidx.databinding.InverseBindingListener gatewayEtandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into viewModel.gateway
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(gatewayEt);
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelGateway = viewModel.getGateway();
                if (viewModelGateway != null) {
                    viewModelGateway.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Write-back for ipAddressEt into getIPAddress(), with the same null checks.
     */
    private androidx.databinding.InverseBindingListener ipAddressEtandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into viewModel.IPAddress
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(ipAddressEt);
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelIPAddress = viewModel.getIPAddress();
                if (viewModelIPAddress != null) {
                    viewModelIPAddress.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Write-back for the password field (mboundView2) into getPassword(), with the same null
     * checks.
     */
    private androidx.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into viewModel.password
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = viewModel.getPassword();
                if (viewModelPassword != null) {
                    viewModelPassword.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Write-back for ssidEt into getSsid(), with the same null checks.
     */
    private androidx.databinding.InverseBindingListener ssidEtandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into viewModel.ssid
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(ssidEt);
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSsid = viewModel.getSsid();
                if (viewModelSsid != null) {
                    viewModelSsid.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Write-back for subnetMaskEt into getSubnetMask(), with the same null checks.
     */
    private androidx.databinding.InverseBindingListener subnetMaskEtandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back into viewModel.subnetMask
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(subnetMaskEt);
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
            if (viewModel != null) {
                androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSubnetMask = viewModel.getSubnetMask();
                if (viewModelSubnetMask != null) {
                    viewModelSubnetMask.setValue(callbackArg_0);
                }
            }
        }
    };

    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the root view once and fills a 26-slot array (indices 0–25): tagged bound
     * views go in slots 0–7, id-mapped views in slots 8–25 from sViewsWithIds.
     */
    public FragmentBleDeviceManualConfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private FragmentBleDeviceManualConfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 is the number of observable slots this binding tracks, matching local field ids
        // 0–6 used by updateLiveDataRegistration and onFieldChange; raising the field count
        // without raising this would overflow those slots.
        super(bindingComponent, root, 7
            , (android.widget.EditText) bindings[4]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.EditText) bindings[5]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.EditText) bindings[7]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.LinearLayout) bindings[14]
            , (androidx.appcompat.widget.SwitchCompat) bindings[15]
            , (android.widget.EditText) bindings[3]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.appcompat.widget.SwitchCompat) bindings[11]
            , (android.widget.EditText) bindings[1]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.EditText) bindings[6]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.TextView) bindings[23]
            );
        // Clearing the layout tags on bound views after mapping keeps them from being treated as
        // binding tags if the hierarchy is scanned again.
        this.dns1Et.setTag(null);
        this.dns2Et.setTag(null);
        this.gatewayEt.setTag(null);
        this.ipAddressEt.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.google.android.material.textfield.TextInputEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.ssidEt.setTag(null);
        this.subnetMaskEt.setTag(null);
        // Tags the root with this binding so it can be recovered from the view later.
        setRootTag(root);
        // listeners
        mCallback6 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 6);
        mCallback2 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 2);
        mCallback5 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 5);
        mCallback1 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 1);
        mCallback4 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 4);
        mCallback7 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 7);
        mCallback3 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 3);
        // Replaces the all-ones initial flag value with just the 0x100 bit, so the first
        // executeBindings both reads every LiveData and installs the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs: bit 0x100 is part of every mask in executeBindings
                // (0x181, 0x182, … 0x1c0 all contain 0x100), so it alone forces a full pass, and
                // it is the only bit that installs the text watchers.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a lone ViewModel bit (0x80), means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.viewModel is recognised; any other id leaves state untouched and returns false
        // so the caller can tell the variable does not belong to this layout.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((BLEDeviceManualConfigViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable BLEDeviceManualConfigViewModel ViewModel) {
        // The field is assigned before the flag is set so the rebind triggered below sees the new
        // ViewModel.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x80 is present in every per-field mask, so a new ViewModel makes
            // executeBindings re-fetch, re-register and re-display all seven LiveData values; it
            // does not reinstall the watchers, which stay attached from the first pass.
            mDirtyFlags |= 0x80L;
        }
        // Notifies property observers of this binding that viewModel changed, then schedules a
        // rebind.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids map to dirty bits as 0→0x1 DNS2, 1→0x2 gateway, 2→0x4 password, 3→0x8 DNS1,
        // 4→0x10 ssid, 5→0x20 subnet mask, 6→0x40 IP address; these ids must match the first
        // argument of each updateLiveDataRegistration call. Returning true asks the base class to
        // schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDNS2((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelGateway((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelPassword((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelDNS1((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelSsid((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelSubnetMask((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelIPAddress((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        // An unknown local id reports no change, so no rebind is scheduled.
        return false;
    }
    private boolean onChangeViewModelDNS2(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDNS2, int fieldId) {
        // A LiveData change arrives with fieldId 0 (the whole-object id), which is the only id
        // that marks this field dirty; any other id returns false and triggers nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGateway(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelGateway, int fieldId) {
        // Same rule as DNS2: only fieldId 0 sets the gateway bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPassword(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPassword, int fieldId) {
        // Only fieldId 0 sets the password bit 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDNS1(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDNS1, int fieldId) {
        // Only fieldId 0 sets the DNS1 bit 0x8.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSsid(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSsid, int fieldId) {
        // Only fieldId 0 sets the ssid bit 0x10.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubnetMask(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSubnetMask, int fieldId) {
        // Only fieldId 0 sets the subnet mask bit 0x20.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIPAddress(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelIPAddress, int fieldId) {
        // Only fieldId 0 sets the IP address bit 0x40.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Runs on rebind and copies ViewModel state into the views: each block below runs when its
        // LiveData bit, the ViewModel bit 0x80 or the full-pass bit 0x100 is set.
        long dirtyFlags = 0;
        // Snapshot and clear under the lock: a change that lands while views are being updated
        // sets a fresh bit and causes another pass, instead of being wiped out by clearing
        // afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDNS2GetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSsid = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelIPAddress = null;
        java.lang.String viewModelSsidGetValue = null;
        java.lang.String viewModelIPAddressGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelGateway = null;
        java.lang.String viewModelGatewayGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDNS2 = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSubnetMask = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDNS1 = null;
        java.lang.String viewModelDNS1GetValue1 = null;
        com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
        java.lang.String viewModelPasswordGetValue = null;
        java.lang.String viewModelSubnetMaskGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;

        // 0x1ff covers all nine bits (seven fields, ViewModel, full pass); with none set nothing
        // is read, and every setText below is skipped as well.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // 0x181 = DNS2 bit 0x1 | ViewModel 0x80 | full pass 0x100. Example: only DNS2 changed,
            // so dirtyFlags = 0x1; 0x1 & 0x181 = 0x1, so this block runs, while 0x1 & 0x182 = 0
            // skips gateway and the other fields.
            if ((dirtyFlags & 0x181L) != 0) {
                    // read viewModel.DNS2
                    viewModelDNS2 = null;
                if (viewModel != null) {
                    // read viewModel.getDNS2()
                    viewModelDNS2 = viewModel.getDNS2();
                }
                // Re-registers slot 0 on whatever LiveData is current, moving the observer off a
                // previous ViewModel's LiveData; with null it just unregisters. LiveData is only
                // observed while a lifecycle owner is set on the binding.
                updateLiveDataRegistration(0, viewModelDNS2);


                if (viewModelDNS2 != null) {
                    // read viewModel.getDNS2().getValue()
                    viewModelDNS2GetValue = viewModelDNS2.getValue();
                }
            }
            // 0x182 = gateway bit 0x2 plus the ViewModel and full-pass bits; registered in slot 1.
            if ((dirtyFlags & 0x182L) != 0) {
                    // read viewModel.gateway
                    viewModelGateway = null;
                if (viewModel != null) {
                    // read viewModel.getGateway()
                    viewModelGateway = viewModel.getGateway();
                }
                updateLiveDataRegistration(1, viewModelGateway);


                if (viewModelGateway != null) {
                    // read viewModel.getGateway().getValue()
                    viewModelGatewayGetValue = viewModelGateway.getValue();
                }
            }
            // 0x184 = password bit 0x4 plus ViewModel and full-pass bits; registered in slot 2.
            if ((dirtyFlags & 0x184L) != 0) {
                    // read viewModel.password
                    viewModelPassword = null;
                if (viewModel != null) {
                    // read viewModel.getPassword()
                    viewModelPassword = viewModel.getPassword();
                }
                updateLiveDataRegistration(2, viewModelPassword);


                if (viewModelPassword != null) {
                    // read viewModel.getPassword().getValue()
                    viewModelPasswordGetValue = viewModelPassword.getValue();
                }
            }
            // 0x188 = DNS1 bit 0x8 plus ViewModel and full-pass bits; registered in slot 3.
            if ((dirtyFlags & 0x188L) != 0) {
                    // read viewModel.DNS1
                    viewModelDNS1 = null;
                if (viewModel != null) {
                    // read viewModel.getDNS1()
                    viewModelDNS1 = viewModel.getDNS1();
                }
                updateLiveDataRegistration(3, viewModelDNS1);


                if (viewModelDNS1 != null) {
                    // read viewModel.getDNS1().getValue()
                    viewModelDNS1GetValue1 = viewModelDNS1.getValue();
                }
            }
            // 0x190 = ssid bit 0x10 plus ViewModel and full-pass bits; registered in slot 4.
            if ((dirtyFlags & 0x190L) != 0) {
                    // read viewModel.ssid
                    viewModelSsid = null;
                if (viewModel != null) {
                    // read viewModel.getSsid()
                    viewModelSsid = viewModel.getSsid();
                }
                updateLiveDataRegistration(4, viewModelSsid);


                if (viewModelSsid != null) {
                    // read viewModel.getSsid().getValue()
                    viewModelSsidGetValue = viewModelSsid.getValue();
                }
            }
            // 0x1a0 = subnet mask bit 0x20 plus ViewModel and full-pass bits; registered in slot
            // 5.
            if ((dirtyFlags & 0x1a0L) != 0) {
                    // read viewModel.subnetMask
                    viewModelSubnetMask = null;
                if (viewModel != null) {
                    // read viewModel.getSubnetMask()
                    viewModelSubnetMask = viewModel.getSubnetMask();
                }
                updateLiveDataRegistration(5, viewModelSubnetMask);


                if (viewModelSubnetMask != null) {
                    // read viewModel.getSubnetMask().getValue()
                    viewModelSubnetMaskGetValue = viewModelSubnetMask.getValue();
                }
            }
            // 0x1c0 = IP address bit 0x40 plus ViewModel and full-pass bits; registered in slot 6.
            if ((dirtyFlags & 0x1c0L) != 0) {
                    // read viewModel.IPAddress
                    viewModelIPAddress = null;
                if (viewModel != null) {
                    // read viewModel.getIPAddress()
                    viewModelIPAddress = viewModel.getIPAddress();
                }
                updateLiveDataRegistration(6, viewModelIPAddress);


                if (viewModelIPAddress != null) {
                    // read viewModel.getIPAddress().getValue()
                    viewModelIPAddressGetValue = viewModelIPAddress.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x188L) != 0) {

            // TextViewBindingAdapter.setText leaves the view alone when the text is unchanged,
            // which stops the loop typing → LiveData write → dirty bit → setText from resetting
            // the cursor.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dns1Et, viewModelDNS1GetValue1);
        }
        // Watchers are attached only on the full-pass bit 0x100, so in practice once after
        // construction, unless invalidateAll is called again.
        if ((dirtyFlags & 0x100L) != 0) {

            // In the adapter's watcher the inverse listener fires on each text change and the
            // after-callback fires afterwards, so the LiveData already holds the new text when
            // checkFields runs. Pairing: ssid→1, password→2, IP→3, DNS1→4, DNS2→5, subnet→6,
            // gateway→7.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.dns1Et, null, null, mCallback4, dns1EtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.dns2Et, null, null, mCallback5, dns2EtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.gatewayEt, null, null, mCallback7, gatewayEtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.ipAddressEt, null, null, mCallback3, ipAddressEtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, null, null, mCallback2, mboundView2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.ssidEt, null, null, mCallback1, ssidEtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.subnetMaskEt, null, null, mCallback6, subnetMaskEtandroidTextAttrChanged);
        }
        // Uses the value read in the 0x181 block; a null value (null ViewModel or LiveData) is
        // passed straight to setText.
        if ((dirtyFlags & 0x181L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dns2Et, viewModelDNS2GetValue);
        }
        // Same mask as the gateway read block, so the value is always fresh when applied.
        if ((dirtyFlags & 0x182L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gatewayEt, viewModelGatewayGetValue);
        }
        // Same mask as the IP address read block.
        if ((dirtyFlags & 0x1c0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ipAddressEt, viewModelIPAddressGetValue);
        }
        // Same mask as the password read block.
        if ((dirtyFlags & 0x184L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelPasswordGetValue);
        }
        // Same mask as the ssid read block.
        if ((dirtyFlags & 0x190L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ssidEt, viewModelSsidGetValue);
        }
        // Same mask as the subnet mask read block.
        if ((dirtyFlags & 0x1a0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subnetMaskEt, viewModelSubnetMaskGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackAfterTextChanged(int sourceId, android.text.Editable callbackArg_0) {
        // Every id from 1 to 7 does the same thing, calling checkFields on the current ViewModel;
        // an id outside 1–7 does nothing. With a null ViewModel the text change goes unchecked.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {





                    // By now the inverse listener has stored the SSID text, so checkFields sees
                    // the new value.
                    viewModel.checkFields();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {





                    // Reached after each password edit, once the password LiveData has been
                    // updated.
                    viewModel.checkFields();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel
                com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {





                    // Reached after each IP address edit.
                    viewModel.checkFields();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // viewModel
                com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {





                    // Reached after each DNS1 edit.
                    viewModel.checkFields();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // viewModel
                com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {





                    // Reached after each DNS2 edit.
                    viewModel.checkFields();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // viewModel
                com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {





                    // Reached after each subnet mask edit.
                    viewModel.checkFields();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // viewModel
                com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {





                    // Reached after each gateway edit.
                    viewModel.checkFields();
                }
                break;
            }
        }
    }
}
