/*
 * Binds the finished-configuration BLE screen: a text view, a steps image and a help button, each
 * found by id under the root when constructed. The static inflate builds the layout through the
 * data binding library and returns this binding.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

/** Hand-written binding of fragment_ble_device_config_done.xml; it binds no variables. */
public class FragmentBleDeviceConfigDoneBinding extends PlainBinding {
    @NonNull public final TextView text1Tv;
    @NonNull public final ImageView stepsIv;
    @NonNull public final Button needHelpB;

    public FragmentBleDeviceConfigDoneBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
        text1Tv = root.findViewById(R.id.text1_tv);
        stepsIv = root.findViewById(R.id.steps_iv);
        needHelpB = root.findViewById(R.id.need_help_b);
    }

    @NonNull
    public static FragmentBleDeviceConfigDoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the inflated layout is added to root. The null argument
        // passes no binding component.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ble_device_config_done, root, attachToRoot, null);
    }
}
