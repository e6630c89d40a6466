/*
 * Holds the progress-bar container of the Wi-Fi configuration activity's layout. It is looked up
 * once from the root view when the binding is built, so callers skip repeated findViewById calls.
 */
package com.pelvetor.intesishome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.pelvetor.intesishome.R;

/** Hand-written binding of activity_config_wifi.xml; it binds no variables. */
public class ActivityConfigWifiBinding extends PlainBinding {
    @NonNull public final ConstraintLayout progressBarCl;

    public ActivityConfigWifiBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        progressBarCl = root.findViewById(R.id.progress_bar_cl);
    }
}
