package com.pelvetor.intesishome;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.databinding.ActivityConfigWifiBinding;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceAdvancedConfigBinding;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceBinding;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceConfigDoneBinding;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceManualConfigBindingImpl;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceScanQrBinding;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWifiNetworkBinding;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWifiNetworksBinding;
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWpsConfigBinding;
import com.pelvetor.intesishome.databinding.FragmentBleDevicesBinding;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiDetailBinding;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiManualBinding;

/** Hand-written in place of the data binding compiler's: layout id to binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_config_wifi) {
            return new ActivityConfigWifiBinding(component, view);
        }
        if (layoutId == R.layout.fragment_ble_devices) {
            return new FragmentBleDevicesBinding(component, view);
        }
        if (layoutId == R.layout.fragment_ble_device) {
            return new FragmentBleDeviceBinding(component, view);
        }
        if (layoutId == R.layout.fragment_ble_device_scan_qr) {
            return new FragmentBleDeviceScanQrBinding(component, view);
        }
        if (layoutId == R.layout.fragment_ble_device_wifi_networks) {
            return new FragmentBleDeviceWifiNetworksBinding(component, view);
        }
        if (layoutId == R.layout.fragment_ble_device_wifi_network) {
            return new FragmentBleDeviceWifiNetworkBinding(component, view);
        }
        if (layoutId == R.layout.fragment_ble_device_manual_config) {
            return new FragmentBleDeviceManualConfigBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_ble_device_wps_config) {
            return new FragmentBleDeviceWpsConfigBinding(component, view);
        }
        if (layoutId == R.layout.fragment_ble_device_advanced_config) {
            return new FragmentBleDeviceAdvancedConfigBinding(component, view);
        }
        if (layoutId == R.layout.fragment_ble_device_config_done) {
            return new FragmentBleDeviceConfigDoneBinding(component, view);
        }
        if (layoutId == R.layout.fragment_config_wifi_detail) {
            return new FragmentConfigWifiDetailBinding(component, view);
        }
        if (layoutId == R.layout.fragment_config_wifi_manual) {
            return new FragmentConfigWifiManualBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == BR.viewModel ? "viewModel" : null;
    }
}
