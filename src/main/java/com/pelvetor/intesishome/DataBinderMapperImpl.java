package com.pelvetor.intesishome;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.databinding.ActivityConfigWifiBinding;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiDetailBinding;
import com.pelvetor.intesishome.databinding.FragmentConfigWifiManualBinding;

/** Hand-written in place of the data binding compiler's: layout id to binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_config_wifi) {
            return new ActivityConfigWifiBinding(component, view);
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
