/*
 * Feeds a plain list view with facility names: each row uses the platform's one-line text layout,
 * reused when one is offered, and shows the name of the facility at that position.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.intesishome.model.ModelFacility;

import java.util.List;

/** One row per facility: its name. */
public class DeviceEditFacilityListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Replaced as a whole by setFacilityList; getCount treats null as an empty list.
     */
    private List<ModelFacility> facilities;

    public DeviceEditFacilityListAdapter(Context context, List<ModelFacility> facilities) {
        this.context = context;
        this.facilities = facilities;
    }

    /**
     * Does not notify the view, so call notifyDataSetChanged afterwards or the list keeps showing
     * the old rows.
     */
    public void setFacilityList(List<ModelFacility> facilities) {
        this.facilities = facilities;
    }

    @Override
    public int getCount() {
        return facilities == null ? 0 : facilities.size();
    }

    @Override
    public Object getItem(int position) {
        return facilities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow its facility when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which the cast below relies on.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(facilities.get(position).name);
        return convertView;
    }
}
