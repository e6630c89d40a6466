/*
 * Lists the units of a scene and, on a tap, records the tapped row as selected and asks the
 * hosting activity to open that unit for the current scene. The scene is set separately and read
 * only when the tap happens, so setmSelectedScene must be called before the user can tap.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.intesishome.activities.BaseActivity;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;

import java.util.ArrayList;

/** The units of a scene's grid: a tap opens the unit in scene mode. -1 selects none. */
public class DeviceSceneListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts as an empty list, so getCount works before setDeviceList is called.
     */
    private ArrayList<Device> devices = new ArrayList<>();
    private Scene mSelectedScene;
    private int selectedIndex = -1;

    public DeviceSceneListAdapter(Context context) {
        this.context = context;
    }

    public void setDeviceList(ArrayList<Device> devices) {
        this.devices = devices;
    }

    public void setmSelectedScene(Scene scene) {
        mSelectedScene = scene;
    }

    /**
     * With notify false the index is only recorded; with true, attached views are also asked to
     * refresh.
     */
    public void setSelectedIndex(int index, boolean notify) {
        selectedIndex = index;
        if (notify) notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the units' own ids, not positions.
        return devices.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView cell = (TextView) convertView;
        cell.setText(devices.get(position).getName());
        // The listener is set again on every bind, so a reused view always opens the unit at its
        // current position. The context must be a BaseActivity or the cast throws.
        cell.setOnClickListener(v -> {
            setSelectedIndex(position, true);
            ((BaseActivity) context).goToSceneDevice(devices.get(position), mSelectedScene);
        });
        return convertView;
    }
}
