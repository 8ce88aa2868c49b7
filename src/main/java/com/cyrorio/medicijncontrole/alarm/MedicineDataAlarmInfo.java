/*
 * Carries the flat data of one alarm of one medicine (ids, name, description, dosis, time text,
 * photo and thumbnail paths, repetition, trigger and postpone times, pending id, vibration and
 * sound flags) so it can be passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel read and write the fields in one fixed order, and compareTo orders
 * instances by milliTime so a list sorts from earliest to latest trigger. The setters store values
 * as given, apart from the null checks on the repetition text and the thumb path.
 */
package com.cyrorio.medicijncontrole.alarm;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * MedicineDataAlarmInfo class
 * <p/>
 * Light weighted object mapping a {@link MedicineData} together with one of its
 * {@link MedicineDataAlarm}s. It holds the name, description, photo, dosis, time
 * and other information needed for a single alarm.
 */
public class MedicineDataAlarmInfo implements Parcelable, Comparable<MedicineDataAlarmInfo> {
    private int medicineId;
    private int alarmId;
    private String medicineName;
    private String description;
    private String dosisContent;
    private String time;
    private String photo;
    private String thumb;
    private int repetition;
    private long milliTime;
    /**
     * Starts at -1, the same default MedicineDataAlarm uses for its postpone value; a Parcel read
     * overwrites it with whatever was written.
     */
    private long postpone = -1;
    private int pendingId;
    /**
     * Vibration and sound start switched on; unlike MedicineData, setVibration and setSound here
     * store any int without mapping it to the on or off constant.
     */
    private int vibration = MedicineData.VIBRATION_ON;
    private int sound = MedicineData.SOUND_ON;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with thumb after postpone
     * rather than next to photo; changing either method's order without the other shifts every
     * later value. A null Parcel leaves all defaults, and an exception mid-read is only logged, so
     * fields read before it keep their values and the rest keep their defaults.
     */
    public MedicineDataAlarmInfo(Parcel in) {
        if (in != null) {
            try{
                this.medicineId = in.readInt();
                this.alarmId = in.readInt();
                this.medicineName = in.readString();
                this.description = in.readString();
                this.dosisContent = in.readString();
                this.time = in.readString();
                this.photo = in.readString();
                this.repetition = in.readInt();
                this.pendingId = in.readInt();
                this.milliTime = in.readLong();
                this.postpone = in.readLong();
                this.thumb = in.readString();
                this.vibration = in.readInt();
                this.sound = in.readInt();
            } catch (Exception e) {
                Log.e("MDA_INFO_constructor", e.toString());
            }
        }
    }

    /**
     * Orders by trigger time ascending: milliTime 1000 against 2000 gives -1, and two alarms due
     * at the same millisecond compare as 0, so a sort keeps no further order between them.
     */
    @Override
    public int compareTo(MedicineDataAlarmInfo alarmInfo) {
        if (this.milliTime < alarmInfo.getMilliTime()) {
            return -1;
        } else if(this.milliTime > alarmInfo.getMilliTime()) {
            return 1;
        } else {
            return 0;
        }
    }

    public int getPendingId() {
        return pendingId;
    }

    public void setPendingId(int pendingId) {
        this.pendingId = pendingId;
    }

    public int getMedicineId() {
        return medicineId;
    }

    public void setMedicineId(int medicineId) {
        this.medicineId = medicineId;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDosisContent() {
        return dosisContent;
    }

    /**
     * Setter for the value getDosisContent returns, despite the shorter name.
     */
    public void setDosis(String dosisContent) {
        this.dosisContent = dosisContent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getRepetition() {
        return repetition;
    }

    /**
     * A null string leaves the current repetition unchanged; text that is not a whole number makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public void setRepetition(String repetition) {
        if (repetition != null) {
            this.repetition = Integer.parseInt(repetition);
        }
    }

    public void setRepetition(int repetition) {
        this.repetition = repetition;
    }

    public void setMilliTime(Long milliTime) {
        this.milliTime = milliTime;
    }

    /**
     * No null check here: Long.parseLong throws NumberFormatException on null or non-numeric text,
     * and that exception reaches the caller.
     */
    public void setMilliTime(String milliTime) {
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
     * Set postpone time in millis
     *
     * @param postponeMillis Postpone in milliseconds
     */
    public void setPostpone(Long postponeMillis) {
        this.postpone = postponeMillis;
    }

    /**
     * Set postpone time in millis
     *
     * @param postponeMillis Postpone in milliseconds
     */
    public void setPostpone(String postponeMillis) {
        // Like setMilliTime(String), a null or non-numeric argument throws NumberFormatException.
        this.postpone = Long.parseLong(postponeMillis);
    }

    /**
     * Get postpone time in millis
     *
     * @return Postpone in milliseconds
     */
    public Long getPostpone() {
        return this.postpone;
    }

    /**
     * Set the thumbnail path
     *
     * @param thumb Path of the thumbnail
     */
    public void setThumb(String thumb) {
        if (thumb != null) {
            this.thumb = thumb;
        }
    }

    /**
     * Get the thumbnail path
     *
     * @return Path of the thumbnail
     */
    public String getThumb() {
        // A null thumb, which setThumb never stores but a Parcel read can, is reported as the
        // placeholder "onbekend", the same text MedicineData returns.
        if (this.thumb == null) {
            return "onbekend";
        }
        return this.thumb;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    public int getVibration() {
        return this.vibration;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public int getSound() {
        return this.sound;
    }

    //----------- Required Parcelable methods ----------//

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must stay in step with the Parcel constructor; an exception while writing is
     * only logged, leaving a partly written Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(this.medicineId);
            dest.writeInt(this.alarmId);
            dest.writeString(this.medicineName);
            dest.writeString(this.description);
            dest.writeString(this.dosisContent);
            dest.writeString(this.time);
            dest.writeString(this.photo);
            dest.writeInt(this.repetition);
            dest.writeInt(this.pendingId);
            dest.writeLong(this.milliTime);
            dest.writeLong(this.postpone);
            dest.writeString(this.thumb);
            dest.writeInt(this.vibration);
            dest.writeInt(this.sound);
        } catch (Exception e) {
            Log.e("MDA_INFOWriteParcel", e.toString());
        }
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<MedicineDataAlarmInfo> CREATOR = new Parcelable.Creator<MedicineDataAlarmInfo>() {
        public MedicineDataAlarmInfo createFromParcel(Parcel source) {
            return new MedicineDataAlarmInfo(source);
        }

        public MedicineDataAlarmInfo[] newArray(int size) {
            return new MedicineDataAlarmInfo[size];
        }
    };
}
