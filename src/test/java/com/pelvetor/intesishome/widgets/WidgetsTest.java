package com.pelvetor.intesishome.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvetor.intesishome.CloudTestSupport;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.ThermoshiftActivity;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Status;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Widgets built as DeviceActivity builds them: the unit and its status in the database,
 * WAbstract.getWidget, init (or initWithDeviceActions), then added to a window.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    // uids (Api.UID): ON_OFF 1, USER_MODE 2, SETPOINT 8, AMBIENT 10, ERROR_CODE 11, FAHRENHEIT_TYPE 14,
    // limits 17/18, CONFIG_MODE_MAP 19, RUNTIME_MODE_RESTRICTIONS 26, SOLAR 30, ZONE 1 55
    private Activity mActivity;
    private long mId = 42;
    private FrameLayout mWindow;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mWindow = new FrameLayout(mActivity);
        mActivity.setContentView(mWindow);
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop();
    }

    private void store(long... uidValues) {
        List<Status> list = new ArrayList<>();
        for (int i = 0; i < uidValues.length; i += 2) list.add(new Status(mId, (int) uidValues[i], uidValues[i + 1]));
        DbUtils.storeStatus(mActivity, list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Device unit(long... uidValues) {
        DbUtils.storeDevices(mActivity, List.of(new Device("Living room", mId, Device.DeviceFamily.IR_WIFI.getVal(), 0, new JSONArray())));
        return stored(uidValues);
    }

    /** The demo account's zoned unit, logged in through the cloud stand-in, with that status stored over its own. */
    private Device cloudUnit(long... uidValues) throws Exception {
        CloudTestSupport.start(mActivity);
        CloudTestSupport.loginDemo(mActivity);
        for (Device device : DbUtils.getDevices(mActivity)) if (device.getName().equals("First floor")) mId = device.getId();
        return stored(uidValues);
    }

    private Device stored(long... uidValues) {
        store(uidValues);
        Device device = DbUtils.getDevice(mActivity, mId);
        device.setStatusMap(DbUtils.getUidValueMapFromKnownDevice(mActivity, mId));
        return device;
    }

    private Long dbValue(long uid) {
        return DbUtils.getUidValueMapFromKnownDevice(mActivity, mId).get(uid);
    }

    private WAbstract show(int type, Device device) throws Exception {
        WAbstract widget = WAbstract.getWidget(type, mActivity, device);
        widget.init(device);
        mWindow.addView(widget);
        return widget;
    }

    private WAbstract scene(int type, Device device, String actions) throws Exception {
        WAbstract widget = WAbstract.getWidget(type, mActivity, device);
        widget.initWithDeviceActions(device, new JSONArray(actions));
        mWindow.addView(widget);
        return widget;
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static String description(View widget) {
        return text(widget, R.id.text_description);
    }

    private static void tap(View widget, int id) {
        widget.findViewById(id).performClick();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String actions(WAbstract widget) {
        JSONArray actions = widget.getNewActions();
        return actions == null ? null : actions.toString();
    }

    @Test
    public void cardsShowStoredStatusAndRedrawOnChange() throws Exception {
        Device device = unit(1, 1, 8, 215, 17, 300, 18, 160, 2, 4, 19, 0x1F, 55, 1, 30, 1, 10, 0x8000);
        WAbstract setpoint = show(5, device), mode = show(7, device), zone = show(61, device),
                solar = show(21, device), ambient = show(3, device);

        assertEquals("21.5\u00b0C", text(setpoint, R.id.text_setpoint));
        assertEquals("Cool", description(mode));
        assertEquals(1f, mode.findViewById(R.id.button_user_mode_cool).getAlpha(), 0);
        assertEquals("Zone 1", text(zone, R.id.title));
        assertEquals("On", description(zone));
        assertEquals("On", text(solar, R.id.text_temp_ambient));
        assertEquals("--\u00b0C", text(ambient, R.id.text_temp_ambient));
        assertEquals(R.drawable.widget_background_on, background(setpoint));

        store(8, 230, 2, 1, 55, 2, 30, 0, 10, 199, 1, 0);

        assertEquals("23.0\u00b0C", text(setpoint, R.id.text_setpoint));
        assertEquals("Heat", description(mode));
        assertEquals("Spill", description(zone));
        assertEquals("Off", text(solar, R.id.text_temp_ambient));
        assertEquals("19.9\u00b0C", text(ambient, R.id.text_temp_ambient));
        assertEquals(R.drawable.widget_background_off, background(zone));

        store(8, 0x8000, 2, 0x8000);
        assertEquals("--\u00b0C", text(setpoint, R.id.text_setpoint));
        assertEquals("--", description(mode));
    }

    @Test
    public void modeMapHidesModesAndBlockingErrorOpensDialog() throws Exception {
        Device device = unit(1, 1, 2, 0, 19, 0b10011, 11, 7);
        WAbstract mode = show(7, device);

        assertEquals(View.VISIBLE, mode.findViewById(R.id.button_user_mode_auto).getVisibility());
        assertEquals(View.GONE, mode.findViewById(R.id.button_user_mode_dry).getVisibility());
        assertEquals(View.GONE, mode.findViewById(R.id.button_user_mode_fan).getVisibility());
        View blocking = mode.findViewById(R.id.blockingLayout);
        assertEquals(View.VISIBLE, blocking.getVisibility());
        blocking.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("7"));
    }

    @Test
    public void operatingModeArrowsStepOverModesTheUnitLacks() throws Exception {
        WAbstract mode = show(26, unit(23, 0b10101, 29, 1)); // Heat, Tank and Cool; Heat on
        tap(mode, R.id.button_right_arrow);
        assertEquals("Tank", description(mode));
        assertEquals(1f, mode.findViewById(R.id.button_mode_tank).getAlpha(), 0);
        tap(mode, R.id.button_right_arrow);
        tap(mode, R.id.button_left_arrow);
        assertEquals("Tank", description(mode));
    }

    @Test
    public void vanesWithTwoOrEightPositionsAndAnInvalidStatusStepToTheFirst() throws Exception {
        Device device = unit(20, 0b111, 21, 0b111, 4, 99, 5, 99); // Auto and two positions
        WAbstract ud = show(13, device), lr = show(11, device);
        tap(ud, R.id.button_vane_pos);
        tap(lr, R.id.button_vane_pos);
        assertEquals("Manual", description(ud));
        assertEquals("Manual", description(lr));
        tap(show(13, stored(20, 0x1FF)), R.id.button_vane_pos); // eight positions
    }

    @Test
    public void everyTypeBuildsOnItsLayoutAndThermoshiftOpensItsScreen() throws Exception {
        Device device = unit(1, 1, 2, 1, 3, 2, 4, 3, 5, 2, 8, 220, 9, 0, 10, 215, 14, 0, 15, 1, 16, 0, 17, 300, 18, 160,
                19, 0x1F, 20, 0x3F, 21, 0x3F, 22, 0x7F, 23, 0x7F, 24, 0b1100, 25, 2, 27, 0, 28, 1, 29, 1, 30, 1, 31, 500,
                32, 1500, 34, 700, 35, 300, 36, 500, 37, 120, 38, 1, 39, 2, 40, 1, 41, 2, 45, 480, 50, 0, 53, 0, 55, 1);
        WAbstract thermoshift = null;
        for (int type : new int[]{3, 5, 7, 9, 11, 13, 15, 17, 21, 23, 24, 26, 28, 31, 37, 39, 42, 46, 47, 49, 61}) {
            WAbstract widget = show(type, device);
            assertTrue(type + " has a title", text(widget, R.id.title).length() > 0);
            if (type == 23) thermoshift = widget;
        }
        tap(thermoshift, R.id.button_thermoshift);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ThermoshiftActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mId, started.getLongExtra("deviceId", 0));
    }

    @Test
    public void fahrenheitStepsWholeDegrees() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("tempUnits", false).commit();
        WAbstract setpoint = show(5, unit(8, 220, 14, 1));
        assertEquals("72\u00b0F", text(setpoint, R.id.text_setpoint));
        tap(setpoint, R.id.button_setpoint_up);
        assertEquals("73\u00b0F", text(setpoint, R.id.text_setpoint));
    }

    @Test
    public void tapsReachTheCloudAfterTheDelayAndComeBackAsStatus() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putFloat("delay", 0.5f).commit();
        Device device = cloudUnit(8, 295, 17, 300, 18, 160, 2, 4, 19, 0x1F, 26, 0b100, 55, 1);
        WAbstract setpoint = show(5, device), mode = show(7, device), zone = show(61, device);

        tap(setpoint, R.id.button_setpoint_up);
        assertEquals("30.0\u00b0C", text(setpoint, R.id.text_setpoint));
        tap(setpoint, R.id.button_setpoint_up);
        tap(mode, R.id.button_user_mode_dry);
        assertEquals("Cool", description(mode));
        tap(mode, R.id.button_user_mode_heat);
        tap(zone, R.id.button_onoff);
        assertEquals("Off", description(zone));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(300);
        assertEquals(Long.valueOf(295), dbValue(8));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CloudTestSupport.waitFor(() -> dbValue(8) == 300 && dbValue(2) == 1 && dbValue(55) == 0);
        store(8, 250);
        assertEquals("25.0\u00b0C", text(setpoint, R.id.text_setpoint));
    }

    @Test
    public void sceneModeCollectsActionsAndSendsNothing() throws Exception {
        Device device = cloudUnit(8, 215, 17, 300, 18, 160, 2, 4, 55, 0, 45, 500);
        String stored = "[{\"deviceId\":" + mId + ",\"uid\":\"8\",\"value\":\"240\"},{\"deviceId\":" + mId + ",\"uid\":\"55\",\"value\":\"1\"},"
                + "{\"deviceId\":" + mId + ",\"uid\":\"28\",\"value\":\"2\"}]";
        WAbstract setpoint = scene(5, device, stored), mode = scene(7, device, stored), zone = scene(61, device, stored),
                tank = scene(28, device, stored);

        assertEquals("24.0\u00b0C", text(setpoint, R.id.text_setpoint));
        assertEquals("On", description(zone));
        assertNull(actions(mode));
        tap(setpoint, R.id.button_setpoint_down);
        tap(mode, R.id.button_user_mode_fan);
        tap(zone, R.id.button_onoff);
        store(8, 200);

        assertEquals("[{\"deviceId\":" + mId + ",\"uid\":\"8\",\"value\":\"235\"}]", actions(setpoint));
        assertEquals("[{\"deviceId\":" + mId + ",\"uid\":\"2\",\"value\":\"3\"}]", actions(mode));
        assertEquals("[{\"deviceId\":" + mId + ",\"uid\":\"55\",\"value\":\"0\"}]", actions(zone));
        assertEquals("[{\"deviceId\":" + mId + ",\"uid\":\"28\",\"value\":\"2\"}]", actions(tank));
        tap(zone, R.id.button_cancel);
        assertNull(actions(zone));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Long.valueOf(200), dbValue(8));
        assertEquals(Long.valueOf(0), dbValue(55));
    }
}
