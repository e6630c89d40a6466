package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.model.objects.Device;

import java.util.ArrayList;

/** The account's units to edit (a tap opens DeviceEditActivity); the menu adds one by code. */
public class DeviceListActivity extends BaseActivity {
    private ArrayList<Device> devices = new ArrayList<>();
    /** A refresh login (after an add, edit or removal) stores the patterns last, which notifies PATTERNS_URI. */
    private final ContentObserver refreshObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            showList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setTitle(R.string.settings_devices);
        ListView list = findViewById(R.id.list_view);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DeviceEditActivity.class);
            intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NAME, devices.get(position).getName());
            intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_ID, devices.get(position).getId());
            startActivity(intent);
        });
        getContentResolver().registerContentObserver(CalendarPattern.PATTERNS_URI, false, refreshObserver);
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(refreshObserver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showList();
    }

    private void showList() {
        devices = DbUtils.getDevices(this);
        ArrayList<String> names = new ArrayList<>();
        for (Device device : devices) names.add(device.getName());
        ((ListView) findViewById(R.id.list_view)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.devicelist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_device) {
            startActivity(new Intent(this, SearchDeviceActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
