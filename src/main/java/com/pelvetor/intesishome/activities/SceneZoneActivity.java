/*
 * Lets the user build or edit a scene: a fragment shows a grid of devices whose adapter holds the
 * current scene, while the activity shows the scene name in the action bar and an optional timer
 * time with a repeat flag. Launched with "from_pattern", the scene's pattern actions are loaded
 * into Scene's temporary action store, and the edited scene is handed back as an activity result.
 * Otherwise the scene is serialized to JSON and sent through Api.SceneTask to "/add". The scene,
 * the time text view and the device adapter are static so the static nested fragments can reach
 * them, so they hold whatever the last onCreate or onCreateView assigned.
 */
package com.pelvetor.intesishome.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.adapters.DeviceSceneListAdapter;
import com.pelvetor.intesishome.adapters.loaders.DeviceListDataHandler;
import com.pelvetor.intesishome.adapters.loaders.DeviceListLoader;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Scene;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneZoneActivity extends BaseActivity {
    /**
     * Shared with DeviceListSceneFragment, which passes it to the adapter; finishSelf and
     * sendSceneInfo read it back.
     */
    private static Scene mCurrentScene;
    private CheckBox mRepeatCheckbox;
    /**
     * mIsRepeat and mIsTemporized start false and change only through the toggle methods below, so
     * each call flips the state that sendSceneInfo sends as "repeat" and "istimer".
     */
    private boolean mIsRepeat;
    private LinearLayout mTimerLayout;
    private CheckBox mTimerCheckbox;
    private boolean mIsTemporized;
    /**
     * Static so TimePickerFragment can read the shown time and write the picked one; its text is
     * the scene time in the system time format.
     */
    private static TextView mSceneTime;
    /**
     * True when no scene was passed in and a fresh one is built; it decides the menu, the Back and
     * Up behaviour and the analytics screen name.
     */
    private boolean mIsNewScene = false;
    private boolean mIsFromPattern = false;
    final String analyticsPrefix = "SCREEN";
    String analyticsSufix = "scenes-edit-main";
    /**
     * Assigned by DeviceListSceneFragment.onCreateView; the fragment also reads its selected index
     * when saving state.
     */
    public static DeviceSceneListAdapter mDevicesAdapter;

    private void setmCurrentScene(Scene scene) {
        SceneZoneActivity.mCurrentScene = scene;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.scenes));

        setContentView(R.layout.activity_scene_zone);
        // Only the first creation adds the fragment; after recreation the fragment manager
        // restores the existing one, and its saved index is read back in onCreateView.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.master_pane,
                    new DeviceListSceneFragment());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.commit();
        }
        getViews();
        // init scene
        mIsFromPattern = getIntent().getBooleanExtra("from_pattern", false);
        // The scene is stored in the static field before the fragment's view is built: commit()
        // only schedules the transaction, so onCreateView runs later and hands this scene to the
        // adapter.
        Scene theScene = getIntent().getParcelableExtra("existing_scene");
        mCurrentScene = theScene;
        if (mIsFromPattern) {
            if (theScene == null) {
                // new scene
                mIsNewScene = true;
                int patternId = getIntent().getIntExtra("pattern_id", 0);

                // nextInt(1000) gives 0 to 999, so the id falls between -999 and 0; a draw of 42,
                // for example, gives -42.
                int newRandomId = -1 * (new Random().nextInt(1000));
                mCurrentScene = new Scene(newRandomId, this.getString(R.string.action_new), 1, new Date(), 1, 1, 0, patternId, "");
            }
            updateScenePatternInformation();
        } else {
            // creating new scene if none was passed in
            if (theScene == null) {
                mIsNewScene = true;
                int newRandomId = -1 * (new Random().nextInt(1000));
                mCurrentScene = new Scene(newRandomId, this.getString(R.string.new_scene), 0, new Date(), 1, 1, 0, Scene.NO_PATTERN, "");
            }
            updateSceneInformation();
        }
    }

    private void getViews() {
        mTimerLayout = (LinearLayout) findViewById(R.id.timer_layout);
        mTimerCheckbox = (CheckBox) findViewById(R.id.temporized_checkbox);
        mRepeatCheckbox = (CheckBox) findViewById(R.id.repeat_checkbox);
        mSceneTime = (TextView) findViewById(R.id.scene_time);
    }

    private void updateSceneInformation() {
        getSupportActionBar().setTitle(mCurrentScene.getName());
        // An untimed scene is sent with its time too: an empty text would go as "null".
        mSceneTime.setText(mCurrentScene.getTimeString(getBaseContext()));
        // setTemporized and setRepeatTimer toggle, so one call from the initial false turns the
        // timer and repeat on; repeat is only restored for timed scenes. Passing null works
        // because neither method reads its view.
        if (mCurrentScene.getIsTimer() == 1)
        {
            setTemporized(null);
            if (mCurrentScene.getRepeat() == 1) {
                setRepeatTimer(null);
            }
        }

    }

    private void updateScenePatternInformation() {
        getSupportActionBar().setTitle(mCurrentScene.getName());
        // Pattern scenes always use the timer: this toggle from false shows the time row, and both
        // checkbox rows are hidden so the timer cannot be switched off or set to repeat.
        setTemporized(null);
        RelativeLayout layoutRepeat = (RelativeLayout) findViewById(R.id.repeat_layout);
        layoutRepeat.setVisibility(View.GONE);
        RelativeLayout layoutTemporized = (RelativeLayout) findViewById(R.id.temporized_layout);
        layoutTemporized.setVisibility(View.GONE);
        try {
            // The pattern actions are copied into Scene's temporary store, which
            // updateSaveSceneInformation reads back; a JSON error leaves the store as it was.
            JSONArray patternActions = mCurrentScene.getPatternActions();
            if (patternActions != null) {
                Scene.setTempActionsAsArray(getBaseContext(), patternActions);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An existing scene opened from a pattern shows no menu, so it is left only through Back
        // or Up, and both save and return it.
        if (mIsFromPattern && !mIsNewScene) {
            return false;
        }
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.scenes, menu);

        // Only add and edit are hidden; the other items of the scenes menu stay visible.
        MenuItem addItem = menu.findItem(R.id.action_scene_add);
        addItem.setVisible(false);

        MenuItem editItem = menu.findItem(R.id.action_scene_edit);
        editItem.setVisible(false);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back on an existing pattern scene saves the edits and returns them as the result instead
        // of cancelling.
        if (mIsFromPattern && !mIsNewScene) {
            updateSaveSceneInformation();
            finishSelf();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The method returns true for every item, whatever super returned.
        switch (item.getItemId()) {

            case R.id.action_scene_edit_done:
                showSceneNameDialog();
                break;
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up mirrors Back: a new pattern scene is dropped, an existing one is saved and
                // returned, and a standalone scene is left without sending anything.
                if (mIsFromPattern) {
                    if (mIsNewScene) {
                        // I don't have an existing scene yet, so just exit
                        super.onBackPressed();
                    } else {
                        // I have had an existing scene, so return it to the pattern activity
                        updateSaveSceneInformation();
                        finishSelf();
                    }
                } else {
                    super.onBackPressed();
                }
                return true;
        }
        return true;
    }

    /**
     * The caller receives the scene under "edited_scene" with RESULT_OK, so the scene must already
     * hold the saved time and actions.
     */
    void finishSelf() {
        Intent data = new Intent();
        data.putExtra("edited_scene", mCurrentScene);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Order matters: the actions are read from the temporary store before resetTempActions clears
     * it, otherwise they would be lost. The time is stored as the shown text, in the system time
     * format.
     */
    private void updateSaveSceneInformation() {
        String time = "";
        time += mSceneTime.getText();
        mCurrentScene.setTime(time, getBaseContext());
        try {
            mCurrentScene.setPatternActions(Scene.getTempActionsAsArray(getBaseContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Scene.resetTempActions(getBaseContext());
    }

    /**
     * Takes a View so it fits an onClick handler; code passes null. Each call flips the timer flag
     * and reloads the shown time from the scene, so a picked time not yet saved is replaced.
     */
    public void setTemporized(View view) {
        mIsTemporized = !mIsTemporized;
        mTimerLayout.setVisibility(mIsTemporized ? View.VISIBLE : View.GONE);
        mTimerCheckbox.setChecked(mIsTemporized);
        mSceneTime.setText(mCurrentScene.getTimeString(getBaseContext()));
    }


    /**
     * Flips the repeat flag and keeps the checkbox in step with it.
     */
    public void setRepeatTimer(View view) {
        mIsRepeat = !mIsRepeat;
        mRepeatCheckbox.setChecked(mIsRepeat);
    }

    /**
     * The dialog fragment writes the chosen time straight into mSceneTime.
     */
    public void setTimerTime(View view) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");

    }

    /**
     * Reads and writes the activity's static mSceneTime, so it depends on that view having been
     * set by getViews.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Date d = null;
            // The same system time format as getTimeFormatted's and the one that wrote the shown
            // text, so the text parses in both places.
            java.text.DateFormat f = DateFormat.getTimeFormat(getActivity());
            try {
                d = f.parse(mSceneTime.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int hour = 0;
            int minute = 0;
            // If the text fails to parse, the picker opens at 00:00. getHours gives 0 to 23, so
            // "7:30 PM" opens at hour 19, minute 30; the dialog uses 24-hour or 12-hour style as
            // the system setting says.
            if (d != null) {
                hour = d.getHours();
                minute = d.getMinutes();
            }

            return new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_DARK, this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Show the time chosen by the user
            Calendar c = Calendar.getInstance();
            // Only hour and minute are set; the rest of the calendar stays at the current moment.
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            // The text is shown in the system time format, which is also the one it is parsed with
            // later.
            java.text.DateFormat dateFormat = DateFormat.getTimeFormat(getContext());
            mSceneTime.setText(dateFormat.format(c.getTime()));

        }
    }

    private void showSceneNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.scene_name);
        final EditText input = new EditText(this);
        // Set up the input
        input.setText(getSupportActionBar().getTitle());
        builder.setView(input);
        // Set up the buttons
        builder.setPositiveButton(R.string.continue_option, (dialog, which) -> {
            // The title is set first because sendSceneInfo reads the name from the action bar
            // title, not from the scene.
            getSupportActionBar().setTitle(input.getText().toString());
            if (mIsFromPattern) {
                mCurrentScene.setName(input.getText().toString());
                updateSaveSceneInformation();
                finishSelf();
            } else {
                sendSceneInfo();
            }
        });
        // Cancel only closes the dialog; nothing is saved.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        builder.show();
    }

    /**
     * Shows the devices in a grid backed by the static mDevicesAdapter; the adapter starts empty
     * and the loader fills it, while the selected index survives recreation under the "item" key.
     */
    public static class DeviceListSceneFragment extends Fragment implements LoaderManager.LoaderCallbacks<DeviceListDataHandler> {

        private final int DEVICE_LIST_LOADER_ID = 10;
        private GridView mGridView;
        /**
         * -1 means no saved selection.
         */
        private int mIndex = -1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Read back into mIndex in onCreateView.
            outState.putInt("item", SceneZoneActivity.mDevicesAdapter.getSelectedIndex());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // With no container the fragment has no view, so no adapter is built.
            if (container == null) {
                return null;
            } else {
                mIndex = -1;
                if (savedInstanceState != null) {
                    if (savedInstanceState.containsKey("item"))
                        mIndex = savedInstanceState.getInt("item");
                }
                mGridView = (GridView) inflater.inflate(R.layout.layout_gridview_scene_devices, container, false);
                mDevicesAdapter = new DeviceSceneListAdapter(getActivity());
                mDevicesAdapter.setDeviceList(new ArrayList<>());
                mDevicesAdapter.setmSelectedScene(mCurrentScene);
                // The restored index and the scene are applied before any devices are loaded.
                mDevicesAdapter.setSelectedIndex(mIndex, true);
                mGridView.setAdapter(mDevicesAdapter);
                return mGridView;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // initLoader reuses the loader with this id when it already exists, so returning to
            // the screen delivers its data again instead of starting a new load.
            getActivity().getSupportLoaderManager().initLoader(DEVICE_LIST_LOADER_ID, null, this);
        }

        @Override
        public Loader<DeviceListDataHandler> onCreateLoader(int id, Bundle args) {
            if (id == DEVICE_LIST_LOADER_ID) {
                return new DeviceListLoader(getActivity());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<DeviceListDataHandler> loader, DeviceListDataHandler data) {
            if (loader.getId() == DEVICE_LIST_LOADER_ID) {
                // The loaded list replaces the adapter's list; the scene and selection set in
                // onCreateView stay.
                mDevicesAdapter.setDeviceList(data.getDeviceList());
                mDevicesAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<DeviceListDataHandler> loader) {
        }

    }

    private void sendSceneInfo() {
        // A timed scene without repeat at 19:05 gives
        // {"scenes":[{"enabled":"1","id":"-42","name":"...","istimer":"1","repeat":"0","time":"19:05","actions":[...]}]};
        // numbers go as strings, and new and existing scenes both use the same "/add" path.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enabled", "1");
            if (mCurrentScene != null) {
                // The id is left out only when there is no scene; a new scene sends its random id
                // between -999 and 0.
                jsonObject.put("id", String.format("%d", mCurrentScene.getId()));
            }
            jsonObject.put("name", getSupportActionBar().getTitle());
            jsonObject.put("istimer", String.format("%d", mIsTemporized ? 1 : 0));
            jsonObject.put("repeat", String.format("%d", mIsRepeat ? 1 : 0));
            jsonObject.put("time", getTimeFormatted());
            jsonObject.put("actions", Scene.getTempActionsAsArray(getBaseContext()));

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            JSONObject json = new JSONObject();
            json.put("scenes", jsonArray);

            // The task is started and the screen closes right after, without waiting for its
            // result.
            new Api.SceneTask(getBaseContext(), "/add", null, null, json.toString()).execute();
            if (mIsNewScene) {
                // A new scene is tracked without name or id, an edited one with both.
                AnalyticsActions.trackAction(getBaseContext(),"add-scene-confirm",null,null);
            }
            else {
                AnalyticsActions.trackAction(getBaseContext(),"edit-scene-confirm",mCurrentScene.getName(),Long.valueOf(mCurrentScene.getId()));
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Also reached after a JSON error, so the screen closes even when nothing was sent.
        super.onBackPressed();
    }

    /**
     * Converts the shown system-format time to 24-hour "HH:mm", so "7:05 PM" becomes "19:05".
     */
    @SuppressLint("SimpleDateFormat")
    private String getTimeFormatted() {
        // Parsed with the system time format that wrote the shown text.
        java.text.DateFormat input = DateFormat.getTimeFormat(getBaseContext());
        Date d;
        try {
            d = input.parse(mSceneTime.getText().toString());
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
            return outputFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "null";
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pattern scene gives "scenes-pattern-add-main" or "scenes-pattern-edit-main", a new
        // standalone scene "scenes-add-main", and an edited one keeps the default
        // "scenes-edit-main".
        if (mIsFromPattern) {
            analyticsSufix = mIsNewScene ? "scenes-pattern-add-main" : "scenes-pattern-edit-main";
        }
        else {
            if (mIsNewScene) {
                analyticsSufix = "scenes-add-main";
            }
        }
        Bundle bundle = new Bundle();
        // For example "SCREEN_scenes-add-main".
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

}
