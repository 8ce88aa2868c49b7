/*
 * Holds one allergy entry (row id, owning personal-data id and allergy text) and carries it
 * through Parcels, so ExtraPersonalData can parcel its allergy list.
 */
package com.cyrorio.medicijncontrole.extra;

import android.os.Parcel;
import android.os.Parcelable;

public class AllergyData implements Parcelable {
	
	public static final int ID_NEW_RECORD = -1;
	
	/**
	 * Starts at -1 and keeps that value in an entry built from a null parcel, as AllergyDialog
	 * builds new allergies, until setId changes it.
	 */
	private int id = ID_NEW_RECORD;
	private int personalId;
	private String allergy; 
	
	/**
	 * Reads id, personalId and allergy in the order writeToParcel writes them, so the two must
	 * change together.
	 */
	public AllergyData(Parcel in){
		
		if(in != null){
			id = in.readInt();
			personalId = in.readInt();
			allergy = in.readString();
		}
	}
	
	public static final Parcelable.Creator<AllergyData> CREATOR = new Parcelable.Creator<AllergyData>() {

		@Override
		public AllergyData createFromParcel(Parcel in) {
			return new AllergyData(in);
		}

		@Override
		public AllergyData[] newArray(int size) {
			return new AllergyData[size];
		}
	};
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}	
	public int getPersonalId() {
		return personalId;
	}
	public void setPersonalId(int personalId) {
		this.personalId = personalId;
	}
	public String getAllergy() {
		return allergy;
	}
	public void setAllergy(String allergy) {
		this.allergy = allergy;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(personalId);
		dest.writeString(allergy);
	}

}
