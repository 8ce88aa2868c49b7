/*
 * Holds a time of day as zero-padded hour and minute strings, parcelable and ordered by time of
 * day. Static helpers turn millisecond timestamps into countdown, date and clock strings. Others
 * find the next future moment for one alarm time or a list of them. Each of these places the hour
 * and minute on today's date through getClockTimeInMillis and then moves forward by whole days.
 */
package com.cyrorio.medicijncontrole.helper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyrorio.medicijncontrole.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ParcelableTime implements Parcelable, Comparable<ParcelableTime> {
    public static final long ONE_DAY = 24 * 60 * 60 * 1000; // 86400000 in milliseconds
    public static final String HOUR2_MIN2_SEC2 = "%02d:%02d:%02d";
    public static final String HOUR3_MIN2_SEC2 = "%03d:%02d:%02d";
    public static final long QUARTER_HOUR = 15 * 60 * 1000;
    public static final long FOUR_MINUTES =  4 * 60 * 1000;
    public static final long HOURS_23 =  23 * 60 * 60 * 1000;
    public static final long HOURS_25 =  25 * 60 * 60 * 1000;
    public static final long THIRTY_DAYS =  30L * 24 * 60 * 60 * 1000;

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<ParcelableTime> CREATOR = new Parcelable.Creator<ParcelableTime>() {

        @Override
        public ParcelableTime createFromParcel(Parcel parcel) {
            return new ParcelableTime(parcel);
        }

        @Override
        public ParcelableTime[] newArray(int size) {
            return new ParcelableTime[size];
        }
    };
    /**
     * Carried only through parceling; the public constructors leave it 0.
     */
    private int viewId;
    private String hour;
    private String minute;
    /**
     * The read order of hour, minute and viewId must match writeToParcel, or the fields come back
     * swapped.
     */
    private ParcelableTime(Parcel parcel) {
        hour = parcel.readString();
        minute = parcel.readString();
        viewId = parcel.readInt();
    }
    public ParcelableTime(int hour, int minute) {
        this.hour = "0";
        this.minute  = "0";
        this.setTime(hour, minute);
    }
    /**
     * Non-numeric input throws NumberFormatException from parseInt.
     */
    public ParcelableTime(String hour, String minute) {
        this.hour = "0";
        this.minute  = "0";
        this.setTime(Integer.parseInt(hour), Integer.parseInt(minute));
    }

    /**
     * Pads to two digits, so 7 and 5 become "07" and "05". Values are not range-checked.
     */
    public ParcelableTime setTime(int hour, int minute) {
        this.hour = String.format("%02d", hour);
        this.minute = String.format("%02d", minute);
        return this;
    }
    public String getHours() {
        return this.hour;
    }
    public String getMinutes() {
        return this.minute;
    }

    /*
    * convert a datum or from milliseconds to a date and a time (as days, hour, minutes and seconds)
    * */
    public static String millisToDaysHourMinSec(Context context, Long datumMillis) {
        // datumMillis is an absolute time; the difference is measured from now.
        // Example: 3,723,000 ms ahead gives "01:02:03". From one full day ahead, the date is shown
        // instead of the countdown.
        long  diffMS = datumMillis - System.currentTimeMillis();
        int sec = (int) (diffMS / 1000) % 60 ;
        int minutes = (int) ((diffMS /(1000 * 60)) % 60);
        int hours   = (int) ((diffMS /(1000 * 60 * 60)) % 24);
        // Counts whole days remaining, so any difference under 86,400,000 ms gives 0.
        int dagen   = (int) (diffMS / ONE_DAY);

        String timeHoursMin;
        // A moment already past shows the time_has_past resource string instead of a countdown.
        if (diffMS < 0) {
            timeHoursMin = context.getResources().getString(R.string.time_has_past);
        } else {
            if (dagen <= 0)
                timeHoursMin = String.format(Locale.getDefault(), HOUR2_MIN2_SEC2, hours, minutes, sec);
            else
                timeHoursMin = millisToDate(datumMillis);
        }
        return  timeHoursMin;
    }
    /*
    * get date from milliseconds
    * */
    public static String millisToDate(Long milliSecs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliSecs);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the +1. Day and month are not padded.
        int month = 1 + c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        return (day + "-" + month + "-" + (year));
    }
    /*
    * get short date from milliseconds
    * */
    public static String millisToDateShort(Long milliSecs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliSecs);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = 1 + c.get(Calendar.MONTH);
        int year =  c.get(Calendar.YEAR);
        // Keeps the last two digits of a four-digit year.
        String shortYear = String.valueOf(year).substring(2,4);
        return (day + "-" + month + "-" + shortYear);
    }
    /*
    * get time from milliseconds
    * */
    public static String millisToClockTime(Long milliSecs) {
        Calendar curcal = Calendar.getInstance(Locale.getDefault());
        curcal.setTimeInMillis(milliSecs);
        int hours = curcal.get(Calendar.HOUR_OF_DAY);
        int minutes = curcal.get(Calendar.MINUTE);
        return (String.format("%02d:%02d", hours, minutes));
    }
    /*
    * get  first time in the time line
    * */
    public static long getFirstFutureAlarmTimeInMillis(List<ParcelableTime> pAlarm) {
        // Sorts the caller's list in place. An empty list makes get(0) throw, so -1 is returned.
        try {
            // daytime = 17:30
            Collections.sort(pAlarm);
            for(int i=0; i < pAlarm.size(); i++) {
                // Returns the first sorted time still ahead today; when all have passed, the
                // earliest time moves to tomorrow.
                if(getClockTimeInMillis(pAlarm.get(i)) > System.currentTimeMillis())
                    return getClockTimeInMillis(pAlarm.get(i));
            }
            // Now daytime = 05:30 + 24 hrs
            return (getClockTimeInMillis(pAlarm.get(0)) + ONE_DAY);
        } catch (Exception e) {
            return -1;
        }
    }
    /*
    * get first future Alarm Clock Time In Millis
    * */
    public static long getFirstFutureAlarmClockTimeInMillis(ParcelableTime pAlarm) {
        long pAlarmMilli = getClockTimeInMillis(pAlarm);
        // Adds whole days until the time is no earlier than now; a time exactly equal to now is
        // kept.
        while(System.currentTimeMillis() > pAlarmMilli) {
            pAlarmMilli += ONE_DAY;
        }
        return pAlarmMilli;
    }
    /*
     * get the first Alarm Clock Time In Millis that lies after both now and pDurationMilli
     * */
    public static long getFutureAlarmClockTimeInMillis(long pDurationMilli, ParcelableTime pAlarm) {
        long pAlarmMilli = getClockTimeInMillis(pAlarm);
        // Keeps adding days until the time is at or after both now and pDurationMilli. For
        // example, with pDurationMilli two and a half days ahead and a time later today, three
        // days are added.
        while(System.currentTimeMillis() > pAlarmMilli || pDurationMilli > pAlarmMilli) {
            pAlarmMilli += ONE_DAY;
        }
        return pAlarmMilli;
    }
    /*
    * calculate milliseconds for a clock time
    * */
    private static long getClockTimeInMillis(ParcelableTime clockTime) {
        // Uses today's date in the default time zone with seconds and milliseconds set to zero, so
        // comparisons depend only on hour and minute.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(clockTime.getHours()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(clockTime.getMinutes()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    /*
    * implement compareTo
    * */
    public int compareTo(ParcelableTime target) {
        if (getClockTimeInMillis(this) < getClockTimeInMillis(target)) {
            return -1;
        } else if (getClockTimeInMillis(this) > getClockTimeInMillis(target)) {
            return 1;
        } else{
            return 0;
        }
    }
    /*
    * to string
    * */
    public String toString(){
        // Parsing and reformatting gives HH:mm even if the stored strings were not padded.
        return (String.format("%02d:%02d", Integer.parseInt(hour), Integer.parseInt(minute)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the Parcel constructor's read order.
        parcel.writeString(hour);
        parcel.writeString(minute);
        parcel.writeInt(viewId);
    }
}
