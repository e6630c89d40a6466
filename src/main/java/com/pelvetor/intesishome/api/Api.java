/*
 * Keeps the cloud session as static state and turns a login reply into stored data. Both login
 * entry points go through doLogin, which posts the credentials and parses the reply by hand. On
 * success it saves the credentials, rights, units, status, scenes and patterns, then opens the TCP
 * link. The two entry points differ only in what they do with the outcome. SceneTask reuses the
 * session's user and password when it is given none, so scene calls that rely on them need an
 * accepted login first. UID maps each status value to its number.
 */
package com.pelvetor.intesishome.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.onesignal.OneSignal;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.BaseActivity;
import com.pelvetor.intesishome.activities.LoginInterface;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Rule;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.model.objects.Status;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's session with the cloud service, and the uids of the values a unit reports.
 *
 * A login (POST /login) answers {"success", "errorMessage", "demo", "canEditDevice",
 * "canEditProfile", "canEditFacility", "tcp":{"host","port"}, "devices":[…], "status":[…],
 * "scenes":[…], "patterns":[{"id","name","rules":[…],"scenes":[…]}]}; all of it is stored, then
 * the TCP link is opened (to the address of the settings, or else the one of the reply).
 */
public class Api {
    private static final String TAG = "Api";
    /**
     * Sent as the apiVersion field of the login and of every scene post.
     */
    public static final String ISH_API_VERSION = "1";

    /**
     * Set only after the cloud accepts a login and cleared when it refuses one. SceneTask falls
     * back to these two when it is given no credentials.
     */
    public static String sUser;
    public static String sPassword;
    /**
     * Taken from the reply's demo flag at each accepted login; reset to false on a refusal.
     */
    private static boolean sDemo;
    /**
     * True from the moment a login request is sent until either callback runs. It is volatile so
     * that reads from another thread see the latest value.
     */
    private static volatile boolean sTryingToLogin;
    /**
     * Holds the application context, never an activity, so keeping it static does not keep a
     * screen alive.
     */
    private static Context sContext;
    /**
     * Built on the first login and reused by every later one.
     */
    private static IntesishomeAPI sLoginApi;

    public static boolean isDemo() {
        return sDemo;
    }

    public static boolean isTryingToLogin() {
        return sTryingToLogin;
    }

    /** Keeps the application context, which the REST client needs to read the settings. */
    public static void keepContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Logs in again with stored credentials and refreshes the stored units; when the cloud
     * refuses them, the user is sent back to the splash screen.
     */
    public static void login(final BaseActivity activity, String user, String password, boolean remember) {
        // Only a refusal acts here. An unreachable cloud or an unreadable reply leaves the user on
        // the current screen with the session fields unchanged.
        doLogin(activity, user, password, remember, new LoginResult() {
            @Override
            public void done(String errorMessage) {
                if (errorMessage != null) {
                    activity.goToLogin(false);
                }
            }

            @Override
            public void unreachable() {
            }
        });
    }

    /** Logs in: on success the screen goes on to the main screen, else it shows the error. */
    public static void login(Context context, final LoginInterface loginInterface, String user, String password, boolean remember) {
        // An unreachable cloud and an unreadable reply both end in the generic unreachable
        // message, because showError receives null.
        doLogin(context, user, password, remember, new LoginResult() {
            @Override
            public void done(String errorMessage) {
                if (errorMessage == null) {
                    loginInterface.launchMainActivity();
                } else {
                    showError(loginInterface.getActivity(), errorMessage);
                }
            }

            @Override
            public void unreachable() {
                showError(loginInterface.getActivity(), null);
            }
        });
    }

    /**
     * The outcome of doLogin. done covers any answer the cloud gave, with its error text or null
     * on success. unreachable covers a failed request or a body that is not JSON.
     */
    private interface LoginResult {
        /** errorMessage is null on success. */
        void done(String errorMessage);

        void unreachable();
    }

