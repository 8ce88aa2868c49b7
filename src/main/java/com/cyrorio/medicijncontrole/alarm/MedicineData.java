package com.cyrorio.medicijncontrole.alarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.helper.ParcelableTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entire schedule belonging to one medicine with name, description, picture and a list of medicine
 * times with their respective dosis.
 */
public class MedicineData implements Parcelable {
    /**
     * Medicine id
     */
    private long id = 0;

    /**
     * Alarm status is kept as the text "1" or "0"; setAlarmStatus(String) accepts only these two
     * values and ignores any other.
     */
    public static final String ALARM_ON = "1";
    public static final String ALARM_OFF = "0";

    /**
     * Vibration and sound flags are ints; the int and boolean setters map every input to one of
     * these two values.
     */
    public static final int VIBRATION_ON = 1;
    public static final int VIBRATION_OFF = 0;
    public static final int SOUND_ON = 1;
    public static final int SOUND_OFF = 0;

    /**
     * Name of the medicine
     */
    private String medicineName = "";
    /**
     * Description of the medicine
     */
    private String description = "";
    /**
     * File path of the photo of the medicine
     */
    private String photo = "";

    private String thumb = "";
    /**
     * Alarms containing the time of pills and their dosis
     */
    private List<MedicineDataAlarm> alarms = new ArrayList<>();
    /**
     * Repetition of the medicine schedule
     */
    private int repetition = 0;
    /**
     * Day the cycle starts counting from
     */
    private String starting_day = "";
    /**
     * Alarm status (on/off)
     * @see MedicineData#ALARM_ON
     * @see MedicineData#ALARM_OFF
     */
    private String alarmStatus = ALARM_ON;

    private Bitmap bm = null;

    private int vibration = VIBRATION_ON;
    private int sound = SOUND_ON;

    private Long startDate = 0L;

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a field added, removed or
     * moved in one place must change in the other too. With a null parcel all defaults stay. If a
     * read fails, the error is logged and the fields not yet read keep their defaults.
     */
    public MedicineData(Parcel in) {
        if (in != null) {
            try {
                this.id = in.readLong();
                this.medicineName = in.readString();
                this.description = in.readString();
                this.photo = in.readString();
                this.thumb = in.readString();
                this.starting_day = in.readString();
                this.repetition = in.readInt();
                this.alarmStatus = in.readString();
                // Alarms are rebuilt through MedicineDataAlarm.CREATOR, matching writeTypedList in
                // writeToParcel.
                in.readTypedList(this.alarms, MedicineDataAlarm.CREATOR);
                this.vibration = in.readInt();
                this.sound = in.readInt();
                this.startDate = in.readLong();
            } catch (Exception e) {
                Log.e("MDConstructor", e.toString());
            }
        }
    }

    /**
     * Returns the ID of the MedicineData
     * @return the ID of the MedicineData
     */
    public long getId() {
        return this.id;
    }

    public void setVibration(boolean vibration) {
        if (vibration) {
            this.vibration = VIBRATION_ON;
        } else {
            this.vibration = VIBRATION_OFF;
        }
    }

    /**
     * Any value other than VIBRATION_ON, for example 2 or -1, is stored as VIBRATION_OFF.
     */
    public void setVibration(int vibration) {
        if (vibration == VIBRATION_ON) {
            this.vibration = VIBRATION_ON;
        } else {
            this.vibration = VIBRATION_OFF;
        }
    }

    public int getVibration() {
        return this.vibration;
    }

    public void setSound(boolean sound) {
        if (sound) {
            this.sound = SOUND_ON;
        } else {
            this.sound = SOUND_OFF;
        }
    }

    /**
     * Any value other than SOUND_ON is stored as SOUND_OFF.
     */
    public void setSound(int sound) {
        if (sound == SOUND_ON) {
            this.sound = SOUND_ON;
        } else {
            this.sound = SOUND_OFF;
        }
    }

    public int getSound() {
        return this.sound;
    }

