/*
 * Checks the cloud login through Api under Robolectric, with the cloud test support started before
 * each test and stopped after. A demo login must start the main screen, bring the TCPServer link
 * up and store the account's units, scenes, patterns, rules and permissions. A refused login must
 * show the cloud's error and stay put. A refused re-login from settings must send the user to the
 * splash and drop the stored user.
 */
package com.pelvetor.intesishome.api;

import static com.pelvetor.intesishome.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelvetor.intesishome.CloudTestSupport;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.MainActivity;
import com.pelvetor.intesishome.activities.SettingsActivity;
import com.pelvetor.intesishome.activities.SplashActivity;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiLoginTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.start(context);
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop();
    }

    /**
     * Polls the activity's own started-intent queue, not the application's, until the activity
     * starts a screen.
     */
    private static Intent nextStarted(android.app.Activity activity) {
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void demoLoginStoresTheAccountAndBringsTheLinkUp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The example button's handler, called with a null view.
        splash.showViewAnExample(null);

        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        waitFor(() -> TCPServer.getInstance().isConnected());
        assertTrue(Api.isDemo());
        List<Device> devices = DbUtils.getDevices(context);
        assertEquals(3, devices.size());
        assertEquals("Living room", devices.get(0).getName());
        // The first unit's stored setpoint value is 220.
        assertEquals(Long.valueOf(220), DbUtils.getUidValueMapFromKnownDevice(context, devices.get(0).getId())
                .get((long) Api.UID.SETPOINT_TEMP.getVal()));
        assertEquals("Good night", DbUtils.getScenes(context, Scene.NO_PATTERN).get(0).getName());
        assertEquals("Working week", DbUtils.getPatterns(context).get(0).getName());
        // Pattern 1 carries one rule; the demo account may edit units but not its profile.
        assertEquals(1, DbUtils.getRulesFromPatternId(context, 1).size());
        assertEquals(1, Preferences.getInt(context, "canEditDevice", -1));
        assertEquals(0, Preferences.getInt(context, "canEditProfile", -1));
        assertEquals("demo", Preferences.getString(context, "user"));
    }

    @Test
    public void refusedLoginShowsTheCloudsError() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // demo with a wrong password is refused by the cloud.
        Api.login(splash, splash, "demo", "wrong", true);

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.error_wrong_credentials),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A refused login starts no screen and leaves the link down.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(TCPServer.getInstance().isConnected());
    }

    @Test
    public void refusedReloginSendsTheUserBackToTheSplash() {
        Preferences.putString(context, "user", "demo");
        Preferences.putString(context, "password", "changed");
        // Stored credentials with a changed password and remember on set up the re-login case.
        Preferences.setRemember(context, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Logs in with the stored, now wrong, password from the settings screen.
        Api.login(settings, "demo", "changed", true);

        assertEquals(SplashActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        // The stored user is checked only after the login attempt has ended.
        waitFor(() -> !Api.isTryingToLogin());
        assertNull(Preferences.getString(context, "user"));
    }
}
