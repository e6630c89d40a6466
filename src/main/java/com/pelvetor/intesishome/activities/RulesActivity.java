package com.pelvetor.intesishome.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.model.objects.Rule;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Rules configuration activity
 */
public class RulesActivity extends BaseActivity {

    private RelativeLayout mStartLayout;
    private RelativeLayout mFinishLayout;
    private LinearLayout mDaysLayout;
    private String[] mIntervalOptions;
    private Button mIntervalButton;
    /**
     * Static so the static DatePickerFragment can read and write these views, the rule and
     * pickEndDate without holding an activity reference.
     */
    private static TextView mStartDateTextView;
    private static TextView mFinishDateTextView;
    private static Rule mCurrentRule;
    private static boolean mIsNewRule;
    private static boolean pickEndDate;

    /**
     * Index into mIntervalOptions: 0 hides the finish date and days, 1 shows both, 2 shows days
     * only.
     */
    private int mSelectedItem = 1;
    private boolean editedRule = false;

    final String analyticsPrefix = "SCREEN";
    String analyticsSufix = "rules-edit";

    /**
     * onCreate() lifecycle callback
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set toolbar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.rules));

        // Set layout
        setContentView(R.layout.activity_rules);

        // Get layout objects
        getViews();

        // Get interval options
        mIntervalOptions = getResources().getStringArray(R.array.rules_options);

        // Get rule sent by the caller
        mCurrentRule = getIntent().getParcelableExtra("existing_rule");
        if (mCurrentRule == null) {
            // Create blank rule with a temporary negative id
            mIsNewRule = true;
            // Defaults to 0 when the caller sends no pattern id.
            int patternId = getIntent().getIntExtra("pattern_id", 0);
            // nextInt(1000) gives 0 to 999, so the temporary id ranges from -999 to 0.
            int ruleId = (new Random().nextInt(1000)) * (-1);
            Date now = new Date();
            mCurrentRule = new Rule(ruleId, patternId, 127, now, now);
        }
        else {
            mIsNewRule = false;
        }

        // Must run after getViews(), since it writes into the date text views and day buttons.
        updateFromRuleInformation();
    }

    /**
     * Update layout according to stored rule information
     */
    private void updateFromRuleInformation() {

        // Base interval option
        mSelectedItem = 1;
        // Equal start and finish times mean option 0, which is checked before the open-ended case.
        // A null finish string means option 2. Anything else stays option 1.
        if (mCurrentRule.getStartDateAsTime() == mCurrentRule.getFinishDateAsTime()) {
            mSelectedItem = 0;
        }
        else if (mCurrentRule.getFinishDateAsString(getBaseContext()) == null) {
            mSelectedItem = 2;
        }

        // Base dates and days
        mStartDateTextView.setText(mCurrentRule.getStartDateAsString(getBaseContext()));
        mFinishDateTextView.setText(mCurrentRule.getFinishDateAsString(getBaseContext()));
        updateWeekDaysFromState(mCurrentRule.getWeekdays());
        updateIntervalText(mSelectedItem);
        updateItemsFromPosition(mSelectedItem);
    }

    /**
     * Show interval selection dialog
     */
    public void goToIntervalDialog(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.rule_interval);

