/*
 * Drives the app's screens end to end under Robolectric, starting the cloud test support before
 * each test and stopping it after. Tests either register an account through the sign-up form and
 * log in, or use the demo login. They then act through ScreenSteps and check both what the screens
 * show and what was stored: preferences, the DbUtils database and the TCPServer link. status reads
 * a unit's stored value for a UID, giving -1 when none is stored.
 */
package com.pelvetor.intesishome.activities;

import static com.pelvetor.intesishome.activities.ScreenSteps.*;
import static com.pelvetor.intesishome.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.CloudTestSupport;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.Preferences;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screens, from the splash screen to a unit's widgets, through the screens as the program joins them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.start(app);
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop();
    }

    private long status(Device unit, Api.UID uid) {
        // The value map is keyed by Long, so the UID's int value is widened to match.
        Long value = DbUtils.getUidValueMapFromKnownDevice(app, unit.getId()).get((long) uid.getVal());
        // -1 keeps waitFor conditions from unboxing null while the value has not arrived yet.
        return value == null ? -1 : value;
    }

    /** Registers user/secret through the sign-up form. */
    private RegisterActivity register(String user) {
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.usernameEditText, user);
        type(register, R.id.passwordEditText, "secret");
        type(register, R.id.emailEditText, user + "@example.com");
        click(register, R.id.countryEditText);
        // Row 19 of the country list is Spain, as the register test below asserts.
        pick(19);
        click(register, R.id.termsCheckbox);
        click(register, R.id.register_button);
        // The sign-up reply arrives asynchronously, so this waits for the confirmation dialog
        // before returning.
        waitFor(() -> dialog().isShowing() && message().equals("Time to check your email!"));
        return register;
    }

    @Test
    public void splashShowsItsButtonsAndOpensLogin() {
        SplashActivity splash = open(SplashActivity.class, null);
        // The help button is hidden as INVISIBLE, not GONE, when AppConstants.hasHelp is false.
        assertEquals(AppConstants.hasHelp ? View.VISIBLE : View.INVISIBLE, splash.findViewById(R.id.help_button).getVisibility());
        assertEquals("View an example", text(splash, R.id.example_button));
        click(splash, R.id.login_button);
        assertTrue(follow(LoginActivity.class).findViewById(R.id.login_remember).isShown());
    }

    @Test
    public void loginRemembersReconnectsOnResumeAndReturnsToSplashWithoutCredentials() {
        register("ann");
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_user, "ann");
        type(login, R.id.login_password, "wrong");
        // actionLogin is called directly with a null view; the wrong password must produce the
        // credentials error dialog.
        login.actionLogin(null);
        waitFor(() -> dialog().isShowing() && message().equals("Wrong user name or password."));
        type(login, R.id.login_password, "secret");
        click(login, R.id.login_remember);
        login.actionLogin(null);
        follow(MainActivity.class);
        assertTrue(Preferences.mustRemember(app));
        // Waits for the link to be up and the login attempt to finish before the next phase drops
        // the link.
        waitFor(() -> TCPServer.getInstance().isConnected() && !Api.isTryingToLogin());

        TCPServer.getInstance().disconnect();
        // With remember on, reopening the main screen alone must bring the link back.
        open(MainActivity.class, null);
        waitFor(() -> TCPServer.getInstance().isConnected());

        TCPServer.getInstance().disconnect();
        Preferences.setRemember(app, false);
        // Earlier steps can leave started intents queued; clearing them makes follow see the one
        // this open produces.
        shadowOf(app).clearNextStartedActivities();
        open(MainActivity.class, null);
        follow(SplashActivity.class);
        // Without remember, the main screen sends the user to the splash and the stored user name
        // is gone.
        assertNull(Preferences.getString(app, "user"));
    }

    @Test
    public void splashLogsInAgainWhenAskedTo() {
        register("dan");
        Preferences.putString(app, "user", "dan");
        Preferences.putString(app, "password", "secret");
        // Stored credentials plus the autoConnect extra make the splash log in by itself and move
        // to the main screen.
        open(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("autoConnect", true));
        follow(MainActivity.class);
        assertEquals("dan", Api.sUser);
    }

    @Test
    public void viewAnExampleOpensTheDemoUnits() {
        click(open(SplashActivity.class, null), R.id.example_button);
        MainActivity main = follow(MainActivity.class);
        assertTrue(Api.isDemo());
        // The demo's first unit is listed first.
        assertEquals("Living room", ((ListView) main.findViewById(R.id.devices_list)).getAdapter().getItem(0));
    }

    @Test
    public void registerChecksPicksCountryShowsPasswordAndTerms() {
        RegisterActivity register = open(RegisterActivity.class, null);
        // Registering stays disabled until the terms box is ticked; with it ticked and the fields
        // empty, the fill-all message shows.
        assertFalse(register.findViewById(R.id.register_button).isEnabled());
        click(register, R.id.termsCheckbox);
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.register_fill_all), message());
        click(register, R.id.countryEditText);
        pick(19);
        assertEquals("Spain", text(register, R.id.countryEditText));
        // Showing the password switches the field to a visible-password input type.
        register.actionShowPassword(null);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) register.findViewById(R.id.passwordEditText)).getInputType());
        register.actionTermsConditions(null);
        // The queue is read at once, without waitFor; the intent carries termsEndpoint for
        // WebViewActivity to load.
        assertEquals(AppConstants.termsEndpoint, shadowOf(app).getNextStartedActivity().getStringExtra(WebViewActivity.PARCELABLE_ENDPOINT));

        // After the form checks, a full sign-up and a cloud login prove the form creates a usable
        // account.
        register("eve");
        CloudTestSupport.login(app, "eve", "secret");
        assertEquals("eve", Api.sUser);
    }

    @Test
    public void helpPageOpensFromTheSplashScreen() {
        click(open(SplashActivity.class, null), R.id.help_button);
        WebViewActivity page = follow(WebViewActivity.class);
        assertEquals("Help", page.getTitle().toString());
        // The help page's WebView must have loaded helpEndpoint.
        assertEquals(AppConstants.helpEndpoint, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void mainShowsUnitsScenesAndLinkStateAndOpensAUnit() {
        CloudTestSupport.loginDemo(app);
        MainActivity main = open(MainActivity.class, null);
        ListView units = main.findViewById(R.id.devices_list);
        // The demo login stores three units, and the scene list starts with Good night.
        assertEquals(3, units.getAdapter().getCount());
        assertEquals("Good night", ((ListView) main.findViewById(R.id.scenes_list)).getAdapter().getItem(0));
        // The window's status bar takes the app's status bar colour from resources.
        assertEquals(main.getResources().getColor(R.color.pelvetor_status_bar), main.getWindow().getStatusBarColor());
        // A null row view is enough: the click at position 1 starts the unit screen with that
        // unit's name as deviceName.
        units.performItemClick(null, 1, 1);
        assertEquals("Heat pump", shadowOf(app).getNextStartedActivity().getStringExtra("deviceName"));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        follow(SettingsActivity.class);
    }

    @Test
    public void settingsSwitchesUnitsAndLanguageShowsRightsOpensWifiSetupAboutAndLogout() {
        register("fay");
        CloudTestSupport.login(app, "fay", "secret");
        SettingsActivity settings = open(SettingsActivity.class, null);
        assertEquals("System language", text(settings, R.id.button_language));
        // The devices button shows for a logged-in account.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_devices).getVisibility());
        click(settings, R.id.button_units);
        // Row 1 of the units dialog switches tempUnits to false and restarts settings, which
        // follow picks up as a new screen.
        pick(1);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("tempUnits", true));
        settings = follow(SettingsActivity.class);
        assertEquals("Fahrenheit", text(settings, R.id.button_units));
        click(settings, R.id.button_language);
        // Row 2 of the language dialog is Spanish, so the labels redraw in Spanish; row 1 below
        // brings English back.
        pick(2);
        settings = follow(SettingsActivity.class);
        assertEquals("Español", text(settings, R.id.button_language));
        assertEquals("Cerrar sesión", text(settings, R.id.button_logout));
        click(settings, R.id.button_language);
        pick(1);
        assertEquals("English", text(settings = follow(SettingsActivity.class), R.id.button_language));
        assertEquals("Log out", text(settings, R.id.button_logout));
        shadowOf(settings).clickMenuItem(R.id.action_add_wifi_device);
        // next only checks the started intent; the Wi-Fi setup screen is not opened, but the
        // configFromControl flag must already be set.
        next(ConfigWifiActivity.class);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("configFromControl", false));
        click(settings, R.id.button_about);
        follow(AboutActivity.class);
        click(settings, R.id.button_logout);
        // Confirming the logout dialog returns to the splash and empties the stored units.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(SplashActivity.class);
        assertTrue(DbUtils.getDevices(app).isEmpty());
    }

    @Test
    public void deviceWidgetsShowStatusSendCommandsAndRedraw() {
        CloudTestSupport.loginDemo(app);
        Device unit = DbUtils.getDevices(app).get(0);
        DeviceActivity screen = open(DeviceActivity.class,
                new Intent(app, DeviceActivity.class).putExtra("deviceId", unit.getId()).putExtra("deviceName", unit.getName()));
        assertEquals("Living room", screen.getTitle().toString());
        assertEquals("On", text(screen, R.id.text_description));
        click(screen, R.id.button_onoff);
        // The click's effect reaches the stored ON_OFF value, which is polled until it reads 0.
        waitFor(() -> status(unit, Api.UID.ON_OFF) == 0);
        // TCPServer.send with ON_OFF set to 1; the screen must then redraw its description to On.
        TCPServer.getInstance().send(unit.getId(), Api.UID.ON_OFF.getVal(), 1);
        waitFor(() -> text(screen, R.id.text_description).equals("On"));
    }

    @Test
    public void modeArrowsStopAtTheLastModeAndThermoshiftEditorSendsTheOffsets() {
        CloudTestSupport.loginDemo(app);
        Device pump = DbUtils.getDevices(app).get(1);
        DeviceActivity screen = open(DeviceActivity.class, new Intent(app, DeviceActivity.class).putExtra("deviceId", pump.getId()));
        click(screen, R.id.button_right_arrow);
        // One step right shows the tank heat mode button.
        assertTrue(screen.findViewById(R.id.button_mode_heat_tank).isShown());
        for (int i = 0; i < 3; i++) click(screen, R.id.button_right_arrow);  // Tank, Cool - Tank, Cool: its last mode
        // At the last mode the right arrow has no click listener left, so further taps do nothing.
        assertFalse(screen.findViewById(R.id.button_right_arrow).hasOnClickListeners());
        click(screen, R.id.thermoshift_button);
        ThermoshiftActivity editor = follow(ThermoshiftActivity.class);
        long before = status(pump, Api.UID.THERMOSHIFT_HEAT_POWERFUL);
        click(editor, R.id.button_heatPowerfulPlus);
        editor.onSaveClick(null);
        // The plus button raises the powerful heat offset by 10 on save: from a stored 20 the wait
        // ends at 30.
        waitFor(() -> status(pump, Api.UID.THERMOSHIFT_HEAT_POWERFUL) == before + 10);
    }

    @Test
    public void sceneModeShowsSceneWidgetsAndKeepsTheirActionsOnLeaving() throws Exception {
        CloudTestSupport.loginDemo(app);
        Device unit = DbUtils.getDevices(app).get(0);
        Scene scene = DbUtils.getScenes(app, Scene.NO_PATTERN).get(0);
        // A controller is kept so the test can pause the screen later; the scene extra puts the
        // screen in scene mode.
        ActivityController<DeviceActivity> controller = Robolectric.buildActivity(DeviceActivity.class,
                new Intent(app, DeviceActivity.class).putExtra("deviceId", unit.getId()).putExtra("scene", scene)).setup();
        assertEquals(View.GONE, controller.get().findViewById(R.id.thermoshift_button).getVisibility());
        // Scene mode hides thermoshift and has no ambient temperature view at all.
        assertNull(controller.get().findViewById(R.id.text_temp_ambient));
        click(controller.get(), R.id.button_user_mode_heat);
        // Pausing the screen is what must leave the unit's scene actions kept.
        controller.pause();
        JSONArray kept = Scene.getTempActionsOfDeviceId(unit.getId(), app);
        assertEquals(0, Scene.getSceneValueUidOfActions(Api.UID.ON_OFF, kept));
        // The kept actions hold ON_OFF 0 and USER_MODE 1 after the heat mode tap.
        assertEquals(1, Scene.getSceneValueUidOfActions(Api.UID.USER_MODE, kept));
    }
}
