/*
 * Carries one person's emergency profile between screens through Parcels. Status flags are held as
 * the strings "1" and "0" from CommunicationStatus. The overdue choice is held as an index that
 * EmergencyOverdue maps to milliseconds. AllergyDialog appends to or edits the allergy list in
 * place before the record is saved through SQLMedicineHelper.updateExtraData.
 */
package com.cyrorio.medicijncontrole.extra;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Personal and emergency-contact data with allergies. Parceling covers id, names, email, phone,
 * both communication statuses, overdue index, blood type, emergency status, message and allergies.
 */
public class ExtraPersonalData implements Parcelable {

	/**
	 * Maps on and off to the strings "1" and "0" that the status fields store.
	 */
	public enum CommunicationStatus {
		COMMUNICATION_ON("1"), COMMUNICATION_OFF("0");

		private String status;

		private CommunicationStatus(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}
	}
	
	
	/**
	 * Pairs each overdue choice with the index stored in emergencyOverdue and a duration; NONE has
	 * index 0 and millis -1.
	 */
	public enum EmergencyOverdue {
		/**
		 * The second value is in milliseconds. For example, MIN15 is 15*60*1000 = 900000 and
		 * HOUR24 is 86400000, which still fits in an int.
		 */
		NONE(0,-1), MIN15(1,15*60*1000), MIN30(2,30*60*1000), HOUR1(3,60*60*1000), HOUR2(4,60*60*1000*2), HOUR3(5,60*60*1000*3), HOUR6(6,60*60*1000*6), HOUR12(7,60*60*1000*12),HOUR24(8,60*60*1000*24);
		private int millis;
		private int arrayIndex;
		
		
		EmergencyOverdue(int arrayIndex, int millis){
			this.arrayIndex = arrayIndex;
			this.millis = millis;			
		}
		
		public int getMillis(){
			return millis;
		}
		
		public int getIndex(){
			return arrayIndex;
		}
		
		/**
		 * Linear search by index; for example, index 3 gives HOUR1's 3600000. An index with no
		 * match, such as 9 or -1, returns 0, while index 0 returns NONE's -1, so callers see these
		 * two cases differently.
		 */
		public static int getMillisByIndex(int index){
			
			for(EmergencyOverdue overdue: EmergencyOverdue.values()){
			
				if(overdue.getIndex() == index){
					return overdue.getMillis();
				}
			}
						
			return 0;
		}
	}

	/**
	 * Stays -1 until setId or a parcel sets a real id.
	 */
	private long id = -1;
	private String ownerName = "";
	private String emergencyName = "";	
	private String emergencyEmail = "";
	private String emergencyPhone = "";
	
	/**
	 * Both start as the empty string, which matches neither "1" nor "0" until a status setter
	 * runs.
	 */
	private String communicationEmail = "";
	private String communicationPhone = "";
	
	private String message = "";
			
	/**
	 * Starts off ("0"); setEmergencyStatus(String) stores any string without checking it, unlike
	 * the communication setters.
	 */
	private String emergencyStatus = CommunicationStatus.COMMUNICATION_OFF.getStatus();	
	private int bloodType = 0;
	
	private int emergencyOverdue = 0; // index of an EmergencyOverdue value
	
	private List<AllergyData> allergyList = new ArrayList<AllergyData>();

	/**
	 * Reads fields in the exact order writeToParcel writes them, with the overdue index before
	 * blood type, so any change to one side must be mirrored on the other. Allergies are appended
	 * to the list created by the field initializer.
	 */
	public ExtraPersonalData(Parcel in) {
		if (in != null) {
			id = in.readLong();
			ownerName = in.readString();
			emergencyName = in.readString();	
			emergencyEmail = in.readString();
			emergencyPhone = in.readString();
			communicationEmail = in.readString();
			communicationPhone = in.readString();
			emergencyOverdue = in.readInt();
			bloodType = in.readInt();
			emergencyStatus = in.readString();
			message = in.readString();
			in.readTypedList(allergyList, AllergyData.CREATOR);
					
		}
	}

	public static final Parcelable.Creator<ExtraPersonalData> CREATOR = new Parcelable.Creator<ExtraPersonalData>() {

		@Override
		public ExtraPersonalData createFromParcel(Parcel in) {
			return new ExtraPersonalData(in);
		}

		@Override
		public ExtraPersonalData[] newArray(int size) {
			return new ExtraPersonalData[size];
		}
	};