        // Create list
        builder.setSingleChoiceItems(mIntervalOptions, mSelectedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Save current item selected
                        mSelectedItem = which;

                        // Dismiss dialog
                        dialog.dismiss();

                        // Update edited flag
                        editedRule = true;

                        // Update text and items
                        updateIntervalText(which);
                        updateItemsFromPosition(which);
                    }
                });

        // Show alert
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Update interval button text
     */
    private void updateIntervalText(int index) {
        // The index must be a valid position in mIntervalOptions, or the array access throws.
        mIntervalButton.setText(mIntervalOptions[index]);
    }

    /**
     * Get layout objects
     */
    private void getViews() {

        mStartLayout = findViewById(R.id.start_date_layout);
        mFinishLayout = findViewById(R.id.end_date_layout);
        mDaysLayout = findViewById(R.id.days_layout);

        mStartDateTextView = findViewById(R.id.stat_date_text);
        mFinishDateTextView = findViewById(R.id.end_date_text);

        mIntervalButton = findViewById(R.id.interval_button);
    }

    /**
     * Update finish layout elements according to option selected
     */
    private void updateItemsFromPosition(int index) {

        // Indices not in 0 to 2 leave the current visibility unchanged.
        switch (index) {
            case 0:
                mFinishLayout.setVisibility(View.GONE);
                mDaysLayout.setVisibility(View.GONE);
                break;
            case 1:
                mFinishLayout.setVisibility(View.VISIBLE);
                mDaysLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                mFinishLayout.setVisibility(View.GONE);
                mDaysLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Date picker dialog starter for start date
     */
    public void goToStartDateDialog(View view) {

        // Pick start date
        pickEndDate = false;

        // pickEndDate is set before the fragment is shown because both onCreateDialog and
        // onDateSet read it. The rule counts as edited as soon as the picker opens, even if it is
        // cancelled.
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");

        // Update event flag
        editedRule = true;
    }

    /**
     * Date picker dialog starter for finish date
     */
    public void goToFinishDateDialog(View view) {

        // Pick end date
        pickEndDate = true;

        // Same as the start picker, but with pickEndDate true so the picked date goes to the
        // finish text view.
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");

        // Update event flag
        editedRule = true;
    }

    /**
     * Week day selection
     */
    public void selectItem(View view) {

        // Invert selection
        Button button = (Button) view;
        // The selected state on the button is the only record of the day until updateRuleDays
        // reads it back on save.
        button.setSelected(!button.isSelected());

        // Update text colors
        updateSelectionButtonColor(button);

        // Update event flag
        editedRule = true;
    }

    /**
     * Update button text color according to its selection state
     */
    private void updateSelectionButtonColor(Button button) {

        if (button.isSelected()) {
            button.setTextColor(getResources().getColor(R.color.pelvetor));
        }
        else {
            button.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Update week days buttons based on information
     */
    private void updateWeekDaysFromState(int days) {

        // Get buttons and adapt up according to stored rule
        Button button = findViewById(R.id.rule_monday_button);
        button.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Monday));
        updateSelectionButtonColor(button);

        button = findViewById(R.id.rule_tuesday_button);
        button.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Tuesday));
        updateSelectionButtonColor(button);

        button = findViewById(R.id.rule_wednesday_button);
        button.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Wednesday));
        updateSelectionButtonColor(button);

        button = findViewById(R.id.rule_thursday_button);
        button.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Thursday));
        updateSelectionButtonColor(button);

        button = findViewById(R.id.rule_friday_button);
        button.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Friday));
        updateSelectionButtonColor(button);

        button = findViewById(R.id.rule_saturday_button);
        button.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Saturday));
        updateSelectionButtonColor(button);

        button = findViewById(R.id.rule_sunday_button);
        button.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Sunday));
        updateSelectionButtonColor(button);
    }

    /**
     * Populate menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only new rules inflate a menu. Existing rules are saved through the Home button once
        // edited.
        if (mIsNewRule) {

            // Read menu file
            getMenuInflater().inflate(R.menu.scenes, menu);

            // Hide items
            menu.findItem(R.id.action_scene_add).setVisible(false);
            // Only add and edit are hidden, so the rest of R.menu.scenes stays visible, including
            // the done item handled in onOptionsItemSelected.
            menu.findItem(R.id.action_scene_edit).setVisible(false);
        }

        // Finish
        return true;
    }

    /**
     * Handler menu item selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Call super
        super.onOptionsItemSelected(item);

        // Flow options
        int itemId = item.getItemId();
        // Home leaves without a result for new or unedited rules. An edited existing rule is
        // stored and returned.
        if (itemId == android.R.id.home) {

            // Leave without saving for new or unedited rules
            if (mIsNewRule || !editedRule) {

                // Back navigation
                onBackPressed();
            }
            else {

                // Update and finish
                updateRuleInformation();
                finishSelf();
            }
        }
        else if (itemId == R.id.action_scene_edit_done) {

            // Update and finish
            updateRuleInformation();
            finishSelf();
        }

        // Every item is reported as handled, whatever super returned.
        return true;
    }

    /**
     * Close current activity
     */
    void finishSelf() {

        // Update result intent
        Intent returnIntent = new Intent();
        // The caller receives the updated rule under "edited_rule" with RESULT_OK.
        returnIntent.putExtra("edited_rule", mCurrentRule);
        setResult(RESULT_OK, returnIntent);

        // Finish activity
        finish();
    }

    /**
     * Store layout values into the current rule
     */
    private void updateRuleInformation() {

        // Update common fields and decide which type to set
        mCurrentRule.setStartDateFromString((String) mStartDateTextView.getText(), getBaseContext());
        // Option 0 copies the start date into the finish date and forces all days on. Option 2
        // stores a null finish date, which updateFromRuleInformation reads back as option 2. Other
        // values store only the start date.
        switch (mSelectedItem) {
            case 0:
                updateRuleDays(true);
                mCurrentRule.setFinishDateFromString((String) mStartDateTextView.getText(), getBaseContext());
                break;
            case 1:
                updateRuleDays(false);
                mCurrentRule.setFinishDateFromString((String) mFinishDateTextView.getText(), getBaseContext());
                break;
            case 2:
                updateRuleDays(false);
                mCurrentRule.setFinishDateFromString(null, getBaseContext());
                break;
            default:
                break;
        }
    }

    /**
     * Store selected week days into the rule, all days when forced
     */
    private void updateRuleDays(final boolean forceTrue) {

        Button button = findViewById(R.id.rule_monday_button);
        // When forceTrue is set, every day is stored as selected regardless of the button state.
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Monday, forceTrue || button.isSelected());

        button = findViewById(R.id.rule_tuesday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Tuesday, forceTrue || button.isSelected());

        button = findViewById(R.id.rule_wednesday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Wednesday, forceTrue || button.isSelected());

        button = findViewById(R.id.rule_thursday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Thursday, forceTrue || button.isSelected());

        button = findViewById(R.id.rule_friday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Friday, forceTrue || button.isSelected());

        button = findViewById(R.id.rule_saturday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Saturday, forceTrue || button.isSelected());

        button = findViewById(R.id.rule_sunday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Sunday, forceTrue || button.isSelected());
    }

    /**
     * Class for date picker dialog
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens on the finish date only when picking the end and the finish is after the start.
         * Otherwise it opens on the start date.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the rule date as the default date in the picker
            final Calendar c = Calendar.getInstance();

            // Finish date only when picking end date and it is after the start date
            if (pickEndDate && mCurrentRule.getFinishDateAsTime() > mCurrentRule.getStartDateAsTime()) {
                c.setTime(mCurrentRule.getFinishDate());
            }
            else {
                c.setTime(mCurrentRule.getStartDate());
            }

            // Read date
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year,
                    month, day);
            if (pickEndDate) {
                // Keeps the picked finish date from being earlier than the stored start date. The
                // stored start is used, not the start text view.
                dialog.getDatePicker().setMinDate(mCurrentRule.getStartDateAsTime());
            }
            return dialog;
        }

        /**
         * Date selected callback
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // Create Calendar for time string
            Calendar calendar = Calendar.getInstance();
            // Month is zero-based, as in DatePicker, so 0 is January. The time of day stays at the
            // current time, because only the date fields are set.
            calendar.set(year, month, day);

            // Get formatted date string
            String dateTimeStr = DateFormat.getDateFormat(
                    getActivity()).format(calendar.getTime());

            // Set converted date
            if (pickEndDate) {
                mFinishDateTextView.setText(dateTimeStr);
            }
            else {
                mStartDateTextView.setText(dateTimeStr);
            }
        }
    }

    /**
     * onResume() lifecycle callback
     */
    @Override
    public void onResume() {
        super.onResume();

        // Analytics
        Bundle params = new Bundle();
        // Produces an item name such as "SCREEN_rules-edit".
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" +
                analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
