/*
 * Calls each cloud REST endpoint through the Retrofit services and checks both a successful reply
 * and each refusal's error text from getErrorMessage. await turns a callback call into a blocking
 * one by polling a done flag with waitFor. signed builds request parameters carrying a token and
 * time for a named user. Accounts are created and edited as a new user, and units are searched,
 * added, renamed and removed on the demo account. Scene and pattern saves go through Api.SceneTask
 * and end in the local database.
 */
package com.pelvetor.intesishome.api;

import static com.pelvetor.intesishome.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.pelvetor.intesishome.CloudTestSupport;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataDetailDeviceDeserializer;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataDetailUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.IOTokenTime;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.DeviceResponseModel;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.ModelDevice;
import com.pelvetor.intesishome.model.ModelProfile;
import com.pelvetor.intesishome.model.objects.Scene;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Each REST call as the screens make it: it succeeds, and its error reply reaches getErrorMessage(). */
@RunWith(RobolectricTestRunner.class)
public class CloudRestTest {
    /**
     * API version sent as the first argument of every call.
     */
    private static final String V = Api.ISH_API_VERSION;
    /**
     * Unit code used for the search and add calls.
     */
    private static final String CODE = "SPARE0HEATPUMP00000000005";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each service parses replies into a different model, so a call is made on the service whose
     * model fits its reply: plain results, unit details or a user profile.
     */
    private final IntesishomeAPI plain = new PelvetorHomeService<>(ApiResponseModel.class, new DataAddUserDeserializer()).getService();
    private final IntesishomeAPI device = new PelvetorHomeService<>(DeviceResponseModel.class, new DataDetailDeviceDeserializer()).getService();
    private final IntesishomeAPI profile = new PelvetorHomeService<>(ModelProfile.class, new DataDetailUserDeserializer()).getService();

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.start(context);
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop();
    }

    /**
     * Blocks until the callback succeeds and returns its value; a failure callback throws
     * AssertionError with the Retrofit error.
     */
    private <T> T await(Consumer<Callback<T>> call) {
        // Arrays let the anonymous callback write results that the lambda and the method read.
        Object[] result = {null};
        boolean[] done = {false};
        call.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result[0] = t;
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> done[0]);
        // The cast is unchecked because the result is held as Object.
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    private static void ok(ApiResponseModel reply) {
        // The cloud's error message becomes the assertion text, so a failed call shows why.
        assertTrue(reply.getErrorMessage(), reply.success);
    }

    private static void refused(String error, ApiResponseModel reply) {
        assertFalse(reply.success);
        assertEquals(error, reply.getErrorMessage());
    }

    /** The parameters with the token of that user. */
    private static JSONObject signed(String user, Object... kv) {
        // The token comes from IOTokenTime for the given user name, and kv must alternate String
        // keys and values: signed("ana", "email", "x") yields token, time and email; an odd count
        // throws ArrayIndexOutOfBoundsException.
        IOTokenTime tokenTime = new IOTokenTime();
        try {
            JSONObject json = new JSONObject().put("token", tokenTime.getTokenUsername(user)).put("time", tokenTime.getTime());
            for (int i = 0; i < kv.length; i += 2) {
                json.put((String) kv[i], kv[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            // JSONException is wrapped so callers need not declare it.
            throw new AssertionError(e);
        }
    }

    @Test
    public void registerThenEditTheProfile() throws Exception {
        // The token is signed for the same name as the username, which the cloud accepts.
        JSONObject user = signed("ana", "username", "ana", "email", "ana@example.com", "password", "pw1",
                "firstname", "Ana", "lastname", "Gil", "country", "ES");
        ok(this.<ApiResponseModel>await(cb -> plain.addUser(V, "android", user, cb)));
        refused("error_user_exists", this.<ApiResponseModel>await(cb -> plain.addUser(V, "android", user, cb)));
        JSONObject forged = signed("bob", "username", "eve", "email", "eve@example.com", "password", "x");
        // A token for bob on a sign-up for eve is refused as an invalid token.
        refused("error_invalid_token", this.<ApiResponseModel>await(cb -> plain.addUser(V, "android", forged, cb)));

        JSONObject edit = signed("ana", "firstname", "Anna", "lastname", "Gil", "country", "FR");
        ok(this.<ApiResponseModel>await(cb -> plain.editUser(V, "android", "ana", "pw1", edit, cb)));
        // The same edit with a bad password is refused.
        refused("error_wrong_credentials", this.<ApiResponseModel>await(cb -> plain.editUser(V, "android", "ana", "bad", edit, cb)));
        JSONObject taken = signed("ana", "email", "demo@example.com");
        refused("error_email_exists", this.<ApiResponseModel>await(cb -> plain.changeEmail(V, "android", "ana", "pw1", taken, cb)));
        JSONObject email = signed("ana", "email", "anna@example.com");
        ok(this.<ApiResponseModel>await(cb -> plain.changeEmail(V, "android", "ana", "pw1", email, cb)));
        ok(this.<ApiResponseModel>await(cb -> plain.changePassword(V, "android", "ana", "pw1", signed("ana"), cb)));
        // A token for demo on ana's account is refused.
        refused("error_invalid_token", this.<ApiResponseModel>await(cb -> plain.changePassword(V, "android", "ana", "pw1", signed("demo"), cb)));

        ModelProfile read = this.<ModelProfile>await(cb -> profile.detailUser(V, "android", "ana", "pw1", signed("ana"), cb));
        // The profile read back reflects the earlier name and email edits.
        assertEquals("Anna", read.firstname);
        assertEquals("anna@example.com", read.email);
        // With another user's token the profile call succeeds with a null model rather than
        // failing.
        assertNull(this.<ModelProfile>await(cb -> profile.detailUser(V, "android", "ana", "pw1", signed("demo"), cb)));
    }

    @Test
    public void addEditAndRemoveAUnit() throws Exception {
        JSONObject code = new JSONObject().put("code", CODE);
        DeviceResponseModel found = this.<DeviceResponseModel>await(cb -> device.searchDevice(V, "android", "demo", "demo", code, cb));
        // The search by code returns a unit whose model and subfamily feed the add request.
        assertTrue(found.success);
        ModelDevice unit = found.device;
        JSONObject shortCode = new JSONObject().put("code", "SHORT");
        // A code such as SHORT is refused as invalid.
        refused("error_invalid_code", this.<DeviceResponseModel>await(cb -> device.searchDevice(V, "android", "demo", "demo", shortCode, cb)));

        JSONObject add = new JSONObject().put("code", CODE).put("name", "New Device").put("model", String.valueOf(unit.model)).put("subfamily", unit.subfamily);
        ok(this.<ApiResponseModel>await(cb -> plain.addDevice(V, "android", "demo", "demo", add, cb)));
        // Adding the same code twice is refused: the unit is already owned.
        refused("error_device_owned", this.<ApiResponseModel>await(cb -> plain.addDevice(V, "android", "demo", "demo", add, cb)));
        CloudTestSupport.loginDemo(context);
        // Logging the demo in again reloads its units: the three demo units plus the added one
        // make 4.
        assertEquals(4, DbUtils.getDevices(context).size());

        JSONObject id = new JSONObject().put("id", unit.identifier);
        // The new unit's first facility id is needed as the installation for the rename.
        String facility = this.<DeviceResponseModel>await(cb -> device.detailDevice(V, "android", "demo", "demo", id, cb)).device.facilities.get(0).id;
        JSONObject rename = new JSONObject().put("id", unit.identifier).put("name", "Office").put("installation", facility).put("model", 0);
        ok(this.<ApiResponseModel>await(cb -> plain.editDevice(V, "android", "demo", "demo", rename, cb)));
        ModelDevice detail = this.<DeviceResponseModel>await(cb -> device.detailDevice(V, "android", "demo", "demo", id, cb)).device;
        assertEquals("Office", detail.name);
        // The facility chosen above is named Home.
        assertEquals("Home", detail.facilityName);
        rename.put("installation", "999");
        // Installation 999 names no facility, so the rename is refused.
        refused("error_facility_not_found", this.<ApiResponseModel>await(cb -> plain.editDevice(V, "android", "demo", "demo", rename, cb)));

        ok(this.<ApiResponseModel>await(cb -> plain.removeDevice(V, "android", "demo", "demo", id, cb)));
        // Once removed, a second removal and a detail read are both refused as not found.
        refused("error_device_not_found", this.<ApiResponseModel>await(cb -> plain.removeDevice(V, "android", "demo", "demo", id, cb)));
        refused("error_device_not_found", this.<DeviceResponseModel>await(cb -> device.detailDevice(V, "android", "demo", "demo", id, cb)));
    }

    @Test
    public void savedScenesAndPatternsReplaceTheStoredOnes() throws Exception {
        CloudTestSupport.loginDemo(context);
        long unit = DbUtils.getDevices(context).get(0).getId();
        // A scene named Away with one action, uid 1 value 0, on the first demo unit.
        String scene = "{\"scenes\":[{\"enabled\":\"1\",\"id\":\"-3\",\"name\":\"Away\",\"istimer\":\"0\",\"repeat\":\"0\",\"time\":\"08:30\","
                + "\"actions\":[{\"uid\":1,\"value\":0,\"deviceId\":\"" + unit + "\"}]}]}";
        // SceneTask runs asynchronously, so the stored scenes are polled until there are two, one
        // named Away.
        new Api.SceneTask(context, "/add", null, null, scene).execute();
        waitFor(() -> DbUtils.getScenes(context, Scene.NO_PATTERN).size() == 2);
        assertTrue(DbUtils.getScenes(context, Scene.NO_PATTERN).stream().anyMatch(s -> s.getName().equals("Away")));

        String pattern = "{\"patterns\":[{\"id\":0,\"name\":\"Holidays\",\"rules\":[{\"id\":0,\"weekdays\":96,"
                + "\"startat\":\"2026-08-01\",\"finishat\":\"2026-08-31\"}],\"scenes\":[]}]}";
        // The pattern save goes through the same task on the /patterns/add path; afterwards two
        // patterns are stored, Holidays second.
        new Api.SceneTask(context, "/patterns/add", null, null, pattern).execute();
        waitFor(() -> DbUtils.getPatterns(context).size() == 2);
        assertEquals("Holidays", DbUtils.getPatterns(context).get(1).getName());
    }
}
