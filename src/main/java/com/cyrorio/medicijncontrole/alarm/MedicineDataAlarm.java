package com.cyrorio.medicijncontrole.alarm;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cyrorio.medicijncontrole.helper.ParcelableTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One dose time of a medicine. Instances order by milliTime, and two alarms with equal milliTime
 * compare as 0.
 */
public class MedicineDataAlarm implements Parcelable, Comparable<MedicineDataAlarm> {
    private long id = -1;
    private long medicineId;
    private String dosisContent = "";
    private ParcelableTime time = null;
    private String daysString = "";

    private Long milliTime = 0L;
    /**
     * postpone and pendingId use -1 as their reset value; see resetPostpone and resetPendingId.
     */
    private Long postpone = -1L;
    private int pendingId = -1;
    private int index;

    /**
     * view and originalDrawable are never parcelled.
     */
    private MedicineDataAlarmView view;
    private Drawable originalDrawable;

    /**
     * Reads in exactly the order writeToParcel writes. postpone is not in the parcel, so a copy
     * read back has postpone -1. On a failed read the error is logged and unread fields keep their
     * defaults.
     */
    public MedicineDataAlarm(Parcel in) {
        if (in != null) {
            try {
                this.id = in.readLong();
                this.medicineId = in.readLong();
                this.dosisContent = in.readString();
                this.milliTime = in.readLong();
                this.pendingId = in.readInt();
                this.time = in.readParcelable(ParcelableTime.class.getClassLoader());
                this.index = in.readInt();
                this.daysString = in.readString();
            } catch (Exception e) {
                Log.e("AlarmConstructor", e.toString());
            }
        }
    }

    @Override
    public int compareTo(MedicineDataAlarm medicineDataAlarm) {
        // milliTime is a Long and is unboxed for these comparisons.
        if (this.milliTime < medicineDataAlarm.getMilliTime()) {
            return -1;
        } else if(this.milliTime > medicineDataAlarm.getMilliTime()) {
            return 1;
        } else {
            return 0;
        }
    }

    //------------ Constructive methods ---------------//

    /**
     * Sets the days as a comma separated String
     * @param days Days as a String
     */
    public void setDaysString(String days) {
        this.daysString = days;
    }

    /**
     * "1,3,5" gives {1, 3, 5} and "4" gives {4}. An empty string, or a part with spaces such as
     * "1, 3", throws NumberFormatException.
     */
    public int[] getDaysStringAsIntArray() {
        int[] days;
        if (this.daysString.contains(",")) {
            String[] daysSplitted = this.daysString.split(",");
            days = new int[daysSplitted.length];
            for (int i = 0; i < daysSplitted.length; i++) {
                days[i] = Integer.parseInt(daysSplitted[i]);
            }
        } else {
            days = new int[1];
            days[0] = Integer.parseInt(this.daysString);
        }
        return days;
    }

    public String getDaysString() {
        return this.daysString;
    }

    /**
     * Sets the id for the alarm
     *
     * @param id Id for alarm
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the id
     *
     * @return The alarm id
     */
    public long getId() {
        return this.id;
    }

    /**
     * Sets the medicine id for the alarm that belongs to the medicine
     *
     * @param medicineId Id of medicine
     */
    public void setMedicineId(long medicineId) {
        this.medicineId = medicineId;
    }

    /**
     * Returns the id of the medicine that belongs to this alarm
     *
     * @return Id of the medicine
     */
    public long getMedicineId() {
        return this.medicineId;
    }

    /**
     * Sets the dosis for the alarm
     *
     * @param dosisContent Dosis
     */
    public void setDosisContent(String dosisContent) {
        this.dosisContent = dosisContent;
    }

    /**
     * Returns the dosis of the alarm
     *
     * @return Dosis
     */
    public String getDosisContent() {
        return this.dosisContent;
    }

    /**
     * Set the alarm time in millis
     *
     * @param milliTime Alarm time in milliseconds
     */
    public void setMilliTime(Long milliTime) {
        this.milliTime = milliTime;
    }

    public void setMilliTime(String milliTime) {
        // A non-numeric string throws NumberFormatException.
        this.milliTime = Long.parseLong(milliTime);
    }

    /**
     * Returns the alarm time in millis
     *
     * @return Alarm time in milliseconds
     */
    public Long getMilliTime() {
        return this.milliTime;
    }

    /**
     * Set the postpone millis
     *
     * @param milis Postpone in milliseconds
     */
    public void setPostponeMillis(Long milis) {
        this.postpone = milis;
    }

    public void setPostponeMillis(String milis) {
        // A non-numeric string throws NumberFormatException.
        this.postpone = Long.parseLong(milis);
    }

    public void setView(MedicineDataAlarmView view) {
        this.view = view;
    }

    public MedicineDataAlarmView getView() {
        return this.view;
    }

    /**
     * Get the postpone millis
     *
     * @return Postpone in milliseconds
     */
    public Long getPostponeMillis() {
        return this.postpone;
    }

    /**
     * Sets a new {@link ParcelableTime} given trough in the parameters
     *
     * @param time Time for the alarm
     * @return Time returned
     */
    public ParcelableTime setParcelableTime(ParcelableTime time) {
        this.time = time;
        return time;
    }

