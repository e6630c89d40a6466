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
import com.pelvetor.intesishome.model.objects.Scene;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Home after login: the units in their order (a tap opens the unit) and the standalone scenes (a
 * tap edits the scene); the menu starts a new scene or opens the settings.
 */
public class MainActivity extends BaseActivity {
    private ArrayList<Device> devices = new ArrayList<>();
    private ArrayList<Scene> scenes = new ArrayList<>();
    private ListView devicesList;
    private ListView scenesList;
    /** A saved scene's reply stores the scenes, then the patterns, which notifies PATTERNS_URI. */
    private final ContentObserver scenesObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            showLists();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        devicesList = findViewById(R.id.devices_list);
        scenesList = findViewById(R.id.scenes_list);
        devicesList.setOnItemClickListener((parent, view, position, id) -> goToDevice(devices.get(position)));
        scenesList.setOnItemClickListener((parent, view, position, id) -> openScene(scenes.get(position)));
        getContentResolver().registerContentObserver(CalendarPattern.PATTERNS_URI, false, scenesObserver);
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(scenesObserver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLists();
    }

    /** A login that finishes while this screen shows brings new units: show them. */
    @Override
    public void onConnectionChange(boolean connected) {
        super.onConnectionChange(connected);
        runOnUiThread(this::showLists);
    }

    private void showLists() {
        devices = DbUtils.getDevices(this);
        scenes = DbUtils.getScenes(this, Scene.NO_PATTERN);
        ArrayList<String> names = new ArrayList<>();
        for (Device device : devices) names.add(device.getName());
        devicesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        names = new ArrayList<>();
        for (Scene scene : scenes) names.add(scene.getName());
        scenesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /** The scene screen edits the temporary action store: it starts from this scene's actions. */
    private void openScene(Scene scene) {
        Scene.resetTempActions(this);
        try {
            if (scene != null) Scene.setTempActionsAsArray(this, new JSONArray(scene.getActions()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, SceneZoneActivity.class);
        if (scene != null) intent.putExtra("existing_scene", scene);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scene_add) {
            openScene(null);
            return true;
        } else if (item.getItemId() == R.id.action_patterns) {
            startActivity(new Intent(this, PatternsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            goToSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
