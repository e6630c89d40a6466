package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.widgets.WAbstract;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * One unit's widgets. With a scene (extras "scene", "newScene") only the scene-capable widgets
 * show, holding the scene's actions, and leaving stores what they hold as the unit's temporary
 * actions.
 */
public class DeviceActivity extends BaseActivity {
    private static final int THERMOSHIFT_WIDGET = 23;
    private long deviceId;
    private boolean sceneMode;
    private final ArrayList<WAbstract> widgets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        deviceId = getIntent().getLongExtra("deviceId", 0);
        setTitle(getIntent().getStringExtra("deviceName"));
        Scene scene = getIntent().getParcelableExtra("scene");
        sceneMode = scene != null || getIntent().getBooleanExtra("newScene", false);

        Device device = DbUtils.getDevice(this, deviceId);
        if (device == null) return;
        device.setStatusMap(DbUtils.getUidValueMapFromKnownDevice(this, deviceId));

        JSONArray actions = null;
        if (sceneMode) {
            actions = Scene.getTempActionsOfDeviceId(deviceId, this);
            if (actions == null && scene != null) actions = scene.getActionsOfDeviceId(deviceId);
            if (actions == null) actions = new JSONArray();
        }
        LinearLayout layout = findViewById(R.id.widgets_layout);
        for (int type : device.getWidgetIds()) {
            WAbstract widget = WAbstract.getWidget(type, this, device);
            if (widget == null || (sceneMode && !widget.sceneCompat())) continue;
            try {
                if (sceneMode) widget.initWithDeviceActions(device, actions);
                else widget.init(device);
            } catch (WAbstract.WidgetNotCompletedException e) {
                continue;
            }
            layout.addView(widget);
            widgets.add(widget);
        }
        JSONArray all = device.getWidgetsJsonArray();
        for (int i = 0; !sceneMode && all != null && i < all.length(); i++) {
            if (all.optInt(i) == THERMOSHIFT_WIDGET) findViewById(R.id.thermoshift_button).setVisibility(View.VISIBLE);
        }
    }

    public void showThermoshift(View v) {
        Intent intent = new Intent(this, ThermoshiftActivity.class);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!sceneMode) return;
        JSONArray actions = new JSONArray();
        for (WAbstract widget : widgets) {
            JSONArray widgetActions = widget.getNewActions();
            for (int i = 0; widgetActions != null && i < widgetActions.length(); i++) {
                actions.put(widgetActions.opt(i));
            }
        }
        Scene.storeTempActions(actions, deviceId, this);
    }
}