	public static boolean convertStatusToBool(CommunicationStatus status) {

		return status.equals(CommunicationStatus.COMMUNICATION_ON);
	}


	/**
	 * Calls equals on status, so a null status throws NullPointerException; any string other than
	 * "1" gives false.
	 */
	public static boolean convertStatusToBool(String status) {
		return status.equals(CommunicationStatus.COMMUNICATION_ON.getStatus());
	}


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getOwnerName(){
		return ownerName;
	}
	
	public void setOwnerName(String ownerName){
		this.ownerName = ownerName;		
	}	
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}	

	public String getEmergencyPhone() {
		return emergencyPhone;
	}
	
	public void setEmergencyPhone(String phoneNumber) {
		emergencyPhone = phoneNumber;
	}

	public String getEmergencyName() {
		return emergencyName;
	}

	public void setEmergencyName(String name) {
		this.emergencyName = name;
	}

	public String getEmergencyEmail() {
		return emergencyEmail;
	}

	public void setEmergencyEmail(String email) {
		this.emergencyEmail = email;
	}

	public String getCommunicationEmailStatus() {
		return communicationEmail;
	}

	public void setCommunicationEmailStatus(CommunicationStatus status) {
		
		communicationEmail = status.getStatus();
		
	}

	/**
	 * Unknown strings are ignored; for example, "2" leaves the previous value, which may still be
	 * the initial empty string. The phone setter below works the same way.
	 */
	public void setCommunicationEmailStatus(String statusStr) {
		boolean statusExists = false;
		for (CommunicationStatus status : CommunicationStatus.values()) {
			if (status.getStatus().equals(statusStr)) {
				statusExists = true;
				break;
			}
		}
		if(statusExists){
			this.communicationEmail = statusStr;
		}
	}

	public String getCommunicationPhoneStatus() {
		return communicationPhone;
	}

	public void setCommunicationPhoneStatus(CommunicationStatus status) {
		communicationPhone = status.getStatus();
	}

	public void setCommunicationPhoneStatus(String statusStr) {
		boolean statusExists = false;
		for (CommunicationStatus status : CommunicationStatus.values()) {
			if (status.getStatus().equals(statusStr)) {
				statusExists = true;
				break;
			}
		}
		if(statusExists){
			this.communicationPhone = statusStr;
		}
	}
	
	public int getEmergencyOverdueIndex() {		
		return emergencyOverdue;
	}
	
	public void setEmergencyOverdueIndex(int index) {		
		this.emergencyOverdue = index;
	}

	public int getBloodType() {
		return bloodType;
	}

	public void setEmergencyStatus(String status) {
		this.emergencyStatus = status;
	}
	
	/**
	 * true stores "1" and false stores "0".
	 */
	public void setEmergencyStatus(boolean value) {
		if(value){
			this.emergencyStatus = CommunicationStatus.COMMUNICATION_ON.getStatus();
		}else if(!value){
			this.emergencyStatus = CommunicationStatus.COMMUNICATION_OFF.getStatus();
		}
	}
	
	public String getEmergencyStatus() {
		return emergencyStatus;
	}

	public void setBloodType(int type) {
		bloodType = type;
	}

	/**
	 * Returns the list itself, so adding through it, as addAllergy does, changes this record.
	 */
	public List<AllergyData> getAllergies() {
		return allergyList;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show up in this record and
	 * in its parcels.
	 */
	public void setAllergies(List<AllergyData> allergies) {
		this.allergyList = allergies;
	}

	public void addAllergy(AllergyData allergie) {
		Log.i("PersonalData.addAllergy", allergie.getAllergy());
		allergyList.add(allergie);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(ownerName);
		dest.writeString(emergencyName);
		dest.writeString(emergencyEmail);
		dest.writeString(emergencyPhone);
		dest.writeString(communicationEmail);
		dest.writeString(communicationPhone);
		dest.writeInt(emergencyOverdue);
		dest.writeInt(bloodType);
		dest.writeString(emergencyStatus);
		dest.writeString(message);
		// writeTypedList writes each AllergyData through its writeToParcel, matching readTypedList
		// with AllergyData.CREATOR on the reading side.
		dest.writeTypedList(allergyList);		
	}

}
