/*
 * Models a schedule rule: a date range plus a weekday bitmask, tied to a pattern by id. Rules are
 * built from the API's "patterns" JSON by getAllRules, from parcels, or by the plain constructor.
 * They are edited through the locale-formatted date setters and updateWeekdaysDay, and deep-copied
 * through a Parcel round trip. ruleHasDay and checkPatternHasDay answer whether a calendar day
 * falls inside a rule's range and on one of its weekdays. A finish date earlier than the start
 * means the rule has no end date.
 */
package com.pelvetor.intesishome.model.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.utils.DeviceUtils;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rule implements Parcelable {
    private int mId;
    private Date mStartAt;
    private Date mFinishAt;
    /**
     * Bitmask of active days, one bit per Weekdays constant; bit 0 is Sunday and bit 6 is Monday.
     */
    private int mWeekdays;

    private static final String DATE_FORMAT_READ_STRING = "yyyy-MM-dd";
    private static final String DATE_FORMAT_WRITE_STRING = "dd/MM/yyyy";
    private static final String KEY_ID = "id";
    private static final String KEY_START_DATE = "startat";
    private static final String KEY_FINISH_DATE = "finishat";
    private static final String KEY_WEEKDAYS = "weekdays";



    /**
     * Id of the pattern owning this rule; the JSON constructor leaves it at 0 until getAllRules
     * sets it.
     */
    private int mPatternId;

    /**
     * Each constant holds its bit position in mWeekdays, running from Monday at bit 6 down to
     * Sunday at bit 0. For example, Monday and Friday together give (1<<6)|(1<<2) = 64+4 = 68.
     */
    public enum Weekdays {
        Monday(6),
        Tuesday(5),
        Wednesday(4),
        Thursday(3),
        Friday(2),
        Saturday(1),
        Sunday(0);

        private int mVal;

        Weekdays(int val) {
            mVal = val;
        }

        public int getVal() { return mVal; }
    }

    public Rule(int id, int patternId, int weekDays, Date startAt, Date finishAt) {
        mId = id;
        mPatternId = patternId;
        mStartAt = startAt;
        mFinishAt = finishAt;
        mWeekdays = weekDays;
    }

    public int getId() { return mId; }

    public int getPatternId() { return mPatternId; }

    public int getWeekdays() { return mWeekdays; }

    public Date getStartDate() { return mStartAt; }

    public Date getFinishDate() { return mFinishAt; }

    public String getStartDateAsString(Context context) {
        // Uses the device's locale date format, so the text matches what setStartDateFromString
        // can parse back.
        return android.text.format.DateFormat.getDateFormat(context).format(mStartAt);
    }

    public String getFinishDateAsString(Context context) {

        String dateString = android.text.format.DateFormat.getDateFormat(context).format(mFinishAt);
        //if duration in less then zero then mStartAt is after mFinishAt which means that there is no endDate
        return ((mFinishAt.getTime()-mStartAt.getTime())<0) ? null : dateString;
    }

    public String getStartDateAsStringSerialize() {
        // The fixed yyyy-MM-dd pattern is the one the JSON constructor parses, so serialized dates
        // read back as the same day.
        return new SimpleDateFormat(DATE_FORMAT_READ_STRING).format(mStartAt);
    }

    public String getFinishDateAsStringSerialize() {
        // The 1970-01-01 check also catches the marker written by setFinishDateFromString(null)
        // when the start is also 1970-01-01 and the difference alone would not be negative.
        String strFinishAt = new SimpleDateFormat(DATE_FORMAT_READ_STRING).format(mFinishAt);
        //if duration in less then zero then mStartAt is after mFinishAt which means that there is no endDate
        return ((mFinishAt.getTime()-mStartAt.getTime())<0 || strFinishAt.equals("1970-01-01")) ? null : strFinishAt;
    }

    /**
     * True when the finish precedes the start; for example, a start of 2020-03-01 with the
     * 1970-01-01 marker gives a negative difference, so the rule has no end date.
     */
    public boolean noEndDate(){
        return (((mFinishAt.getTime()-mStartAt.getTime())<0));
    }

    /**
     * Passes the day's bit position from the enum to DeviceUtils.checkBit.
     */
    public boolean hasDay(Weekdays day) {
        return DeviceUtils.checkBit(mWeekdays,day.getVal());
    }

    /**
     * Setting ORs the day's bit in and clearing ANDs it out, so repeating either call changes
     * nothing. For example, setting Friday on 64 gives 64|4 = 68, and clearing Monday from 68
     * gives 68 & ~64 = 4.
     */
    public void updateWeekdaysDay(Weekdays day,boolean newVal){
        if (newVal) {
            mWeekdays = mWeekdays | (1 << day.getVal());
        } else {
            mWeekdays = mWeekdays & ~(1 << day.getVal());
        }
    }

    public long getStartDateAsTime(){
        return mStartAt.getTime();
    }

    /**
     * Parses with the locale date format; on a ParseException the previous start date is kept.
     */
    public void setStartDateFromString(String startDate, Context context) {
        java.text.DateFormat fmt = DateFormat.getDateFormat (context);
        try {
            mStartAt = fmt.parse(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public long getFinishDateAsTime(){
        return mFinishAt.getTime();
    }

    /**
     * A null argument stores 1970-01-01 as the "no end date" marker, which noEndDate and the
     * serialize getter read back as no finish.
     */
    public void setFinishDateFromString(String finishDate, Context context){
        if (finishDate!=null) {
            java.text.DateFormat fmt = DateFormat.getDateFormat (context);
            try {
                mFinishAt = fmt.parse(finishDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else{
            //if no end date set time to 1970-01-01
            SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT_WRITE_STRING);

            try {
                this.mFinishAt = fmt.parse("01/01/1970");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPatternId(int id) { this.mPatternId = id; }

    /**
     * Missing dates default to 1901-01-01. The pattern id is left at 0, and getAllRules sets it
     * afterwards. A date that fails to parse (a null, say) keeps that default too; if the start
     * fails, the finish is not read and keeps it as well.
     */
    public Rule(JSONObject ruleObject) {
        // Id defaults to -1 and weekdays to 0, which means no day is active.
        mId = ruleObject.optInt(KEY_ID, -1);
        mWeekdays = ruleObject.optInt(KEY_WEEKDAYS, 0);
        SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT_READ_STRING);
        try {
            // Both dates get the 1901 default first, so neither stays null if a later parse
            // throws.
            mStartAt = mFinishAt = fmt.parse("1901-01-01");
            mStartAt = fmt.parse(ruleObject.optString(KEY_START_DATE, "1901-01-01"));
            mFinishAt = fmt.parse(ruleObject.optString(KEY_FINISH_DATE, "1901-01-01"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the rules of every pattern into one list, tagging each with its pattern's id (0
     * when absent). A JSON error, such as a pattern without rules, drops the rest of that pattern's
     * rules but keeps the following patterns.
     */
    public static ArrayList<Rule> getAllRules(JSONObject resultObject) {


        //creating rules list to return
        ArrayList<Rule> allRules = new ArrayList<Rule>();

        // A result without a "patterns" array yields an empty list.
        JSONArray rulesResultArray = resultObject.optJSONArray("patterns");

        if (rulesResultArray != null) {
            for (int i = 0; i < rulesResultArray.length(); ++i) {
                JSONObject currentPattern = null;
                try {
                    currentPattern = rulesResultArray.getJSONObject(i);
                    JSONArray rulesArray = currentPattern.getJSONArray("rules");
                    for(int j=0; j<rulesArray.length();j++){
                        Rule currentRule = new Rule(rulesArray.getJSONObject(j));
                        // Each rule inherits the id of the pattern it was listed under.
                        currentRule.setPatternId(currentPattern.optInt(KEY_ID,0));
                        allRules.add(currentRule);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return allRules;
    }

    /**
     * Deep-copies each rule by writing it to a Parcel and reading it back, so edits to the
     * returned rules leave the originals untouched; the Parcel is recycled after every rule.
     */
    public static ArrayList<Rule> getTempListOfRules(ArrayList<Rule> rulesList) {
        ArrayList<Rule> tempList;
        tempList = new ArrayList<Rule>(rulesList.size());


        for (int i = 0; i < rulesList.size(); i++) {
            Rule tempRule = rulesList.get(i);
            Parcel parcel = Parcel.obtain();
            parcel.writeValue(tempRule);
            parcel.setDataPosition(0);
            Rule newTempRule = (Rule) parcel.readValue(Rule.class.getClassLoader());
            parcel.recycle();
            tempList.add(newTempRule);
        }
        return tempList;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public Rule(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match readFromParcel exactly; dates travel as epoch milliseconds.
        dest.writeInt(mId);
        dest.writeInt(mWeekdays);
        dest.writeInt(mPatternId);
        dest.writeLong(mStartAt.getTime());
        dest.writeLong(mFinishAt.getTime());
    }

    public void readFromParcel(Parcel in) {
        // Reads in the same order writeToParcel wrote: id, weekdays, pattern id, start, finish.
        mId = in.readInt();
        mWeekdays = in.readInt();
        mPatternId = in.readInt();
        mStartAt = new Date(in.readLong());
        mFinishAt = new Date(in.readLong());
    }

    public static final Parcelable.Creator<Rule> CREATOR = new Parcelable.Creator<Rule>() {
        public Rule createFromParcel(Parcel in) {
            return new Rule(in);
        }

        public Rule[] newArray(int size) {
            return new Rule[size];
        }
    };

    /**
     * Loads the pattern's rules from the database through DbUtils and returns true as soon as any
     * one of them covers the day. A null pattern, or one with no rules, gives false.
     */
    public static boolean checkPatternHasDay(Context context, CalendarPattern pattern,DateTime day){
        if(pattern==null){
            return false;
        }
        ArrayList<Rule> patternsRules = DbUtils.getRulesFromPatternId(context, pattern.getId());
        boolean hasDay=false;
        for (Rule tempRule : patternsRules) {
            if(tempRule.ruleHasDay(day)){
                hasDay = true;
                break;
            }
        }
        return hasDay;
    }

    /**
     * The day must be on or after the start, on or before the finish unless there is no end date,
     * and on an active weekday; both ends of the range are inclusive.
     */
    public boolean ruleHasDay(DateTime dateTime){
        SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT_READ_STRING);
        String strStartDate = fmt.format(this.mStartAt);
        // Formatting to yyyy-MM-dd drops the time of day, so the comparison is by calendar date
        // only.
        DateTime startDate = new DateTime(strStartDate);

        if (dateTime.gteq(startDate)) {
            if(noEndDate()){
                if(dateHasWeekDays(dateTime)){
                    return true;
                }
            }
            else{
                String strFinishAt = fmt.format(this.mFinishAt);
                DateTime finishDate = new DateTime(strFinishAt);
                if(dateTime.lteq(finishDate)){
                    if(dateHasWeekDays(dateTime)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * date4j numbers weekdays from 1 for Sunday to 7 for Saturday, and each case maps that number
     * to the matching enum bit.
     */
    private boolean dateHasWeekDays(DateTime dateTime){
        int dayOfTheWeek = dateTime.getWeekDay();
        switch(dayOfTheWeek){
            case 1:
                return hasDay(Weekdays.Sunday);
            case 2:
                return hasDay(Weekdays.Monday);
            case 3:
                return hasDay(Weekdays.Tuesday);
            case 4:
                return hasDay(Weekdays.Wednesday);
            case 5:
                return hasDay(Weekdays.Thursday);
            case 6:
                return hasDay(Weekdays.Friday);
            case 7:
                return hasDay(Weekdays.Saturday);
            default:
                return false;
        }
    }
}
