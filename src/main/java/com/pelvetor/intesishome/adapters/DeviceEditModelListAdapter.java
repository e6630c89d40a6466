/*
 * Fills a plain list view with model names, one row for each model, using the platform's one-line
 * text layout and reusing recycled rows.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.intesishome.model.ModelSubmodel;

import java.util.ArrayList;

/** One row per model: its name. */
public class DeviceEditModelListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Swapped as a whole by setModelList; getCount counts null as zero rows.
     */
    private ArrayList<ModelSubmodel> models;

    public DeviceEditModelListAdapter(Context context, ArrayList<ModelSubmodel> models) {
        this.context = context;
        this.models = models;
    }

    /**
     * Sets no notification, so the caller must call notifyDataSetChanged to redraw.
     */
    public void setModelList(ArrayList<ModelSubmodel> models) {
        this.models = models;
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when models are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root is a TextView, so the cast on the next line holds.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(models.get(position).name);
        return convertView;
    }
}