    /**
     * Returns name of the medicine
     *
     * @return Name of the medicine
     */
    public String getMedicineName() {
        return this.medicineName;
    }

    /**
     * Returns description of the medicine
     *
     * @return Description of the medicine
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the photo location on the hard disk
     *
     * @return Photo location on hard disk
     */
    public String getPhoto() {
        // Null and empty paths both yield the placeholder "onbekend".
        if (this.photo != null && !this.photo.isEmpty()) {
            return this.photo;
        } else {
            return "onbekend";
        }
    }

    public String getThumb() {
        // Unlike getPhoto, only null yields "onbekend"; an empty thumb path is returned as it is.
        if (this.thumb == null) {
            return "onbekend";
        } else {
            return this.thumb;
        }
    }

    /**
     * Returns a list containing all the medicine times
     *
     * @return List containing a time and all its dosis
     */
    public List<MedicineDataAlarm> getAlarms() {
        return this.alarms;
    }

    /**
     * Returns the alarm with the given ID if found, otherwise null
     *
     * @return Alarm with the given ID
     */
    public MedicineDataAlarm getAlarm(int id) {
        // Alarm ids are longs and the int argument is widened for the comparison. The first match
        // wins.
        for (MedicineDataAlarm alarm : this.alarms) {
            if (alarm.getId() == id) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Replaces already existing alarm with same ID
     *
     * @param alarm Alarm to replace original
     */
    private void replaceAlarm(MedicineDataAlarm alarm) {
        // The replacement is appended at the end of the list, so the alarm's position changes.
        for (int i = 0; i < this.alarms.size(); i++) {
            if (this.alarms.get(i).getId() == alarm.getId()) {
                this.alarms.remove(i);
                this.alarms.add(alarm);
            }
        }
    }

    /**
     * Returns real-time alarm status
     *
     * @return Real-time alarm status (on/off)
     *
     * @see MedicineData#ALARM_ON
     * @see MedicineData#ALARM_OFF
     */
    public String getAlarmStatus() {
        return this.alarmStatus;
    }

    /**
     * Returns repetition used for medicineName schedule
     *
     * @return Repetition
     */
    public int getRepetition() {
        return this.repetition;
    }

    /**
     * The day the medicineName cycle is set to start on
     *
     * @return Starting day
     */
    public String getStartingDay() {
        return this.starting_day;
    }

    /**
     * Returns bitmap encoded photo of the medicine
     *
     * @return Bitmap photo
     */
    public Bitmap getBitmap() {
        return this.bm;
    }

//------------- Less predefined methods --------------//

    /**
     * Finds the alarm in this cycle that has to be triggered first
     *
     * @return The first alarm
     */
    public MedicineDataAlarm getFirstAlarmToTrigger() {
        // Sorts this.alarms in place by milliTime, so the order seen through getAlarms, getTimes
        // and getMilliTimes changes as well. The milliTime values must be current (see
        // setAlarmMilliTimes). An empty list gives null.
        if (this.alarms.size() > 0) {
            Collections.sort(this.alarms);
            return this.alarms.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns a list of all the times for each medicineName in the given cycle that will trigger the alarm
     *
     * @return List of times
     */
    public List<ParcelableTime> getTimes() {
        List<ParcelableTime> times = new ArrayList<>();
        // One entry per alarm, in the list's current order.
        for (MedicineDataAlarm alarm : this.alarms) {
            times.add(alarm.getParcelableTime());
        }
        return times;
    }

    /**
     * @return List of times in millis
     */
    public List<Long> getMilliTimes() {
        List<Long> times = new ArrayList<>();
        for (MedicineDataAlarm alarm : this.alarms) {
            times.add(alarm.getMilliTime());
        }
        return times;
    }

//------------- Constructive methods --------------//

    /**
     * Makes it possible to set or overwrite MedicineData ID
     * @param id Medicine data id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Makes it possible to set or overwrite medicineName name
     *
     * @param medicineName Name of the medicine cycle
     */
    public void setMedicineName(String medicineName) {
        if (medicineName != null) {
            this.medicineName = medicineName;
        }
    }

    /**
     * Makes it possible to set or overwrite medicineName description
     *
     * @param description Medicine description
     */
    public void setDescription(String description) {
        if (description != null) {
            this.description = description;
        }
    }

    /**
     * Makes it possible to set or overwrite photo file location
     *
     * @param path Location of photo on hard disk
     */
    public void setPhoto(String path) {
        if (path != null) {
            this.photo = path;
        }
    }

    public void setThumb(String path) {
        if (path != null) {
            this.thumb = path;
        }
    }

    public void setStartDate(Long startDate) {
        Log.e("setSD", "" + startDate);
        this.startDate = startDate;
    }

    public void setStartDate(String startDate) {
        // A null or non-numeric string throws NumberFormatException.
        this.startDate = Long.valueOf(startDate);
    }

    public Long getStartDate() {
        return this.startDate;
    }

    /**
     * Makes it possible to set or overwrite medicineName repetition variable
     *
     * @param repetition Repetition
     */
    public void setRepetition(int repetition) {
        this.repetition = repetition;
    }

    /**
     * Makes it possible to set or overwrite the alarm status
     *
     * @param alarmStatus Alarm status
     */
    public void setAlarmStatus(boolean alarmStatus) {
        if (alarmStatus) {
            this.alarmStatus = ALARM_ON;
        } else {
            this.alarmStatus = ALARM_OFF;
        }
    }

    public void setAlarmStatus(String alarmStatus) {
        // alarmStatus must not be null.
        if (alarmStatus.equals(ALARM_ON) || alarmStatus.equals(ALARM_OFF)) {
            this.alarmStatus = alarmStatus;
        }
    }

    /**
     * Makes it possible to set or overwrite repetition used for medicineName schedule
     *
     * @param repetition Repetition as a String
     */
    public void setRepetition(String repetition) {
        if (repetition != null) {
            // Null keeps the old value; a non-numeric string throws NumberFormatException.
            this.repetition = Integer.parseInt(repetition);
        }
    }

    /**
     * Makes it possible to set or overwrite the day medicineName has to start on
     *
     * @param starting_day Starting day
     */
    public void setStarting_day(String starting_day) {
        if (starting_day != null) {
            this.starting_day = starting_day;
        }
    }

    /**
     * Sets the given Bitmap as the medicineName image
     *
     * @param bm Image bitmap
     */
    public void setBitmap(Bitmap bm) {
        this.bm = bm;
    }

//------------- Destructive methods --------------//

    /**
     * Adds alarm to the alarm schedule
     *
     * @param alarm Alarm with a time and a dosage
     * @throws Exception if there already is an alarm with the same time
     */
    public void addAlarm(Context context, MedicineDataAlarm alarm) throws Exception {
        // The index is assigned before the time check. When findDoubleTime throws, the alarm
        // already carries a new index but is not added. The exception message is the localized
        // double_time text.
        alarm.setIndex(findFreeIndex());
        alarm.setParcelableTime(findDoubleTime(context, alarm.getParcelableTime()));
        this.alarms.add(alarm);
    }

    /**
     * Adds alarm from database to medicineName cycle,
     * time is already checked and the connection with the medicineName id must exist
     *
     * @param alarm Alarm from Database
     */
    public void addAlarmFromDB(MedicineDataAlarm alarm) {
        // No duplicate-time check here; only the index is assigned.
        alarm.setIndex(findFreeIndex());
        this.alarms.add(alarm);
    }

    /**
     * Returns first alarm having the given index, else null
     *
     * @param index Index belonging to the {@link MedicineDataAlarm} to find
     * @return Alarm with correct index
     */
    public MedicineDataAlarm findAlarmByIndex(int index) {
        for (MedicineDataAlarm medicineDataAlarm : this.alarms) {
            if (medicineDataAlarm.getIndex() == index) {
                return medicineDataAlarm;
            }
        }
        return null;
    }

    /**
     * This method checks whether the time of a new alarm collides with an already existing dosing
     *
     * @param context Context
     * @param time    Time to check
     * @return The checked time (if no error)
     * @throws Exception if there already is an alarm with the given time
     */
    public ParcelableTime findDoubleTime(Context context, ParcelableTime time) throws Exception {
        // The identity test means an alarm whose own ParcelableTime object is passed in never
        // collides with itself. Hours and minutes are compared with equals on the values
        // ParcelableTime returns, so both sides need the same form to match.
        for (MedicineDataAlarm alarm : this.alarms) {
            ParcelableTime t = alarm.getParcelableTime();
            Log.i("comparison", t.getHours() + ", " + time.getHours() + " | " + t.getMinutes() + ", " + time.getMinutes());
            if (t != time && t.getHours().equals(time.getHours()) && t.getMinutes().equals(time.getMinutes())) {
                //user can't add times that already exist
                throw new Exception(context.getResources().getString(R.string.double_time));
            }
        }
        return time;
    }

    /**
     * Removes the alarm with the given index if found
     *
     * @param index            Index of the alarm to remove
     * @return Alarm that was removed
     */
    public MedicineDataAlarm removeAlarm(int index) {
        // Only the first alarm with this index is removed. Returns null when none matches.
        for (int i = 0; i < this.alarms.size(); i++) {
            if (this.alarms.get(i).getIndex() == index) {
                Log.i("Alarm removed", "MedicineID: " + this.alarms.get(i).getMedicineId() + ", AlarmID: " + this.alarms.get(i).getId());
                return this.alarms.remove(i);
            }
        }
        return null;
    }

    /**
     * Removes the given {@link MedicineDataAlarm} from the list of {@link MedicineDataAlarm}s of this {@link MedicineData}
     *
     * @param medicineDataAlarm {@link MedicineDataAlarm} to remove
     * @return MedicineDataAlarm that was removed
     */
    public MedicineDataAlarm removeAlarm(MedicineDataAlarm medicineDataAlarm){
        // Removal goes by index, not by object identity, so the alarm removed is whichever one
        // first holds this index.
        return removeAlarm(medicineDataAlarm.getIndex());
    }

    /**
     * Finds an index for an {@link MedicineDataAlarm} that is not taken yet
     *
     * @return The first available index
     */
    private int findFreeIndex() {
        int index = 1;
        boolean indexFree;
        do {
            indexFree = true;
            // Check if index is in a duplicate
            for (MedicineDataAlarm alarm : this.alarms) {
                if (alarm.getIndex() == index) {
                    indexFree = false;
                    index++;
                }
            }
        }
        while (!indexFree);

        return index;
    }

    public void setAlarmMilliTimes() {
        // Overwrites every alarm's milliTime from startDate and that alarm's time. Sorting in
        // getFirstAlarmToTrigger and getMilliTimes both read milliTime, so call this after
        // startDate or any time changes.
        for (MedicineDataAlarm alarm : this.alarms) {
            alarm.setMilliTime(ParcelableTime.getFutureAlarmClockTimeInMillis(this.startDate, alarm.getParcelableTime()));
        }
    }

    public static final Creator<MedicineData> CREATOR = new Creator<MedicineData>() {
        public MedicineData createFromParcel(Parcel source) {
            return new MedicineData(source);
        }

        public MedicineData[] newArray(int size) {
            return new MedicineData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeLong(this.id);
            dest.writeString(this.medicineName);
            dest.writeString(this.description);
            dest.writeString(this.photo);
            dest.writeString(this.thumb);
            dest.writeString(this.starting_day);
            dest.writeInt(this.repetition);
            dest.writeString(this.alarmStatus);
            dest.writeTypedList(this.alarms);
            dest.writeInt(this.vibration);
            dest.writeInt(this.sound);
            dest.writeLong(this.startDate);
        } catch (Exception e) {
            Log.e("MDWriteParcel", e.toString());
        }
    }
}
