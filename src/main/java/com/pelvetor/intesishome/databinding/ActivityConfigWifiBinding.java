package com.pelvetor.intesishome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

/** Hand-written binding of activity_config_wifi.xml; it binds no variables. */
public class ActivityConfigWifiBinding extends ViewDataBinding {
    @NonNull public final ConstraintLayout progressBarCl;

    public ActivityConfigWifiBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root, 0);
        progressBarCl = root.findViewById(R.id.progress_bar_cl);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