    private static void doLogin(Context context, final String user, final String password, final boolean remember, final LoginResult result) {
        // Missing credentials are reported as a refusal without a network call and without
        // clearing the session.
        if (user == null || password == null) {
            result.done("error_wrong_credentials");
            return;
        }
        keepContext(context);
        final Context appContext = context.getApplicationContext();
        // Set before the request and cleared first thing in either callback, so isTryingToLogin is
        // true only while the call is pending.
        sTryingToLogin = true;
        if (sLoginApi == null) {
            sLoginApi = new PelvetorHomeService<Response>(Response.class, null).getService();
        }
        sLoginApi.login(ISH_API_VERSION, "android", user, password, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                sTryingToLogin = false;
                JSONObject reply;
                try {
                    reply = new JSONObject(readBody(response));
                } catch (IOException | JSONException e) {
                    Log.d(TAG, "login reply", e);
                    result.unreachable();
                    return;
                }
                // A reply without success counts as false and so as a refusal. When errorMessage
                // is absent it defaults to "error_wrong_credentials".
                if (!reply.optBoolean("success")) {
                    // refused credentials end the session
                    sUser = null;
                    sPassword = null;
                    sDemo = false;
                    TCPServer.getInstance().disconnect();
                    result.done(reply.optString("errorMessage", "error_wrong_credentials"));
                    return;
                }
                sUser = user;
                sPassword = password;
                sDemo = reply.optBoolean("demo");
                // Units, status, scenes and patterns are written to the local database before the
                // credentials are saved and the TCP link is opened.
                store(appContext, reply);
                Preferences.putString(appContext, "user", user);
                Preferences.putString(appContext, "password", password);
                Preferences.setRemember(appContext, remember);
                // push messages reach the user by this tag; logout deletes it
                OneSignal.sendTag("user_tag", user);
                // Each right is stored as an int under its own reply key. optInt gives 0 for a
                // missing key, so an absent right reads as 0.
                for (String right : new String[]{"canEditDevice", "canEditProfile", "canEditFacility"}) {
                    Preferences.putInt(appContext, right, reply.optInt(right));
                }
                JSONObject tcp = reply.optJSONObject("tcp");
                // The settings take priority: the reply's tcp host and port only fill values the
                // settings leave empty. For example, with a host in the settings and no port
                // there, the link uses that host with the reply's port.
                String host = AppConstants.cloudTcpHost(appContext);
                String port = AppConstants.setting(appContext, AppConstants.KEY_CLOUD_TCP_PORT, R.string.cloud_tcp_port);
                if (TextUtils.isEmpty(host) && tcp != null) {
                    host = tcp.optString("host");
                }
                if (TextUtils.isEmpty(port) && tcp != null) {
                    port = tcp.optString("port");
                }
                // The TCP link gets the same user and password. done(null) is called only after
                // connect returns, so the next screen opens after the link has been started.
                TCPServer.getInstance().connect(appContext, host, Integer.parseInt(port), user, password);
                result.done(null);
            }

            @Override
            public void failure(RetrofitError error) {
                sTryingToLogin = false;
                Log.d(TAG, "login", error);
                result.unreachable();
            }
        });
    }

    /**
     * Reads the whole body and decodes it as UTF-8; the loop stops as soon as read returns no
     * bytes.
     */
    private static String readBody(Response response) throws IOException {
        InputStream in = response.getBody().in();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** Stores the units, their status, the scenes and the patterns of a login reply. */
    private static void store(Context context, JSONObject reply) {
        // Entries of devices that are not objects are skipped; a missing array passes an empty
        // list to the store.
        ArrayList<Device> devices = new ArrayList<>();
        JSONArray devicesArray = reply.optJSONArray("devices");
        for (int i = 0; devicesArray != null && i < devicesArray.length(); i++) {
            JSONObject device = devicesArray.optJSONObject(i);
            if (device != null) {
                devices.add(new Device(device));
            }
        }
        DbUtils.storeDevices(context, devices);
        DbUtils.storeStatus(context, Status.getAllStatus(reply));
        storeScenesAndPatterns(context, reply);
    }

    /**
     * Shared by login and SceneTask, because both replies carry the account's full set of scenes
     * and patterns. Scenes without a pattern and scenes belonging to patterns are merged into one
     * list and stored together; the patterns are stored with the rules read from the same reply.
     */
    private static void storeScenesAndPatterns(Context context, JSONObject reply) {
        ArrayList<Scene> scenes = Scene.getAllScenesNoPattern(reply);
        scenes.addAll(Scene.getAllScenesPattern(reply));
        DbUtils.storeScenes(context, scenes);
        ArrayList<CalendarPattern> patterns = CalendarPattern.getAllPatterns(reply);
        ArrayList<Rule> rules = Rule.getAllRules(reply);
        DbUtils.storePatterns(context, patterns, rules);
    }

    /** An error of the cloud (the name of a string resource, or else its text); null: unreachable. */
    private static void showError(Activity activity, String errorMessage) {
        // Nothing is shown when no activity is given or it is finishing, since a dialog needs a
        // live window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message;
        if (errorMessage == null) {
            message = activity.getString(R.string.cloud_unreachable);
        } else {
            // getIdentifier returns 0 when no string resource has that name. So
            // "error_wrong_credentials" shows the app's string of that name if one is defined,
            // while a free sentence from the cloud is shown exactly as sent.
            int id = activity.getResources().getIdentifier(errorMessage, "string", activity.getPackageName());
            message = id > 0 ? activity.getString(id) : errorMessage;
        }
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.cloud_login)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Posts a change of scenes (path "/add": {"scenes":[…]}) or of patterns (path
     * "/patterns/add": {"patterns":[…]}) to the cloud's scenes service, &lt;cloud&gt;/scenes&lt;path&gt;,
     * as the session's user unless a user and password are given. The reply carries every scene
     * and pattern of the account, which replace the stored ones.
     */
    public static class SceneTask extends AsyncTask<Void, Void, JSONObject> {
        private final Context mContext;
        private final String mPath;
        private final String mUser;
        private final String mPassword;
        private final String mBody;

        public SceneTask(Context context, String path, String user, String password, String body) {
            // The application context, so the running task holds no activity.
            mContext = context.getApplicationContext();
            mPath = path;
            // A null user or password means the session's. They are read now, so a later login
            // does not change what this task sends.
            mUser = user != null ? user : sUser;
            mPassword = password != null ? password : sPassword;
            mBody = body;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // Every field is URL-encoded as UTF-8, and a null value becomes empty. params
                // carries the JSON text passed in as body.
                String form = "apiVersion=" + encode(ISH_API_VERSION) + "&platform=android"
                        + "&username=" + encode(mUser) + "&password=" + encode(mPassword)
                        + "&params=" + encode(mBody);
                // The target is the configured cloud address plus /scenes plus the path. For
                // example, "/patterns/add" posts to <cloud>/scenes/patterns/add.
                HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.cloudUrl(mContext) + "/scenes" + mPath).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // getInputStream throws an IOException when the HTTP status is an error, so such a
                // reply ends as null, the same as a network failure.
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
                // A body that is not a JSON object also yields null through JSONException.
                return new JSONObject(bytes.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                Log.d(TAG, "scenes", e);
                return null;
            }
        }

        private static String encode(String value) throws IOException {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        }

        @Override
        protected void onPostExecute(JSONObject reply) {
            // Runs on the UI thread, as AsyncTask defines. Data is stored only when the reply
            // reports success; otherwise the outcome is only logged and the stored scenes stay as
            // they were.
            if (reply != null && reply.optBoolean("success")) {
                storeScenesAndPatterns(mContext, reply);
            } else {
                Log.d(TAG, "scenes not saved: " + (reply == null ? "unreachable" : reply.optString("errorMessage")));
            }
        }
    }

    /**
     * The uid of each value of a unit's status. AMBIENT_TEMP (10), OUTDOOR_TEMP (37) and
     * TANK_WATER_TEMPERATURE (45) are the signed ones (Status.inHonorOfNataly).
     */
    public enum UID {
        ON_OFF(1),
        USER_MODE(2),
        FAN_SPEED(3),
        VANE_UD(4),
        VANE_LR(5),
        VANE_PULSE_UD(6),
        VANE_PULSE_LR(7),
        SETPOINT_TEMP(8),
        QUIET_MODE(9),
        AMBIENT_TEMP(10),
        ERROR_CODE(11),
        ALARM_STATUS(12),
        RSSI(13),
        FAHRENHEIT_TYPE(14),
        CONFIG_QUIET(15),
        CONFIG_CONFIRM_OFF(16),
        CONFIG_SETPOINT_UPPER_LIMIT(17),
        CONFIG_SETPOINT_LOWER_LIMIT(18),
        CONFIG_MODE_MAP(19),
        CONFIG_VERTICAL_VANES(20),
        CONFIG_HORIZONTAL_VANES(21),
        CONFIG_FAN_MAP(22),
        CONFIG_OPERATING_MODE(23),
        CONFIG_VANES_PULSE(24),
        CONFIG_BINARY_INPUT(25),
        RUNTIME_MODE_RESTRICTIONS(26),
        CLIMA_WORKING_MODE(27),
        TANK_WORKING_MODE(28),
        OPERATING_MODE(29),
        SOLAR_STATUS(30),
        INSTANT_POWER_CONSUMPTION(31),
        ACCUMULATED_POWER_CONSUMPTION(32),
        WEEKLY_POWER_CONSUMPTION(33),
        AQUAREA_HEAT_CONSUMPTION(34),
        AQUAREA_COOL_CONSUMPTION(35),
        AQUAREA_TANK_CONSUMPTION(36),
        OUTDOOR_TEMP(37),
        ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810(38),
        EXTRA_FEATURES_CHAR_MAP(39),
        EXTREMES_PROTECTION(40),
        EXTREMES_PROTECTION_STATUS(41),
        THERMOSHIFT_HEAT_ECO(42),
        THERMOSHIFT_HEAT_POWERFUL(43),
        THERMOSHIFT_COOL_ECO(44),
        TANK_WATER_TEMPERATURE(45),
        THERMOSHIFT_COOL_POWERFUL(46),
        THERMOSHIFT_TANK_ECO(47),
        THERMOSHIFT_TANK_POWERFUL(48),
        BINARY_INPUT(49),
        UID_BINARY_INPUT_WINDOW(50),
        UID_BINARY_INPUT_OCCUPANCY(51),
        UID_BINARY_INPUT_SLEEP_MODE(52),
        UID_BINARY_INPUT_ON_OFF(53),
        ZONING_ZONE_C_STATUS(54),
        ZONING_ZONE_1_STATUS(55),
        ZONING_ZONE_2_STATUS(56),
        ZONING_ZONE_3_STATUS(57),
        ZONING_ZONE_4_STATUS(58),
        ZONING_ZONE_5_STATUS(59),
        ZONING_ZONE_6_STATUS(60),
        ZONING_ZONE_7_STATUS(61),
        ZONING_ZONE_8_STATUS(62);

        /**
         * The number of this value in a unit's status. The constants run from 1 to 62 in order
         * with no gaps, so ordinal() always equals this number minus one.
         */
        private final int mVal;

        UID(int val) {
            mVal = val;
        }

        public int getVal() {
            return mVal;
        }
    }
}