    public void setParcelableTime(String time) {
        if (time != null) {
            try{
                // "08:30" becomes hours "08" and minutes "30". Text without a colon makes times[1]
                // throw; the error is logged and the old time stays. Null is ignored.
                String[] times = time.split(":");
                this.time = new ParcelableTime(times[0], times[1]);
            } catch (Exception e) {
                Log.e("setParcelableTime", e.toString());
            }
        }
    }

    /**
     * Get the time for this alarm
     *
     * @return Time for the alarm
     */
    public ParcelableTime getParcelableTime() {
        return this.time;
    }

    /**
     * Set pendingId for the alarm
     *
     * @param id Pending id
     */
    public void setPendingId(int id) {
        this.pendingId = id;
    }

    public void resetPendingId() {
        this.pendingId = -1;
    }

    public void resetPostpone() {
        this.postpone = -1L;
    }

    /**
     * Get pendingId for the alarm
     *
     * @return Pending id
     */
    public int getPendingId() {
        return this.pendingId;
    }

    /**
     * Set the index of the alarm
     *
     * @param index Index of the alarm
     * @return Index of the alarm
     */
    public int setIndex(int index) {
        // Returns the value just assigned.
        return this.index = index;
    }

    /**
     * Get the index of the alarm
     *
     * @return Index of the alarm
     */
    public int getIndex() {
        return this.index;
    }

    //------------ Less predefined methods ------------//

    /**
     * Same as the interval based resetTime hereunder, only this takes the number of days
     * between alarms and corrects for a daylight saving time switch
     *
     * @param days Days between to the next alarm
     * @return List of times that have exceeded, that are returned as missed
     */
    public List<Long> resetTriggeredAlarmTimeInMillis(int days) {
        // The interval is days + 1 whole days, so days 0 means daily and days must be at least 0.
        // Each step checks daylight time at milliTime and one interval later; when the two differ,
        // that step loses or gains one hour. Example with days 0: 86400000 ms normally, 82800000
        // (23 h) when entering daylight time, and 90000000 (25 h) when leaving it.
        List<Long> times;
        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone.useDaylightTime()) {
            // Time zone has daylight saving times, so method needs to take those in account, because DST can cause errors these days.
            Date dateBefore = new Date(this.milliTime);
            Date dateAfter = new Date(this.milliTime + (days + 1) * ParcelableTime.ONE_DAY);
            if (timeZone.inDaylightTime(dateBefore) != timeZone.inDaylightTime(dateAfter)) {
                // You are in summer to winter or winter to summer switch.
                // Time was days before DST, but days after DST it's down with one hour or up.
                if (timeZone.inDaylightTime(dateAfter)) {
                    // Next alarm falls in daylight saving time: interval is one hour shorter
                    times = resetTriggeredAlarmTimeInMillis(days * ParcelableTime.ONE_DAY + ParcelableTime.HOURS_23);
                } else {
                    // Next alarm falls in standard time: interval is one hour longer
                    times = resetTriggeredAlarmTimeInMillis(days * ParcelableTime.ONE_DAY + ParcelableTime.HOURS_25);
                }
            } else {
                // No switch of daylight time between time
                times = resetTriggeredAlarmTimeInMillis((days + 1) * ParcelableTime.ONE_DAY);
            }
        } else {
            // Time zone has no daylight saving time
            times = resetTriggeredAlarmTimeInMillis((days + 1) * ParcelableTime.ONE_DAY);
        }
        if (this.milliTime < System.currentTimeMillis()) {
            // Still in the past: the next step gets its own daylight saving check.
            times.addAll(resetTriggeredAlarmTimeInMillis(days));
        }
        return times;
    }

    /**
     * If the entry time contains times that are out dated, they will be reset
     * to fit the amount of intervals between this moment and the time claiming this interval.
     * times that are returned deserve extra attention because the alarm might
     * not have triggered intended.
     *
     * @param interval Difference in millis of days between this day and the next day
     * @return List of times not triggered that need attention!
     */
    private List<Long> resetTriggeredAlarmTimeInMillis(long interval) {
        // Moves a milliTime that is in the past forward by one interval and returns the value
        // passed over. The public method repeats this until milliTime is no longer in the past.
        // A milliTime already in the future returns an empty list and stays unchanged.
        List<Long> times = new ArrayList<>();
        if (this.milliTime < System.currentTimeMillis()) {
            times.add(this.milliTime);
            this.milliTime = this.milliTime + interval;
        }

        return times;
    }

    //----------- Required Parcelable methods ----------//

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeLong(this.id);
            dest.writeLong(this.medicineId);
            dest.writeString(this.dosisContent);
            dest.writeLong(this.milliTime);
            dest.writeInt(this.pendingId);
            dest.writeParcelable(this.time, flags);
            dest.writeInt(this.index);
            dest.writeString(this.daysString);
        } catch (Exception e) {
            Log.e("MDAWriteParcel", e.toString());
        }
    }

    public static final Creator<MedicineDataAlarm> CREATOR = new Creator<MedicineDataAlarm>() {
        public MedicineDataAlarm createFromParcel(Parcel source) {
            return new MedicineDataAlarm(source);
        }

        public MedicineDataAlarm[] newArray(int size) {
            return new MedicineDataAlarm[size];
        }
    };
}
