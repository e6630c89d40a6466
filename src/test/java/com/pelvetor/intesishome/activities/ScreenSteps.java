/*
 * Performs user actions on Robolectric screens for the screen tests: opening activities, clicking
 * views and menu items, typing, and working the latest dialog. Each step that can post work to the
 * main thread idles the main looper afterwards, so handlers and callbacks have run before the test
 * asserts. next polls the application's started-activity queue through waitFor, so a screen
 * started after an asynchronous reply is still caught, and follow opens the intent it finds.
 */
package com.pelvetor.intesishome.activities;

import static android.os.Looper.getMainLooper;
import static com.pelvetor.intesishome.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the screens, for the screen tests. */
final class ScreenSteps {
    private ScreenSteps() {
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen the app starts next (waiting for the cloud's reply, if any). */
    static Intent next(Class<? extends Activity> cls) {
        Intent[] next = {null};
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // returned once; the one-element array lets the lambda keep it.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** That screen, opened as Android would. */
    static <T extends Activity> T follow(Class<T> cls) {
        return open(cls, next(cls));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Typing only sets the text, with no looper idle afterwards, unlike the click steps.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a row of the dialog's list. */
    static void pick(int row) {
        ListView list = dialog().getListView();
        // A fresh row view is built from the adapter and passed with the row as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(getMainLooper()).idle();
    }
}
