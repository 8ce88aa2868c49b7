/*
 * Holds one medication history entry (medicine name, dose, formatted date text, epoch-millisecond
 * time and a taken/not-taken flag) and carries it through Android Parcels. Callers build entries
 * with new MedicineHistory(null), fill them through the setters and pass them to
 * SQLMedicineHelper.insertHistory. The parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.cyrorio.medicijncontrole.alarm;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class MedicineHistory implements Parcelable{
	
	public static final int TAKEN_IN = 1;
	public static final int NOT_TAKEN_IN = 0;
	private int id;
	private String medicineName;
	private String dose;
	private String dateTime;
	private long millitime;
	/**
	 * Defaults to TAKEN_IN, so an entry built from a null parcel counts as taken unless setTakenIn
	 * changes it. OnAlarmInteractionReceiver relies on this when it logs a confirmed dose.
	 */
	private int takenIn = TAKEN_IN;
	
	
	public MedicineHistory(Parcel in){		
		// A null parcel skips all reads and keeps the defaults: id 0, null strings, millitime 0
		// and takenIn 1. If a read throws, the error is only logged and the later fields keep
		// their defaults.
		if(in != null) {
			try{
				id = in.readInt();			
				medicineName = in.readString();
				dose = in.readString();
				dateTime = in.readString();
				millitime = in.readLong();
				takenIn = in.readInt();
			}catch(Exception e){
				Log.e("MedicineHistory", e.toString());
			}
		}
		
	}
	

	public static final Parcelable.Creator<MedicineHistory> CREATOR = new Parcelable.Creator<MedicineHistory>() {

		@Override
		public MedicineHistory createFromParcel(Parcel in) {
			return new MedicineHistory(in);
		}

		@Override
		public MedicineHistory[] newArray(int size) {
			return new MedicineHistory[size];
		}
	};
	
	public int getId(){
		return id;
	}
	public void setId(int id){
		this.id = id;
	}
	public String getMedicineName(){
		return medicineName;
	}
	
	public void setMedicineName(String medicineName){
		this.medicineName = medicineName;
	}
	public String getDose(){
		return dose;
	}
	
	public void setDose(String dose){
		this.dose = dose;
	}
		
	public String getDateTime(){
		return dateTime;
	}
	
	public void setDateTime(String dateTime){
		this.dateTime = dateTime;
	}
	public long getMillitime(){
		return millitime;
	}
	public void setMillitime(long millitime){
		this.millitime = millitime;
	}
	
	public int getTakenIn(){
		return takenIn;
	}
	public void setTakenIn(int value){
		takenIn = value;
	}
	
	/**
	 * Flips 1 to 0 and 0 to 1; any other stored value is left unchanged.
	 */
	public void swapTakenIn(){
		if(takenIn == TAKEN_IN){
			takenIn = NOT_TAKEN_IN;
		}else if(takenIn == NOT_TAKEN_IN){
			takenIn = TAKEN_IN;
		}		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try{
			dest.writeInt(id);
			dest.writeString(medicineName);
			dest.writeString(dose);
			dest.writeString(dateTime);
			dest.writeLong(millitime);
			dest.writeInt(takenIn);
		}catch(Exception e){
			Log.e("MedicineHistory", e.toString());
		}
		
	}
}
