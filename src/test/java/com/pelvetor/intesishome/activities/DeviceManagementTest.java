/*
 * Exercises the screens for a newly signed-up account against an in-process cloud that
 * CloudTestSupport starts before each test and stops after it, so no test sees another's users or
 * units. signUp creates the account through the cloud's add-user call and then logs in. tapRow,
 * waitForText and waitForUnits poll the main looper until the screen has the rows or text a step
 * needs, and fail after ten seconds. The ScreenSteps helpers drive the activities between these
 * waits. The last test uses the shared demo login, to contrast with the signed-up users.
 */
package com.pelvetor.intesishome.activities;

import static com.pelvetor.intesishome.activities.ScreenSteps.*;
import static android.os.Looper.getMainLooper;
import static com.pelvetor.intesishome.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelvetor.intesishome.CloudTestSupport;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.IOTokenTime;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.model.DbUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** A signed-up user's units (add by code or barcode, edit, remove), profile and facilities, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {
    /**
     * The 25 characters are grouped on the search screen into five blocks of five: this code shows
     * as SPARE-0AIRC-ONDIT-IONER-00004.
     */
    private static final String CODE = "SPARE0AIRCONDITIONER00004"; // an unclaimed air conditioner on the stand-in
    /**
     * The Robolectric application is the context for settings, the database and string lookups in
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.start(app);
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop();
    }

    /** Signs up a user (with the right to edit) and logs in as that user. */
    private void signUp(String user) throws Exception {
        // The token and the time come from the same IOTokenTime instance, and the add-user request
        // carries both.
        IOTokenTime time = new IOTokenTime();
        JSONObject params = new JSONObject().put("username", user).put("password", "pw").put("email", user + "@example.com")
                .put("firstname", "Kim").put("country", "FR").put("token", time.getTokenUsername(user)).put("time", time.getTime());
        // The one-element array lets the callback set the flag from inside an anonymous class. A
        // reply with success false leaves the flag false, so waitFor times out and fails the test.
        boolean[] done = {false};
        new PelvetorHomeService<>(ApiResponseModel.class, new DataAddUserDeserializer()).getService()
                .addUser(Api.ISH_API_VERSION, "android", params, new Callback<ApiResponseModel>() {
                    @Override
                    public void success(ApiResponseModel reply, Response response) {
                        done[0] = reply.success;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        throw new AssertionError(error);
                    }
                });
        waitFor(() -> done[0]);
        // Returns only once the login callback has launched the main screen and the TCP link is
        // connected.
        CloudTestSupport.login(app, user, "pw");
    }

    /** Types into the dialog's field, then confirms. */
    private static void answer(String text) {
        ((EditText) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0)).setText(text);
        // The dialog's custom panel must hold an EditText as its first child, or the cast throws
        // before anything is typed.
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps a row once the list has it; returns the list. */
    private static ListView tapRow(Activity activity, int row) {
        ListView list = activity.findViewById(R.id.list_view);
        // Row is zero-based, so the adapter needs more than row items. For row 1, the wait holds
        // only once there are at least two.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        // A fresh row view is built for the click, and the row index also serves as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Runs the work the click posted, such as starting the next screen, before the caller
        // looks for it.
        shadowOf(getMainLooper()).idle();
        return list;
    }

    private static void waitForText(Activity activity, int id, String text) {
        // The match is exact, so a partly loaded or differently formatted value keeps the wait
        // going until it times out.
        waitFor(() -> text(activity, id).equals(text));
    }

    private DeviceListActivity deviceList() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        // A signed-up account sees the units button. The demo test below expects it hidden.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_devices).getVisibility());
        click(settings, R.id.button_devices);
        return follow(DeviceListActivity.class);
    }

    private static void waitForUnits(ListView list, String... names) {
        waitFor(() -> {
            // Both the count and the order must match. Called with no names, this waits for an
            // empty list, which is how a removal is checked.
            if (list.getAdapter().getCount() != names.length) return false;
            for (int i = 0; i < names.length; i++) if (!names[i].equals(list.getAdapter().getItem(i))) return false;
            return true;
        });
    }

    /** Adds the unit of that code on the search screen, as deviceListAddsAUnitByItsRegistrationCode does. */
    private void addByCode(String code) {
        // Opens the search screen directly instead of through the unit list's menu.
        SearchDeviceActivity search = open(SearchDeviceActivity.class, null);
        ((EditText) search.findViewById(R.id.code_edit_text)).setText(code);
        click(search, R.id.search_button);
    }

    @Test
    public void deviceListAddsAUnitByItsRegistrationCode() throws Exception {
        signUp("ivy");
        DeviceListActivity list = deviceList();
        // A fresh account starts with no units.
        assertEquals(0, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
        menu(list, R.id.action_add_device);
        SearchDeviceActivity search = follow(SearchDeviceActivity.class);
        type(search, R.id.code_edit_text, "spare0airc");
        ((EditText) search.findViewById(R.id.code_edit_text)).setText(CODE.toLowerCase());
        // Lowercase input comes out uppercased and grouped with dashes.
        assertEquals("SPARE-0AIRC-ONDIT-IONER-00004", text(search, R.id.code_edit_text));
        click(search, R.id.search_button);
        DeviceEditActivity edit = follow(DeviceEditActivity.class);
        assertEquals("New Device", edit.getTitle().toString());
        assertEquals("Air conditioner", text(edit, R.id.type_detail));
        assertEquals(View.GONE, edit.findViewById(R.id.facility_layout).getVisibility());
        // The list opened before the search refreshes to show the new unit under its default name.
        waitForUnits(list.findViewById(R.id.list_view), "New Device");
    }

    @Test
    public void searchShowsTheWrongLengthAndTheCloudsRefusal() throws Exception {
        signUp("joe");
        // Ten characters are refused on the device, so the message is checked at once without
        // waiting for the cloud.
        addByCode("ABCDE12345");
        assertEquals(app.getString(R.string.device_invalid_code), message());
        // A well-formed code for a demo unit is refused by the cloud as already owned, so the test
        // waits for the reply.
        addByCode("DEMO0AIRCONDITIONER000001");
        waitFor(() -> message().equals(app.getString(R.string.error_device_owned)));
        // The right length but an unknown code yields the cloud's invalid-code refusal.
        addByCode("ABCDE12345ABCDE12345ABCDF");
        waitFor(() -> message().equals(app.getString(R.string.error_invalid_code)));
        // None of the three attempts stored a unit.
        assertTrue(DbUtils.getDevices(app).isEmpty());
    }

    @Test
    public void addByBarcodeAsksForTheCameraExplainsTheCodeAndAddsTheUnit() throws Exception {
        signUp("lou");
        SearchDeviceActivity search = open(SearchDeviceActivity.class, null);
        menu(search, R.id.action_barcode);
        BarcodeScannerActivity scanner = follow(BarcodeScannerActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity carrying this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        menu(scanner, R.id.action_info);
        assertEquals(app.getString(R.string.activation_code_title), ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(message().contains("registration code"));
        // A scanned code of the right length is shown grouped in a dialog. Confirming it adds the
        // unit.
        scanner.handleResult(new Result(CODE, null, null, BarcodeFormat.CODE_128));
        assertEquals("SPARE-0AIRC-ONDIT-IONER-00004", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("New Device", follow(DeviceEditActivity.class).getTitle().toString());
        waitFor(() -> DbUtils.getDevices(app).size() == 1);
    }

    @Test
    public void aWrongBarcodeOffersScanOrManualEntryAndARefusedOneShowsWhy() throws Exception {
        signUp("max");
        BarcodeScannerActivity scanner = open(BarcodeScannerActivity.class, null);
        // A ten-character QR code is rejected with the wrong-barcode description.
        scanner.handleResult(new Result("ABCDE-12345", null, null, BarcodeFormat.QR_CODE));
        assertEquals(app.getString(R.string.wrong_barcode_description), message());
        press(AlertDialog.BUTTON_POSITIVE);
        // A 25-character code that the demo account owns passes the length check on the device,
        // and the cloud then refuses it.
        scanner.handleResult(new Result("DEMO0HEATPUMP000000000002", null, null, BarcodeFormat.CODE_128));
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message().equals(app.getString(R.string.error_device_owned)));
        scanner.handleResult(new Result("TOO-SHORT", null, null, BarcodeFormat.CODE_128));
        // The negative choice closes the scanner.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void editShowsTheDetailsRenamesSetsModelAndFacilityAndRemoves() throws Exception {
        signUp("ned");
        addByCode(CODE);
        // Takes the edit screen that the successful search opened, so the list tap below starts a
        // new one.
        follow(DeviceEditActivity.class);
        ListView units = tapRow(deviceList(), 0);
        DeviceEditActivity edit = follow(DeviceEditActivity.class);
        // Waits for the details from the cloud before checking them.
        waitForText(edit, R.id.model_detail, "Wall 2.5 kW");
        // The MAC is six uppercase hex pairs joined by colons.
        assertTrue(text(edit, R.id.mac_detail).matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        // The facility is empty for a freshly added unit.
        assertEquals("Air conditioner|New Device|Split|", text(edit, R.id.type_detail) + "|" + text(edit, R.id.name_detail) + "|"
                + text(edit, R.id.subfamily_detail) + "|" + text(edit, R.id.facility_detail));

        menu(edit, R.id.action_update_name);
        answer("Office");
        waitForText(edit, R.id.name_detail, "Office");
        assertEquals("Office", edit.getTitle().toString());

        menu(edit, R.id.action_update_model);
        // The second subfamily row and then the first model row give a ducted model, and the
        // confirmation dialog saves it.
        tapRow(follow(DeviceEditSubfamilyActivity.class), 1);
        tapRow(follow(DeviceEditModelActivity.class), 0);
        press(AlertDialog.BUTTON_POSITIVE);
        edit = follow(DeviceEditActivity.class);
        waitForText(edit, R.id.model_detail, "Duct 5 kW");
        assertEquals("Ducted", text(edit, R.id.subfamily_detail));

        menu(edit, R.id.action_update_facility);
        tapRow(follow(DeviceEditFacilityActivity.class), 0);
        press(AlertDialog.BUTTON_POSITIVE);
        edit = follow(DeviceEditActivity.class);
        waitForText(edit, R.id.facility_detail, "Home");
        assertEquals("Office|Duct 5 kW", text(edit, R.id.name_detail) + "|" + text(edit, R.id.model_detail));
        // The list opened earlier picks up the rename.
        waitForUnits(units, "Office");

        menu(edit, R.id.action_remove);
        press(AlertDialog.BUTTON_POSITIVE);
        follow(DeviceListActivity.class);
        // After removal the list waits for zero rows.
        waitForUnits(units);
    }

    @Test
    public void aRenameBeforeTheDetailsHaveLoadedIsSent() throws Exception {
        signUp("ola");
        // Id 999 is no unit of this account, and the name extra is the only place the title can
        // come from.
        DeviceEditActivity edit = open(DeviceEditActivity.class, new Intent(app, DeviceEditActivity.class)
                .putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NAME, "Gone").putExtra(DeviceEditActivity.PARCELABLE_DEVICE_ID, 999L));
        menu(edit, R.id.action_update_name);
        answer("Den");
        // the rename's refusal, titled with the unit's name (the details' refusal is titled "Add device")
        waitFor(() -> message().equals(app.getString(R.string.error_device_not_found))
                && ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString().equals("Gone"));
    }

    @Test
    public void profileLoadsSavesChangesEmailAndResetsPassword() throws Exception {
        signUp("kim");
        SettingsActivity settings = open(SettingsActivity.class, null);
        click(settings, R.id.button_profile);
        ProfileEditActivity profile = follow(ProfileEditActivity.class);
        // The first name and the FR country given at sign-up come back, with the country shown by
        // name.
        waitForText(profile, R.id.firstNameEditText, "Kim");
        assertEquals("kim@example.com|France", text(profile, R.id.emailEditText) + "|" + text(profile, R.id.countryEditText));
        ((EditText) profile.findViewById(R.id.lastNameEditText)).setText("Lee");
        menu(profile, R.id.action_update_profile);
        // The progress bar going away marks the end of the save request.
        waitFor(() -> profile.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        // The click handler is called directly; it is passed null for its view.
        profile.showUpdateEmail(null);
        answer("kim2@example.com");
        waitFor(() -> message().equals(app.getString(R.string.profile_verify_email)));
        profile.showUpdatePassword(null);
        AlertDialog confirm = dialog();
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> profile.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // After the password reset no other dialog has replaced the confirmation, so no error was
        // shown.
        assertEquals(confirm, dialog());

        // A new profile screen reloads from the cloud, proving that the last name and the email
        // change were stored.
        ProfileEditActivity again = open(ProfileEditActivity.class, null);
        waitForText(again, R.id.lastNameEditText, "Lee");
        assertEquals("kim2@example.com", text(again, R.id.emailEditText));
    }

    @Test
    public void settingsHidesUnitsProfileAndFacilitiesFromTheDemo() {
        // Uses the shared demo account instead of a signed-up one.
        CloudTestSupport.loginDemo(app);
        SettingsActivity settings = open(SettingsActivity.class, null);
        for (int id : new int[]{R.id.button_devices, R.id.button_profile, R.id.button_facility}) {
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
        }
    }

    @Test
    public void settingsListsTheAccountsFacilities() throws Exception {
        signUp("sue");
        SettingsActivity settings = open(SettingsActivity.class, null);
        click(settings, R.id.button_facility);
        ListView list = follow(FacilityListActivity.class).findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // A facility row is its name, a newline, then country, city and the GMT offset.
        assertEquals("Home\nFrance, Paris (GMT+01:00)", list.getAdapter().getItem(0).toString());
    }
}
