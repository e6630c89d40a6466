/*
 * Drives scene and pattern editing through the real chain of activities, against a cloud server
 * started for each test and logged in as the demo account. Each test builds scenes in the editor:
 * it sets a timer and a time, taps a widget on the first unit in scene mode, and names the scene,
 * then checks what reached the database. setUnit opens the unit's DeviceActivity by hand and
 * destroys it again, and the tapped values wait as temporary actions until the scene is saved. For
 * screens started for a result, result hands the finished screen's reply back to its caller, as
 * the framework would. The pattern tests read the patterns screen's day label to see whether the
 * saved rules cover a chosen date.
 */
package com.pelvetor.intesishome.activities;

import static com.pelvetor.intesishome.activities.ScreenSteps.*;
import static android.os.Looper.getMainLooper;
import static com.pelvetor.intesishome.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.pelvetor.intesishome.CloudTestSupport;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Scene;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Scenes and calendar patterns, through the screens as the program joins them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScenesPatternsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The demo account's first unit, whose actions action reads from every scene.
     */
    private long unit;

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.start(app);
        CloudTestSupport.loginDemo(app);
        // Throws if the demo account has no unit, since each test relies on the first one.
        unit = DbUtils.getDevices(app).get(0).getId();
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop();
    }

    private static void date(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The helper takes 1-based months, while the picker is 0-based. date(..., 2027, 1, 4) sets
        // January 4.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the screen's date listener run before the caller reads the result.
        shadowOf(getMainLooper()).idle();
    }

    private static void time(SceneZoneActivity editor, int hour, int minute) {
        click(editor, R.id.scene_time);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the first unit of the scene's grid in scene mode, taps the widget button and comes back. */
    private void setUnit(SceneZoneActivity editor, int button) {
        // The scene's unit grid is the first child of the master pane.
        GridView grid = (GridView) ((ViewGroup) editor.findViewById(R.id.master_pane)).getChildAt(0);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent intent = next(DeviceActivity.class);
        // The scene extra is what puts the unit screen into scene mode, where a tap records an
        // action instead of sending a command.
        assertNotNull(intent.getParcelableExtra("scene"));
        // The activity is built and resumed here from the recorded intent. Tearing it down at the
        // end brings the test back to the editor.
        ActivityController<DeviceActivity> device = Robolectric.buildActivity(DeviceActivity.class, intent).setup();
        click(device.get(), button);
        device.pause().stop().destroy();
    }

    /** Done, then the name dialog: the scene takes the name. */
    private static void done(SceneZoneActivity editor, String name) {
        menu(editor, R.id.action_scene_edit_done);
        // Fills the first EditText found anywhere in the name dialog. If the dialog has none,
        // findField returns null and setText throws.
        findField(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(name);
        ok();
    }

    private static EditText findField(View view) {
        if (view instanceof EditText) return (EditText) view;
        // Searches depth-first through the children. Views that are not groups end the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = findField(((ViewGroup) view).getChildAt(i));
            if (field != null) return field;
        }
        return null;
    }

    /** The result the finished screen hands back to the screen that started it. */
    private static void result(Activity caller, Intent request, Activity callee) {
        // Only a finishing screen has a final result to hand back.
        assertTrue(callee.isFinishing());
        // Delivers the callee's result code and intent to the caller, as if returning from
        // startActivityForResult.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private Scene scene(int patternId, String name) {
        // Returns the first scene of that pattern with exactly this name, or null. NO_PATTERN
        // selects scenes outside any pattern.
        for (Scene scene : DbUtils.getScenes(app, patternId)) if (scene.getName().equals(name)) return scene;
        return null;
    }

    private long action(Scene scene, Api.UID uid) throws Exception {
        // Throws if the unit has no action for the UID, so the asserts below also prove that the
        // action exists.
        return Scene.getSceneValueUidOfActions(uid, scene.getActionsOfDeviceId(unit));
    }

    private static String day(PatternsActivity screen, int year, int month, int dayOfMonth) {
        date(screen, R.id.pattern_day, year, month, dayOfMonth);
        // The label starts with the date and ends with whether the pattern applies on it.
        return ((TextView) screen.findViewById(R.id.pattern_day)).getText().toString();
    }

    @Test
    public void newSceneWithTimerAndUnitActionsIsSavedListedAndEdited() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        menu(main, R.id.action_scene_add);
        SceneZoneActivity editor = open(SceneZoneActivity.class, next(SceneZoneActivity.class));
        // These taps switch on the timer and repeat, which come back as 1 in getIsTimer and
        // getRepeat.
        click(editor, R.id.temporized_layout);
        click(editor, R.id.repeat_layout);
        time(editor, 21, 15);
        setUnit(editor, R.id.button_onoff);
        done(editor, "Evening");
        waitFor(() -> scene(Scene.NO_PATTERN, "Evening") != null);
        Scene saved = scene(Scene.NO_PATTERN, "Evening");
        assertEquals("21:15", saved.getTimeStringSerialize());
        assertEquals(1, saved.getIsTimer());
        assertEquals(1, saved.getRepeat());
        assertEquals(1, action(saved, Api.UID.ON_OFF));
        ListView list = main.findViewById(R.id.scenes_list);
        assertEquals("Evening", list.getAdapter().getItem(0));

        // Tapping the saved scene opens it in the editor again. The heat mode is added on top of
        // the existing on/off action.
        list.performItemClick(null, 0, 0);
        editor = open(SceneZoneActivity.class, next(SceneZoneActivity.class));
        setUnit(editor, R.id.button_user_mode_heat);
        done(editor, "Evening heat");
        waitFor(() -> scene(Scene.NO_PATTERN, "Evening heat") != null);
        Scene edited = scene(Scene.NO_PATTERN, "Evening heat");
        // The edit keeps the scene's id and replaces its name, so no scene named Evening is left.
        assertEquals(saved.getId(), edited.getId());
        assertEquals(1, action(edited, Api.UID.ON_OFF));
        assertEquals(1, action(edited, Api.UID.USER_MODE));
        assertNull(scene(Scene.NO_PATTERN, "Evening"));
    }

    @Test
    @Config(qualifiers = "ko")
    public void aTimeShownWithTheMarkerFirstIsSentAsThatTime() throws Exception {
        menu(open(MainActivity.class, null), R.id.action_scene_add);
        SceneZoneActivity editor = follow(SceneZoneActivity.class);
        click(editor, R.id.temporized_layout);
        time(editor, 21, 15);
        done(editor, "Night");
        waitFor(() -> scene(Scene.NO_PATTERN, "Night") != null);
        assertEquals("21:15", scene(Scene.NO_PATTERN, "Night").getTimeStringSerialize());
    }

    @Test
    public void ruleAndSceneAddedToAPatternDecideItsDays() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        menu(main, R.id.action_patterns);
        PatternsActivity screen = open(PatternsActivity.class, next(PatternsActivity.class));
        assertEquals("Working week", ((ListView) screen.findViewById(R.id.patterns_list)).getAdapter().getItem(0));
        // The demo's seeded pattern, whose first entry is Working week.
        int patternId = DbUtils.getPatterns(app).get(0).getId();

        menu(screen, R.id.action_rule_add);
        Intent request = next(RulesActivity.class);
        RulesActivity rules = open(RulesActivity.class, request);
        click(rules, R.id.interval_button);
        // The second option of the interval chooser is the one that offers the start and end date
        // fields set next.
        pick(1);
        date(rules, R.id.start_date_layout, 2027, 1, 4);
        date(rules, R.id.end_date_layout, 2027, 1, 31);
        // Tapping the five weekday buttons leaves only Saturday and Sunday, as the rule's label
        // later shows.
        for (int id : new int[]{R.id.rule_monday_button, R.id.rule_tuesday_button, R.id.rule_wednesday_button,
                R.id.rule_thursday_button, R.id.rule_friday_button}) click(rules, id);
        menu(rules, R.id.action_scene_edit_done);
        result(screen, request, rules);

        menu(screen, R.id.action_scene_add);
        request = next(SceneZoneActivity.class);
        SceneZoneActivity editor = open(SceneZoneActivity.class, request);
        time(editor, 6, 30);
        setUnit(editor, R.id.button_onoff);
        done(editor, "Early");
        result(screen, request, editor);
        // The list shows the seeded rule plus the new one.
        assertEquals(2, ((ListView) screen.findViewById(R.id.rules_list)).getAdapter().getCount());

        menu(screen, R.id.action_pattern_save);
        waitFor(() -> scene(patternId, "Early") != null);
        assertEquals("06:30", scene(patternId, "Early").getTimeStringSerialize());
        assertEquals(1, action(scene(patternId, "Early"), Api.UID.ON_OFF));
        // Dates follow the default US short format, month first.
        assertEquals("1/4/27 – 1/31/27: Sat Sun", ((ListView) screen.findViewById(R.id.rules_list)).getAdapter().getItem(1));
        assertTrue(day(screen, 2027, 1, 9).endsWith("the pattern applies"));    // a Saturday: the new rule
        assertTrue(day(screen, 2027, 1, 10).endsWith("the pattern applies"));   // a Sunday: the new rule
        assertTrue(day(screen, 2027, 1, 5).endsWith("the pattern applies"));    // a Tuesday: the seed rule, on for years
        assertTrue(day(screen, 2027, 2, 6).endsWith("does not apply"));         // a Saturday past the new rule
    }

    @Test
    public void aNewSceneStartsWithoutTheActionsOfAnAbandonedOne() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        menu(main, R.id.action_scene_add);
        SceneZoneActivity abandoned = open(SceneZoneActivity.class, next(SceneZoneActivity.class));
        setUnit(abandoned, R.id.button_onoff);
        // Leaving without saving keeps the tapped action stored as a temporary action for the
        // unit.
        abandoned.onBackPressed();
        assertNotNull(Scene.getTempActionsOfDeviceId(unit, app));

        PatternsActivity screen = open(PatternsActivity.class, null);
        menu(screen, R.id.action_scene_add);
        SceneZoneActivity editor = open(SceneZoneActivity.class, next(SceneZoneActivity.class));
        done(editor, "Plain");
        Scene plain = shadowOf(editor).getResultIntent().getParcelableExtra("edited_scene");
        // A new scene from the patterns screen must start empty despite those leftover actions.
        assertEquals(0, plain.getPatternActions().length());

        // Records another on/off tap through the abandoned editor before the main screen adds a
        // fresh scene.
        setUnit(abandoned, R.id.button_onoff);
        menu(main, R.id.action_scene_add);
        done(open(SceneZoneActivity.class, next(SceneZoneActivity.class)), "Untimed");
        waitFor(() -> scene(Scene.NO_PATTERN, "Untimed") != null);
        assertEquals(0, scene(Scene.NO_PATTERN, "Untimed").getIsTimer());
        // The fresh scene neither inherits the timer nor the leftover action.
        assertEquals(0, scene(Scene.NO_PATTERN, "Untimed").getActionsOfDeviceId(unit).length());
    }

    @Test
    public void aRuleMadeOpenEndedAppliesYearsLaterAndLogoutForgetsThePickedDay() throws Exception {
        PatternsActivity screen = open(PatternsActivity.class, null);
        int patternId = DbUtils.getPatterns(app).get(0).getId();
        ((ListView) screen.findViewById(R.id.rules_list)).performItemClick(null, 0, 0);
        Intent request = next(RulesActivity.class);
        RulesActivity rules = open(RulesActivity.class, request);
        click(rules, R.id.interval_button);
        // The third interval option makes the rule open-ended, which noEndDate confirms once the
        // pattern is saved.
        pick(2);
        // Leaving by the home button still returns the changed rule to the patterns screen.
        menu(rules, android.R.id.home);
        result(screen, request, rules);
        menu(screen, R.id.action_pattern_save);
        waitFor(() -> DbUtils.getRulesFromPatternId(app, patternId).get(0).noEndDate());
        // Wednesday, January 3, 2035 falls on a weekday of the seeded rule; Saturday, January 6
        // does not.
        assertTrue(day(screen, 2035, 1, 3).endsWith("the pattern applies"));   // a Wednesday
        assertTrue(day(screen, 2035, 1, 6).endsWith("does not apply"));        // a Saturday

        SettingsActivity settings = open(SettingsActivity.class, null);
        click(settings, R.id.button_logout);
        ok();
        // After logout the label resets to today's date and reports that the pattern does not
        // apply.
        assertEquals(DateFormat.getDateFormat(app).format(new Date()) + ": the pattern does not apply",
                ((TextView) screen.findViewById(R.id.pattern_day)).getText().toString());
    }

    @Test
    public void anExistingPatternSceneComesBackEditedOnBack() throws Exception {
        PatternsActivity screen = open(PatternsActivity.class, null);
        ListView scenes = screen.findViewById(R.id.pattern_scenes_list);
        scenes.performItemClick(null, 0, 0);
        Intent request = next(SceneZoneActivity.class);
        SceneZoneActivity editor = open(SceneZoneActivity.class, request);
        // Opening the seeded scene loads its on/off action into the temporary actions.
        assertEquals(1, Scene.getSceneValueUidOfActions(Api.UID.ON_OFF, Scene.getTempActionsOfDeviceId(unit, app)));
        time(editor, 7, 45);
        editor.onBackPressed();
        result(screen, request, editor);
        // Going back saves the new time into the list, shown in 12-hour form.
        assertEquals("Wake up 7:45 AM", scenes.getAdapter().getItem(0));
    }
}
