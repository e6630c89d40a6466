/*
 * Models a scene: a named, timed set of device actions with integer flags and an optional pattern
 * id, built from API JSON, from parcels, or by the plain constructor. The actions are kept as JSON
 * array text and filtered per device on demand. Static helpers keep a temporary working set of
 * actions in the default SharedPreferences under one key. That set is a JSON object mapping each
 * device id string to an array of action objects. storeTempActions adds one device's entry,
 * getTempActionsAsArray flattens the map into a single tagged array, setTempActionsAsArray
 * regroups such an array and overwrites the map, and resetTempActions deletes it.
 */
package com.pelvetor.intesishome.model.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.pelvetor.intesishome.api.Api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene implements Parcelable {
    /**
     * Pattern id meaning "not part of a pattern"; a pattern without an id also yields 0 in
     * getAllScenesPattern.
     */
    public static final int NO_PATTERN = 0;

    private int mId;
    private String mName;
    private Date mTime;

    private int mIsTimer;
    /**
     * Treated as a 0/1 flag by toggleEnabled, which turns 0 into 1 and any other value into 0.
     */
    private int mEnabled;
    private int mRepeat;
    private int mDeleted;
    private int mPatternId;

    /**
     * JSON array text, parsed anew on every getPatternActions call; null until setPatternActions
     * is called or a parcel supplies it.
     */
    private String mPatternActions;
    /**
     * JSON array text of action objects, each carrying deviceId, uid and value fields.
     */
    private String mActions;

    private ArrayList<Action> mActionsList;




    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TIME = "time";
    private static final String KEY_IS_TIMER = "istimer";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_DELETED = "deleted";
    private static final String KEY_ACTIONS = "actions";
    private static final String KEY_DEVICE_ID = "deviceId";


    private static final String DATE_FORMAT_TIME = "HH:mm";

    /**
     * SharedPreferences key holding the temporary per-device action map.
     */
    private static final String TEMP_ACTIONS_GROUP_TAG = "tempActions";

    /**
     * One action of a scene: a value for a uid on a device, with each field defaulting to -1 when
     * absent from the JSON.
     */
    public static class Action implements Parcelable {

        private static final String KEY_DEVICE_ID = "deviceId";
        private static final String KEY_UID = "uid";
        private static final String KEY_VALUE = "value";

        private long mValue;
        private long mUid;
        private long mDeviceId;

        public Action(JSONObject actionObject) {
            mValue = actionObject.optLong(KEY_VALUE, -1);
            mUid = actionObject.optLong(KEY_UID, -1);
            mDeviceId = actionObject.optLong(KEY_DEVICE_ID, -1);

        }

        public long getValue() { return mValue; }

        public long getUid() { return mUid; }

        public long getDeviceId() { return mDeviceId; }

        @Override
        public int describeContents() {
            return 0;
        }


        public Action(Parcel in) {
            readFromParcel(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order must match readFromParcel.
            dest.writeLong(mValue);
            dest.writeLong(mUid);
            dest.writeLong(mDeviceId);
        }

        public void readFromParcel(Parcel in) {
            mValue = in.readLong();
            mUid = in.readLong();
            mDeviceId = in.readLong();
        }

        public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
            public Action createFromParcel(Parcel in) {
                return new Action(in);
            }

            public Action[] newArray(int size) {
                return new Action[size];
            }
        };
    }


    public Scene(int id, String name, int isTimer, Date time, int enabled, int repeat, int deleted, int patternId, String actions) {
        this.mId = id;
        this.mName = name;
        this.mTime = time;
        this.mIsTimer = isTimer;
        this.mEnabled = enabled;
        this.mRepeat = repeat;
        this.mDeleted = deleted;
        this.mActions = actions;
        this.mPatternId = patternId;
    }



    public int getId() { return mId; }

    public String getName() { return mName; }

    public void setName(String name){
        this.mName = name;
    }

    public Date getTime() { return mTime; }

    /**
     * Formats with the device's locale time format, while getTimeStringSerialize always uses
     * HH:mm.
     */
    public String getTimeString(Context context) { return DateFormat.getTimeFormat(context).format(mTime); }

    public String getTimeStringSerialize() { return new SimpleDateFormat(DATE_FORMAT_TIME).format(mTime); }

    public long getTimeAsLong() { return mTime.getTime(); }

    public int getIsTimer() { return mIsTimer; }

    public int getEnabled() { return mEnabled; }

    public void toggleEnabled(){
        this.mEnabled = (this.mEnabled == 0) ? 1 : 0;
    }

    public int getRepeat() { return mRepeat; }

    public int getDeleted() { return mDeleted; }

    public int getPatternId() { return mPatternId; }

    public void setPatternId(int patternId) { this.mPatternId = patternId; }

    public void setTime(Date date){
        this.mTime = date;
    }

    /**
     * Parses with the locale time format, so only the time of day is meaningful; on a
     * ParseException the old time is kept.
     */
    public void setTime(String date, Context context) {
        java.text.DateFormat fmt = DateFormat.getTimeFormat (context);
        try {
            this.mTime = fmt.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a freshly parsed array, so edits to it do not change the scene; malformed text gives
     * null just like an unset value.
     */
    public JSONArray getPatternActions() {
        if (mPatternActions != null) {
            try {
                return new JSONArray(mPatternActions);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;

            }
        } else {
            return null;
        }
    }

    public void setPatternActions(JSONArray patternActionsArray) {
        mPatternActions = patternActionsArray.toString();
    }

    public String getActions() { return mActions; }

    /**
     * Keeps only the actions whose deviceId equals the argument, and actions lacking deviceId
     * compare as -1. A JSON error part way through returns the matches found so far.
     */
    public JSONArray getActionsOfDeviceId(long deviceId) {
        JSONArray actionsArray = new JSONArray();
        try {


            JSONArray allActionsArray = new JSONArray(mActions);
            for (int i = 0; i < allActionsArray.length(); ++i) {

                final JSONObject currentActionObject = allActionsArray.getJSONObject(i);
                final long currentDeviceId = currentActionObject.optLong(KEY_DEVICE_ID, -1);

                if (currentDeviceId == deviceId) {
                   actionsArray.put(currentActionObject);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return actionsArray;
    }

    /**
     * Looks up one device's entry in the temporary map. Any JSON error, such as no entry for that
     * device, gives null, which getSceneValueUidOfActions turns into UidNotPresentException.
     */
    public static JSONArray getTempActionsOfDeviceId(long deviceId, Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject scenesActionsObject = null;
        JSONArray deviceIdActions = null;
        try {
            scenesActionsObject = new JSONObject(pref.getString(TEMP_ACTIONS_GROUP_TAG, ""));
            deviceIdActions = scenesActionsObject.getJSONArray(String.valueOf(deviceId));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceIdActions;
    }

    /**
     * Returns the value of the first action whose uid matches. Malformed JSON returns 0, which
     * looks the same as a stored 0. No match, or no actions at all, throws UidNotPresentException.
     */
    public static long getSceneValueUidOfActions(Api.UID uid, JSONArray deviceIdActions) throws Device.UidNotPresentException {
        if (deviceIdActions == null) throw new Device.UidNotPresentException("no actions");

        try {
            for (int i = 0; i < deviceIdActions.length(); ++i){
                JSONObject sceneActionObject = deviceIdActions.getJSONObject(i);
                if (sceneActionObject.getLong("uid") == uid.getVal())
                    return sceneActionObject.getLong("value");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }


        throw new Device.UidNotPresentException("Uid not present is scene");
    }

    public static void resetTempActions(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(TEMP_ACTIONS_GROUP_TAG);
        // commit writes synchronously, so the removal is in place when the method returns.
        editor.commit();

    }
    /**
     * A read-modify-write of the whole map that replaces only this device's entry and keeps the
     * others. The key is the id in decimal, so 12345 becomes "12345". If the stored map cannot be
     * read, nothing is written.
     */
    public static void storeTempActions(JSONArray actionArray, long deviceId, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        try {
            JSONObject tempActionsObject = Scene.getTempActions(context);
            tempActionsObject.put(String.valueOf(deviceId), actionArray);
            editor.putString(TEMP_ACTIONS_GROUP_TAG, tempActionsObject.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getTempActions(Context context) throws JSONException {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // Defaults to "{}" so that an empty map, not an error, is returned when nothing is
            // stored; a malformed stored value is rethrown to the caller.
            return new JSONObject(pref.getString(TEMP_ACTIONS_GROUP_TAG, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Flattens the map into one array and tags each action with its device id string taken from
     * the key. For example, {"7":[{"uid":1,"value":2}]} becomes
     * [{"uid":1,"value":2,"deviceId":"7"}]. Entries whose value is not an array are skipped.
     */
    public static JSONArray getTempActionsAsArray (Context context) throws JSONException{
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            JSONObject tempActionsObject = new JSONObject(pref.getString(TEMP_ACTIONS_GROUP_TAG, "{}"));
            Iterator<String> iter = tempActionsObject.keys();

            JSONArray tempActionsArray = new JSONArray();

            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    JSONArray tempSubActionsArray = tempActionsObject.getJSONArray(key);
                    for (int i = 0; i < tempSubActionsArray.length(); ++i) {
                        JSONObject currentAction = tempSubActionsArray.getJSONObject(i);
                        // The objects come from a fresh parse of the stored string, so adding the
                        // tag here does not touch the stored preference.
                        currentAction.put(KEY_DEVICE_ID, key);
                        tempActionsArray.put(currentAction);
                    }
                } catch (JSONException e) {
                    continue;
                }
            }
            return tempActionsArray;
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The inverse of getTempActionsAsArray: groups actions by their deviceId string and removes
     * that field from the caller's objects. The regrouped map replaces the stored one. An element
     * without deviceId throws before anything is stored.
     */
    public static void setTempActionsAsArray (Context context, JSONArray tempActionsArray) throws JSONException {


        JSONObject tempActionsObject = new JSONObject();

        for (int i = 0; i < tempActionsArray.length(); ++i) {
            JSONObject currentAction = tempActionsArray.getJSONObject(i);
            String deviceId = currentAction.getString(KEY_DEVICE_ID);
            currentAction.remove(KEY_DEVICE_ID);
            if (tempActionsObject.has(deviceId)) {
                tempActionsObject.getJSONArray(deviceId).put(currentAction);
            } else {
                JSONArray actionsArray = new JSONArray();
                actionsArray.put(currentAction);
                tempActionsObject.put(deviceId, actionsArray);
            }
        }
        // The stored key is deleted and committed first, and then the new map is written and
        // committed.
        Scene.resetTempActions(context);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(TEMP_ACTIONS_GROUP_TAG, tempActionsObject.toString());
        editor.commit();
    }

    /**
     * Missing fields take defaults, and a time that fails to parse leaves mTime null. The pattern
     * id always starts as NO_PATTERN, and getAllScenesPattern overwrites it afterwards.
     */
    public Scene(JSONObject sceneObject) {
        mId = sceneObject.optInt(KEY_ID, -1);
        mName = sceneObject.optString(KEY_NAME, "unknown scene");
        SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT_TIME);
        try {
            mTime = fmt.parse(sceneObject.optString(KEY_TIME, "12:00"));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        mIsTimer = sceneObject.optInt(KEY_IS_TIMER, 0);
        mEnabled = sceneObject.optInt(KEY_ENABLED, 0);
        mRepeat = sceneObject.optInt(KEY_REPEAT, 0);
        mDeleted = sceneObject.optInt(KEY_DELETED, 0);
        mPatternId = NO_PATTERN;
        mActions = sceneObject.optJSONArray(KEY_ACTIONS).toString();
    }

    /**
     * The JSON constructor sets NO_PATTERN, so every scene parsed from "scenes" is kept. A JSON
     * error skips only that one scene.
     */
    public static ArrayList<Scene> getAllScenesNoPattern(JSONObject resultObject) {
        //creating scenes list to return
        ArrayList<Scene> allScenes = new ArrayList<Scene>();

        //getting scenes as json array from json object
        JSONArray scenesResultArray = resultObject.optJSONArray("scenes");

        if (scenesResultArray != null) {
            for (int i = 0; i < scenesResultArray.length(); ++i) {
                JSONObject currentScene = null;
                try {
                    currentScene = scenesResultArray.getJSONObject(i);
                    Scene currentNewScene = new Scene(currentScene);
                    if(currentNewScene.getPatternId() == NO_PATTERN)
                        allScenes.add(currentNewScene);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return allScenes;
    }

    /**
     * Flattens each pattern's scenes, tagging them with the pattern's id. A pattern without an id
     * gets 0, the same as NO_PATTERN. A JSON error, such as a pattern without scenes,
     * drops the rest of that pattern's scenes.
     */
    public static ArrayList<Scene> getAllScenesPattern(JSONObject resultObject) {
        //creating scenes list to return
        ArrayList<Scene> allScenes = new ArrayList<Scene>();

        //getting patterns as json array from json object
        JSONArray scenesResultArray = resultObject.optJSONArray("patterns");

        // A result without a "patterns" array yields an empty list.
        if (scenesResultArray != null) {
            for (int i = 0; i < scenesResultArray.length(); ++i) {
                JSONObject currentPatternObject = null;
                try {
                    currentPatternObject = scenesResultArray.getJSONObject(i);


                    JSONArray currentPatternScenesArray = currentPatternObject.getJSONArray("scenes");
                    for(int j=0; j< currentPatternScenesArray.length();j++){
                        Scene currentScene = new Scene(currentPatternScenesArray.getJSONObject(j));
                        currentScene.setPatternId(currentPatternObject.optInt(KEY_ID,0));
                        allScenes.add(currentScene);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return allScenes;
    }

    /**
     * Deep-copies each scene through a Parcel round trip, so edits to the copies leave the
     * originals untouched; Action objects are not part of the parcel, only the action strings.
     */
    public static ArrayList<Scene> getTempListOfScenes(ArrayList<Scene> scenesList) {
        ArrayList<Scene> tempList;
        tempList = new ArrayList<Scene>(scenesList.size());


        for (int i = 0; i < scenesList.size(); i++) {
            Scene tempScene = scenesList.get(i);
            Parcel parcel = Parcel.obtain();
            parcel.writeValue(tempScene);
            parcel.setDataPosition(0);
            Scene newScene = (Scene) parcel.readValue(Scene.class.getClassLoader());
            parcel.recycle();
            tempList.add(newScene);
        }
        return tempList;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public Scene(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both nullable strings are written with writeString, and the field order must match
        // readFromParcel exactly.
        dest.writeInt(mIsTimer);
        dest.writeInt(mEnabled);
        dest.writeInt(mRepeat);
        dest.writeInt(mId);
        dest.writeInt(mDeleted);
        dest.writeString(mName);
        dest.writeLong(mTime.getTime());
        dest.writeInt(mPatternId);
        dest.writeString(mActions);
        dest.writeString(mPatternActions);

    }

    public void readFromParcel(Parcel in) {
        // Reads in the order writeToParcel wrote: the four flags and id, then name, time, pattern
        // id and the two action strings.
        mIsTimer = in.readInt();
        mEnabled = in.readInt();
        mRepeat = in.readInt();
        mId = in.readInt();
        mDeleted = in.readInt();
        mName = in.readString();
        mTime = new Date(in.readLong());
        mPatternId = in.readInt();
        mActions = in.readString();
        mPatternActions = in.readString();
    }

    public static final Parcelable.Creator<Scene> CREATOR = new Parcelable.Creator<Scene>() {
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
