/*
 * Checks the model layer under a Robolectric application context: status decoding on Device,
 * per-unit temporary scene actions, rule weekdays and pattern days, a Parcel round trip, and the
 * database store with its change notifications. Each test builds its input from literal JSON, so
 * every expected value can be traced by hand. closeStore calls DbUtils.close after every test.
 */
package com.pelvetor.intesishome.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonParser;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Rule;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.model.objects.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import hirondelle.date4j.DateTime;

import static org.robolectric.Shadows.shadowOf;

/** The model rules that the screens rest on: status decoding, scene actions, pattern days, the store. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeStore() {
        DbUtils.close();
    }

    /**
     * Builds a unit whose status map holds exactly one uid, parsed through Status in the same way
     * stored statuses are; deviceId "7" matches the device id 7.
     */
    private static Device deviceWith(int uid, long rawValue) throws Exception {
        Status status = new Status(new JSONObject().put("deviceId", "7").put("uid", uid).put("value", rawValue));
        // Widgets 3, 23 and 5 are given so the test can check that 23 is dropped from
        // getWidgetIds.
        Device device = new Device("Hall", 7, Device.DeviceFamily.PANASONIC.getVal(), 0, new JSONArray("[3,23,5]"));
        HashMap<Long, Long> map = new HashMap<>();
        map.put((long) status.getUid(), status.getValue());
        device.setStatusMap(map);
        return device;
    }

    @Test
    public void statusDecodesSignedTemperaturesAndKeepsTheInvalidMarker() throws Exception {
        // 0xFFFB read as a signed 16-bit value is 65531 - 65536 = -5.
        assertEquals(-5, deviceWith(Api.UID.OUTDOOR_TEMP.getVal(), 0xFFFB).getStatusOutdoorTemp());
        assertEquals(215, deviceWith(Api.UID.AMBIENT_TEMP.getVal(), 215).getStatusAmbientTemp());
        // unsigned uids keep large values as they are
        assertEquals(0xFFFB, deviceWith(Api.UID.INSTANT_POWER_CONSUMPTION.getVal(), 0xFFFB).getStatusInstantPowerConsumption());
        // 0x8000 on a signed temperature uid must throw instead of decoding as -32768.
        assertThrows(Device.InvalidValueException.class,
                () -> deviceWith(Api.UID.AMBIENT_TEMP.getVal(), 0x8000).getStatusAmbientTemp());
        // Reading a uid the map does not hold throws; it gives no default value.
        assertThrows(Device.UidNotPresentException.class,
                () -> deviceWith(Api.UID.AMBIENT_TEMP.getVal(), 1).getStatusOutdoorTemp());
        // widget 23 (thermoshift) is reached through its own screen
        assertEquals(Arrays.asList(3, 5), deviceWith(Api.UID.ON_OFF.getVal(), 1).getWidgetIds());
    }

    @Test
    public void sceneTemporaryActionsAreKeptPerUnit() throws Exception {
        // Clears anything an earlier test left behind, so the first lookup for unit 7 finds no
        // action.
        Scene.resetTempActions(context);
        assertThrows(Device.UidNotPresentException.class, () -> Scene.getSceneValueUidOfActions(
                Api.UID.ON_OFF, Scene.getTempActionsOfDeviceId(7, context)));

        JSONArray onOff = new JSONArray().put(new JSONObject().put("deviceId", 7).put("uid", "1").put("value", "1"));
        Scene.storeTempActions(onOff, 7, context);
        Scene.storeTempActions(new JSONArray().put(new JSONObject().put("uid", "2").put("value", "4")), 8, context);
        // A second store for unit 7 replaces its actions: ON_OFF now reads 0, and unit 8's entry
        // stays, leaving two entries in the full array.
        Scene.storeTempActions(new JSONArray().put(new JSONObject().put("uid", "1").put("value", "0")), 7, context);

        assertEquals(0, Scene.getSceneValueUidOfActions(Api.UID.ON_OFF, Scene.getTempActionsOfDeviceId(7, context)));
        JSONArray all = Scene.getTempActionsAsArray(context);
        assertEquals(2, all.length());

        // After the reset, setTempActionsAsArray must bring back unit 8's USER_MODE value of 4
        // from the array read earlier.
        Scene.resetTempActions(context);
        assertNull(Scene.getTempActionsOfDeviceId(8, context));
        Scene.setTempActionsAsArray(context, all);
        assertEquals(4, Scene.getSceneValueUidOfActions(Api.UID.USER_MODE, Scene.getTempActionsOfDeviceId(8, context)));
    }

    @Test
    public void ruleWeekdaysAndPatternDays() throws Exception {
        JSONObject patterns = new JSONObject("{\"patterns\":[{\"id\":3,\"scenes\":[],\"rules\":["
                // Monday and Wednesday in March 2025
                + "{\"id\":1,\"weekdays\":80,\"startat\":\"2025-03-01\",\"finishat\":\"2025-03-31\"},"
                // Sundays from June 2025 on, with no end date
                + "{\"id\":2,\"weekdays\":1,\"startat\":\"2025-06-01\"}]}]}");
        List<Rule> rules = Rule.getAllRules(patterns);
        Rule marchRule = rules.get(0);
        assertTrue(marchRule.hasDay(Rule.Weekdays.Monday));
        assertFalse(marchRule.hasDay(Rule.Weekdays.Tuesday));
        // weekdays is a bit mask: 80 is Monday 64 plus Wednesday 16, and dropping Monday while
        // adding Tuesday 32 gives 32 + 16 = 48.
        marchRule.updateWeekdaysDay(Rule.Weekdays.Tuesday, true);
        marchRule.updateWeekdaysDay(Rule.Weekdays.Monday, false);
        assertEquals(48, marchRule.getWeekdays());
        // A rule without finishat has no end date and serialises none.
        assertTrue(rules.get(1).noEndDate());
        assertNull(rules.get(1).getFinishDateAsStringSerialize());

        // Patterns and rules go through the store, so checkPatternHasDay is tested on what DbUtils
        // reads back for pattern 3.
        DbUtils.storePatterns(context, CalendarPattern.getAllPatterns(patterns), Rule.getAllRules(patterns));
        CalendarPattern pattern = DbUtils.getPatterns(context).get(0);
        assertTrue(Rule.checkPatternHasDay(context, pattern, new DateTime("2025-03-03")));  // Monday
        assertFalse(Rule.checkPatternHasDay(context, pattern, new DateTime("2025-03-04"))); // Tuesday
        assertFalse(Rule.checkPatternHasDay(context, pattern, new DateTime("2025-04-07"))); // Monday after the end
        assertTrue(Rule.checkPatternHasDay(context, pattern, new DateTime("2030-01-06")));  // a Sunday, no end
        assertFalse(Rule.checkPatternHasDay(context, pattern, new DateTime("2025-05-25"))); // Sunday before the start
        // A null pattern has no days.
        assertFalse(Rule.checkPatternHasDay(context, null, new DateTime("2025-03-03")));
    }

    @Test
    public void aPatternWithoutRulesOrScenesAndANullDateLoseOnlyThose() throws Exception {
        // Pattern 2 has neither rules nor scenes; parsing must skip it and still return pattern
        // 3's rule and scene, and an explicit "finishat": null counts as no end date.
        JSONObject patterns = new JSONObject("{\"patterns\":[{\"id\":2},{\"id\":3,"
                + "\"scenes\":[{\"id\":5,\"name\":\"Wake\",\"time\":\"07:00\",\"actions\":[]}],"
                + "\"rules\":[{\"id\":1,\"weekdays\":1,\"startat\":\"2025-06-01\",\"finishat\":null}]}]}");
        List<Rule> rules = Rule.getAllRules(patterns);
        assertEquals(3, rules.get(0).getPatternId());
        assertTrue(rules.get(0).noEndDate());
        assertEquals(3, Scene.getAllScenesPattern(patterns).get(0).getPatternId());
    }

    @Test
    public void aSubfamilyWithoutIdsGoesThroughAParcel() {
        // Null ids must survive writeToParcel and createFromParcel as null, not turn into 0.
        ModelSubfamily subfamily = new ModelSubfamily(JsonParser.parseString(
                "{\"id\":null,\"name\":\"Split\",\"models\":[{\"id\":null,\"name\":\"S1\"}]}").getAsJsonObject());
        Parcel parcel = Parcel.obtain();
        subfamily.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the first field written.
        parcel.setDataPosition(0);
        ModelSubfamily copy = ModelSubfamily.CREATOR.createFromParcel(parcel);
        assertNull(copy.identifier);
        assertEquals("S1", copy.models.get(0).name);
    }

    @Test
    public void storeRoundTripNotifiesEachUid() throws Exception {
        // Stores unit 42 first, so the statuses below belong to a known device.
        DbUtils.storeDevices(context, Collections.singletonList(
                new Device(new JSONObject("{\"id\":\"42\",\"name\":\"Office\",\"familyId\":8192,\"order\":1,\"widgets\":[3,5]}"))));
        List<Uri> notified = new ArrayList<>();
        // Registered with descendants on, so the observer receives the per-uid URIs under
        // STATUS_URI; the Handler posts onChange to the main looper, which the idle() below runs.
        context.getContentResolver().registerContentObserver(ISHContentProvider.STATUS_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        notified.add(uri);
                    }
                });

        DbUtils.storeStatus(context, Status.getAllStatus(new JSONObject(
                "{\"status\":[{\"deviceId\":\"42\",\"uid\":1,\"value\":1},{\"deviceId\":\"42\",\"uid\":10,\"value\":65535}]}")));
        // Without idling, the posted onChange calls would not run and the list would stay empty.
        shadowOf(Looper.getMainLooper()).idle();

        // One notification per stored uid, in input order: 42/1 first, then 42/10.
        assertEquals(Arrays.asList(Uri.parse(ISHContentProvider.STATUS_URI + "/42/1"),
                Uri.parse(ISHContentProvider.STATUS_URI + "/42/10")), notified);
        Device device = DbUtils.getDevice(context, 42);
        assertEquals("Office", device.getName());
        device.setStatusMap(DbUtils.getUidValueMapFromKnownDevice(context, 42));
        assertTrue(device.getStatusPower());
        // The 65535 stored for uid 10 reads back as -1, its signed 16-bit form.
        assertEquals(-1, device.getStatusAmbientTemp());

        // After deleteAllTables both the unit and its statuses are gone: getDevice gives null, and
        // the map is empty rather than null.
        DbUtils.deleteAllTables(context);
        assertNull(DbUtils.getDevice(context, 42));
        assertTrue(DbUtils.getUidValueMapFromKnownDevice(context, 42).isEmpty());
    }
}
