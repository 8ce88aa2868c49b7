/*
 * Stores and reads the app's medicines, their alarms, intake history, one personal emergency
 * record and its allergies in a local SQLite database through Android's SQLiteOpenHelper. Model
 * objects are turned into ContentValues for inserts and updates. They are rebuilt by walking
 * cursors whose column positions follow either the CREATE TABLE statements in onCreate or an
 * explicit SELECT list. Medicines and alarms are linked by alarms.medicine_id and joined in Java
 * (readMedicines, getMedicine) or in SQL (getAlarmInfo, getAllAlarmInfo). Most public methods end
 * by closing the shared database, so the next call reopens it through getWritableDatabase or
 * getReadableDatabase.
 */
package com.cyrorio.medicijncontrole.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyrorio.medicijncontrole.alarm.MedicineData;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarm;
import com.cyrorio.medicijncontrole.alarm.MedicineDataAlarmInfo;
import com.cyrorio.medicijncontrole.alarm.MedicineHistory;
import com.cyrorio.medicijncontrole.extra.AllergyData;
import com.cyrorio.medicijncontrole.extra.ExtraPersonalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Database helper
 * Manages the database to store medicine, alarm and personal data
 *
 */
public class SQLMedicineHelper extends SQLiteOpenHelper{

    /**
     * Constructor
     */
    public SQLMedicineHelper(Context context){
        // Passes DBNAME and VERSION to SQLiteOpenHelper, which opens or creates the database file
        // on the first getWritableDatabase or getReadableDatabase call and runs onCreate only when
        // the file does not exist yet; the null factory selects the default cursor.
        super(context, DBNAME, null, VERSION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the cursor indexes used by readMedicines and getMedicine,
        // which read SELECT * by position: index 0 is id and index 10 is start_date, so adding or
        // reordering columns shifts every getX(n) call for this table. IF NOT EXISTS lets the
        // statements run against existing tables without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+MEDICINES+"("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, medicine_name TEXT, description TEXT, photo TEXT, repetition TEXT, starting_day TEXT,alarm_status TEXT, vibration INTEGER,sound INTEGER,thumb TEXT,start_date INTEGER);");
        // Each alarm row belongs to one medicine through medicine_id. millitime and postpone are
        // stored as text written with String.valueOf, while pending_id is an integer.
        // deleteMedicine removes a medicine's alarm rows itself before the medicine row.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ALARMS+"("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, medicine_id INTEGER,millitime TEXT,postpone TEXT,time TEXT,dosis TEXT,alarm_days TEXT, pending_id INTEGER,FOREIGN KEY (medicine_id) REFERENCES "+MEDICINES+"(id));");
        // History rows copy the medicine name and dose as text instead of storing a medicine id,
        // so entries keep their values after the medicine row is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+HISTORY+"("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, medicine_name TEXT,dose TEXT,date_time TEXT,millitime TEXT,taken_in INTEGER);");
        // Holds the personal emergency record; readExtraData uses only the first row returned, and
        // updateExtraData inserts only when the passed object has id -1.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+EXTRA_DATA+"("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, owner_name TEXT,blood_type INTEGER,emergency_name TEXT,emergency_email TEXT,emergency_phone TEXT,communication_email TEXT,communication_phone TEXT,emergency_overdue INTEGER,emergency_status TEXT,message TEXT);");
        // Allergies point to the personal record through personal_id, which updateExtraData fills
        // from the record's id after that record is inserted or updated.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ALLERGIES+"("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, personal_id INTEGER,allergy TEXT);");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i2) {
    }

    /**
     * Updates or inserts extra medical data into the database
     */
    public void updateExtraData(ExtraPersonalData extraData){
        // The personal record is written first so that a newly inserted record has its row id
        // before the allergy loop copies that id into personal_id. Any exception in the block is
        // caught and logged, and rows already written stay in place.
        try{
            ContentValues values = new ContentValues();
            values.put("owner_name",extraData.getOwnerName());
            values.put("blood_type",extraData.getBloodType());
            values.put("emergency_name",extraData.getEmergencyName());
            values.put("emergency_email",extraData.getEmergencyEmail());
            values.put("emergency_phone",extraData.getEmergencyPhone());
            values.put("communication_email",extraData.getCommunicationEmailStatus());
            values.put("communication_phone",extraData.getCommunicationPhoneStatus());
            values.put("emergency_overdue",extraData.getEmergencyOverdueIndex());
            values.put("emergency_status",extraData.getEmergencyStatus());
            values.put("message",extraData.getMessage());
            // Id -1 marks a record that was never saved. insert returns the new row id, or -1 on
            // failure, and that value is stored on the object so the next call takes the update
            // branch. An update whose id matches no row changes nothing and inserts nothing.
            if(extraData.getId()== -1){
                long id = getWritableDatabase().insert(EXTRA_DATA,null,values);
                extraData.setId(id);
            } else {
                //if has set ID before
                getWritableDatabase().update(EXTRA_DATA,values,"id = "+extraData.getId(),null);
            }

            // Every allergy in the list is written whether or not it changed, and each is tied to
            // the current record's id. Allergies dropped from the list stay in the table unless
            // deleteAllergy is called for them.
            for(AllergyData allergyData: extraData.getAllergies()){
                Log.i("allergyData", allergyData.getId() +", "+allergyData.getAllergy() );
                // New allergies are those with id -1. The row id returned by insert is written
                // back, so a later save updates this row instead of inserting it again.
                if(allergyData.getId()== AllergyData.ID_NEW_RECORD){
                    ContentValues allergyValues = new ContentValues();
                    allergyValues.put("personal_id",extraData.getId());
                    allergyValues.put("allergy",allergyData.getAllergy());
                    allergyData.setId((int) getWritableDatabase().insert(ALLERGIES, null, allergyValues));
                } else {
                    ContentValues allergyValues = new ContentValues();
                    allergyValues.put("personal_id", extraData.getId());
                    allergyValues.put("allergy", allergyData.getAllergy());
                    getWritableDatabase().update(ALLERGIES, allergyValues, "id=" + allergyData.getId(), null);
                }
            }
            // Closing ends the shared connection; the next helper call reopens it.
            getWritableDatabase().close();
        } catch(Exception e){
            Log.e("SQL insertPersonalData", e.toString());
        }
    }

    /**
     * Deletes an allergy from the database
     */
    public void deleteAllergy(AllergyData allergyData){
        // Deletes by row id only; an id that matches no stored row deletes nothing.
        getWritableDatabase().delete(ALLERGIES, "id=" + allergyData.getId(), null);
        getWritableDatabase().close();
    }

    /**
     * Reads the medical data and allergies from the database
     * @return Medical data for the emergency screen
     */
    public ExtraPersonalData readExtraData(){
        // Starts from an empty record, which is returned unchanged when the table has no row or
        // the query throws, so callers always get an object and never null.
        ExtraPersonalData extraData = new ExtraPersonalData(null);
        try{
            // Both tables are read in full: one personal record is used, and every allergy row is
            // attached to it whatever its personal_id.
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM "+EXTRA_DATA, null);
            Cursor allergyCursor = getReadableDatabase().rawQuery("SELECT * FROM "+ALLERGIES, null);
            // Only the first row is read. Indexes 0 to 10 follow the extra_data column order in
            // onCreate, so blood_type at 2 and emergency_overdue at 8 come back as ints.
            if(cursor.moveToFirst()){
                extraData.setId(cursor.getInt(0));
                extraData.setOwnerName(cursor.getString(1));
                extraData.setBloodType(cursor.getInt(2));
                extraData.setEmergencyName(cursor.getString(3));
                extraData.setEmergencyEmail(cursor.getString(4));
                extraData.setEmergencyPhone(cursor.getString(5));
                extraData.setCommunicationEmailStatus(cursor.getString(6));
                extraData.setCommunicationPhoneStatus(cursor.getString(7));
                extraData.setEmergencyOverdueIndex(cursor.getInt(8));
                extraData.setEmergencyStatus(cursor.getString(9));
                extraData.setMessage(cursor.getString(10));
            }

            // The do-while starts only after moveToFirst succeeds, so an empty allergies table
            // adds nothing. Each row becomes a new AllergyData that carries its stored id, so a
            // later save updates the row instead of inserting a copy.
            if(allergyCursor.moveToFirst()){
                do{
                    AllergyData allergyData =new AllergyData(null);
                    allergyData.setId(allergyCursor.getInt(0));
                    allergyData.setPersonalId(allergyCursor.getInt(1));
                    allergyData.setAllergy(allergyCursor.getString(2));
                    extraData.addAllergy(allergyData);
                }
                while (allergyCursor.moveToNext());

            }
            cursor.close();
            allergyCursor.close();
        } catch (Exception e){
            Log.e("SQL readPersonalData", e.toString());
        }

        // Runs after the try block, so the connection is closed whether or not reading succeeded.
        getWritableDatabase().close();
        return extraData;
    }

    /**
     * Inserts a medicine history item into the database
     */
    public void insertHistory(MedicineHistory medicineHistory){
        try{
            ContentValues values = new ContentValues();
            values.put("medicine_name", medicineHistory.getMedicineName());
            values.put("dose", medicineHistory.getDose());
            values.put("date_time", medicineHistory.getDateTime());
            values.put("millitime", medicineHistory.getMillitime());
            values.put("taken_in", medicineHistory.getTakenIn());
            // The insert is made inside the log call, so deleting this log line would also delete
            // the write. The logged number is the new row id, or -1 when the insert fails.
            Log.i("SQL History Insert", getWritableDatabase().insert(HISTORY, null, values) + ": " + medicineHistory.getMedicineName() + ", " + medicineHistory.getDose() + ", " + medicineHistory.getMillitime());
            getWritableDatabase().close();
        } catch(Exception e){
            Log.e("SQL insertHistory", e.toString());
        }
    }

    /**
     * Updates a medicine history item in the database
     */
    public void updateHistory(MedicineHistory medicineHistory){
        ContentValues values = new ContentValues();
        values.put("medicine_name",medicineHistory.getMedicineName());
        values.put("dose", medicineHistory.getDose());
        values.put("date_time",medicineHistory.getDateTime());
        values.put("millitime",medicineHistory.getMillitime());
        values.put("taken_in",medicineHistory.getTakenIn());
        // Matches the row by the object's id; an id that matches no row updates nothing and
        // inserts nothing.
        getWritableDatabase().update(HISTORY, values, "id = "+medicineHistory.getId(), null);
        getWritableDatabase().close();
    }

    /**
     * Empties the medicine history table
     */
    public void clearHistory(){
        try{
            // The where clause "1" is true for every row, so all history rows are deleted; the
            // deleted-row count that delete returns is not used.
            getWritableDatabase().delete(HISTORY, "1", null);
            getWritableDatabase().close();

        } catch(Exception e){
            Log.e("SQL clear history", e.toString());
        }
    }

    /**
     * Deletes all medicine history items except the 200 most recent ones
     */
    public void clearOldHistory(){
        // Keeps the 200 rows with the largest millitime. The inner query sorts by millitime
        // descending and takes 200 rows, min picks the smallest of those as the cutoff, and rows
        // strictly below it are deleted. With 250 rows and distinct times the 200th newest is the
        // cutoff and the 50 older rows go. With 150 rows the cutoff is the oldest row and nothing
        // is deleted. Rows that share the cutoff time all stay, so more than 200 can remain.
        try{
            // The DELETE only runs once the cursor is accessed by getCount()
            Cursor cursor = getWritableDatabase().rawQuery("DELETE FROM "+HISTORY+" WHERE millitime < (SELECT min(millitime) FROM (SELECT millitime FROM "+HISTORY+" ORDER BY millitime DESC limit 200) as h2)",null);
            // The logged value counts result rows, not deleted rows, and a DELETE yields no result
            // rows.
            Log.e("cursor",""+cursor.getCount());
            cursor.close();
            getWritableDatabase().close();

        } catch(Exception e){
            Log.e("SQL clear old history", e.toString());
        }
    }

    /**
     * Reads medication history items from the database
     * @return List of medication history items
     */
    public List<MedicineHistory> readHistory(){
        // Most recently inserted first: the sort is by row id descending, not by millitime, so an
        // entry inserted later with an earlier time still appears above older inserts.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM "+HISTORY+" ORDER BY id DESC", null);
        List<MedicineHistory> historyList = new ArrayList<MedicineHistory>();
        // Indexes 0 to 5 follow the history column order in onCreate. millitime is read with
        // getLong although its column is declared TEXT, and SQLite converts the stored value when
        // read.
        if(cursor.moveToFirst()){
            do{
                MedicineHistory history = new MedicineHistory(null);
                    history.setId(cursor.getInt(0));
                    history.setMedicineName(cursor.getString(1));
                    history.setDose(cursor.getString(2));
                    history.setDateTime(cursor.getString(3));
                    history.setMillitime(cursor.getLong(4));
                    history.setTakenIn(cursor.getInt(5));
                    Log.i("SQL helper readHisory",cursor.getLong(4)+"");
                historyList.add(history);

            } while (cursor.moveToNext());
        }

        cursor.close();
        getWritableDatabase().close();
        return historyList;
    }

    /**
     * Reads all the medicines from the database
     * @return List of MedicineData
     */
    public ArrayList<MedicineData> readMedicines(){
        // Reads both tables in full through the writable connection; cursor indexes follow the
        // medicines and alarms column order in onCreate.
        Cursor medicineCursor = getWritableDatabase().rawQuery("SELECT * FROM "+MEDICINES,null);
        Cursor alarmCursor = getWritableDatabase().rawQuery("SELECT * FROM "+ALARMS,null);
        ArrayList<MedicineData> medicineDatas = new ArrayList<MedicineData>();
        ArrayList<MedicineDataAlarm> medicineDataAlarms = new ArrayList<MedicineDataAlarm>();
        // With no medicines the alarm cursor is never stepped through, and an empty list is
        // returned.
        if(medicineCursor.moveToFirst()){

            do{//Read medicine data
                MedicineData medicineData = new MedicineData(null);
                // Indexes 0 to 10 run from id to start_date; start_date is declared INTEGER but is
                // read with getString and written with String.valueOf.
                medicineData.setId(medicineCursor.getInt(0));
                medicineData.setMedicineName(medicineCursor.getString(1));
                medicineData.setDescription(medicineCursor.getString(2));
                medicineData.setPhoto(medicineCursor.getString(3));
                medicineData.setRepetition(medicineCursor.getString(4));
                medicineData.setStarting_day(medicineCursor.getString(5));
                medicineData.setAlarmStatus(medicineCursor.getString(6));
                medicineData.setVibration(medicineCursor.getInt(7));
                medicineData.setSound(medicineCursor.getInt(8));
                medicineData.setThumb(medicineCursor.getString(9));
                medicineData.setStartDate(medicineCursor.getString(10));

            Log.i("SQL read Medicine",medicineData.getId()+", name: "+medicineData.getMedicineName()+", alarmStatus: "+medicineData.getAlarmStatus());
            medicineDatas.add(medicineData);
            }
            while (medicineCursor.moveToNext());

            // All alarm rows are collected first and then attached in a nested loop that compares
            // every medicine with every alarm by medicine id. An alarm whose medicine_id matches
            // no medicine is read but attached to none, and a medicine with no matching alarms
            // keeps none.
            if(alarmCursor.moveToFirst()){
                do{ //Read alarm data
                    MedicineDataAlarm medicineDataAlarm=new MedicineDataAlarm(null);
                        medicineDataAlarm.setId(alarmCursor.getInt(0));
                        medicineDataAlarm.setMedicineId(alarmCursor.getInt(1));
                        medicineDataAlarm.setMilliTime(alarmCursor.getString(2));
                        medicineDataAlarm.setPostponeMillis(alarmCursor.getString(3));
                        medicineDataAlarm.setParcelableTime(alarmCursor.getString(4));
                        medicineDataAlarm.setDosisContent(alarmCursor.getString(5));
                        medicineDataAlarm.setDaysString(alarmCursor.getString(6));
                        medicineDataAlarm.setPendingId(alarmCursor.getInt(7));
                    Log.i("SQL read Alarm", medicineDataAlarm.getId()+", dosisContent: "+medicineDataAlarm.getDosisContent()+", pending_id: "+ medicineDataAlarm.getPendingId());

                    medicineDataAlarms.add(medicineDataAlarm);
                }
                while (alarmCursor.moveToNext());
                for (MedicineData currentMedicine: medicineDatas){
                    for(MedicineDataAlarm currentAlarm:medicineDataAlarms){
                        if(currentMedicine.getId()==currentAlarm.getMedicineId()) currentMedicine.addAlarmFromDB(currentAlarm);
                    }
                }
            }
        }

        medicineCursor.close();
        alarmCursor.close();
        getWritableDatabase().close();
        return medicineDatas;
    }

    /**
     * Reads the medication data of one medication item by ID from the database
     * @return MedicineData
     */
    public MedicineData getMedicine(long id){
        // The two queries are independent: the alarm cursor filters on medicine_id alone, so
        // matching alarms are attached even when no medicine row has this id.
        Cursor medicineCursor = getWritableDatabase().rawQuery("SELECT * FROM "+MEDICINES+" WHERE id = "+id,null);
        Cursor alarmCursor = getWritableDatabase().rawQuery("SELECT * FROM "+ALARMS+" WHERE medicine_id = "+id,null);
        MedicineData medicineData = new MedicineData(null);
        // When no row has this id, the fields keep the defaults of a new MedicineData; the object
        // is returned either way and is never null.
        if(medicineCursor.moveToFirst()){

            medicineData.setId(medicineCursor.getInt(0));
            medicineData.setMedicineName(medicineCursor.getString(1));
            medicineData.setDescription(medicineCursor.getString(2));
            medicineData.setPhoto(medicineCursor.getString(3));
            medicineData.setRepetition(medicineCursor.getString(4));
            medicineData.setStarting_day(medicineCursor.getString(5));
            medicineData.setAlarmStatus(medicineCursor.getString(6));
            medicineData.setVibration(medicineCursor.getInt(7));
            medicineData.setSound(medicineCursor.getInt(8));
            medicineData.setThumb(medicineCursor.getString(9));
            medicineData.setStartDate(medicineCursor.getString(10));
        }

        // Every alarm of the medicine is attached in row order through addAlarmFromDB.
        if(alarmCursor.moveToFirst()){
            do{
                MedicineDataAlarm medicineDataAlarm=new MedicineDataAlarm(null);
                medicineDataAlarm.setId(alarmCursor.getInt(0));
                medicineDataAlarm.setMedicineId(alarmCursor.getInt(1));
                medicineDataAlarm.setMilliTime(alarmCursor.getString(2));
                medicineDataAlarm.setPostponeMillis(alarmCursor.getString(3));
                medicineDataAlarm.setParcelableTime(alarmCursor.getString(4));
                medicineDataAlarm.setDosisContent(alarmCursor.getString(5));
                medicineDataAlarm.setDaysString(alarmCursor.getString(6));
                medicineDataAlarm.setPendingId(alarmCursor.getInt(7));
                medicineData.addAlarmFromDB(medicineDataAlarm);
            }
            while(alarmCursor.moveToNext());
        }

        medicineCursor.close();
        alarmCursor.close();
        getWritableDatabase().close();
        return medicineData;

    }

    /**
     * Reads the info of one alarm by alarm ID, if its medication has the reminder switched on
     * @return MedicineDataAlarmInfo, or null if not found
     */
    public MedicineDataAlarmInfo getAlarmInfo(long id){
        // Joins one alarm to its medicine and keeps it only when the medicine's alarm_status is
        // the text '1'. The join is LEFT, but the WHERE test on M.alarm_status is not true when no
        // medicine matches, so alarms without a medicine are dropped as with an inner join. The
        // explicit column list, not the table order, fixes indexes 0 to 13 below.
        Cursor medicineCursor = getWritableDatabase().rawQuery("SELECT A.time, A.dosis, M.medicine_name, M.description, M.photo, M.repetition, M.vibration, M.sound, M.thumb, A.id, M.id, A.pending_id, A.millitime, A.postpone FROM `"+ALARMS+"` AS A LEFT JOIN `"+MEDICINES+"` AS M ON A.medicine_id = M.id WHERE A.id = "+id+" AND M.alarm_status = '1'",null);
        // A.id is the primary key, so at most one row can match and only the first row is read.
        if(medicineCursor.moveToFirst()){
            MedicineDataAlarmInfo medicineDataAlarmInfo = new MedicineDataAlarmInfo(null);
            medicineDataAlarmInfo.setTime(medicineCursor.getString(0));
            medicineDataAlarmInfo.setDosis(medicineCursor.getString(1));

            medicineDataAlarmInfo.setMedicineName(medicineCursor.getString(2));
            medicineDataAlarmInfo.setDescription(medicineCursor.getString(3));
            medicineDataAlarmInfo.setPhoto(medicineCursor.getString(4));
            medicineDataAlarmInfo.setRepetition(medicineCursor.getString(5));
            medicineDataAlarmInfo.setVibration(medicineCursor.getInt(6));
            medicineDataAlarmInfo.setSound(medicineCursor.getInt(7));
            medicineDataAlarmInfo.setThumb(medicineCursor.getString(8));

            medicineDataAlarmInfo.setAlarmId(medicineCursor.getInt(9));
            medicineDataAlarmInfo.setMedicineId(medicineCursor.getInt(10));
            medicineDataAlarmInfo.setPendingId(medicineCursor.getInt(11));
            medicineDataAlarmInfo.setMilliTime(medicineCursor.getString(12));
            medicineDataAlarmInfo.setPostpone(medicineCursor.getString(13));

            medicineCursor.close();
                getWritableDatabase().close();
            return medicineDataAlarmInfo;

        } else{
            // Reached when the alarm id is unknown or its medicine's alarm_status is not '1';
            // callers must handle the null result.
            medicineCursor.close();
            getWritableDatabase().close();
            return null;
        }


    }

    /**
     * Reads all the scheduled alarm of activated medications from the database
     * @return List of MedicineDataAlarmInfo
     */
    public List<MedicineDataAlarmInfo> getAllAlarmInfo(){
        // Uses the same join and column order as getAlarmInfo but without the id filter, so it
        // lists every alarm whose medicine has alarm_status '1'. When none match it returns an
        // empty list, not null.
        Cursor medicineCursor = getWritableDatabase().rawQuery("SELECT A.time, A.dosis, M.medicine_name, M.description, M.photo, M.repetition, M.vibration, M.sound, M.thumb, A.id, M.id, A.pending_id, A.millitime, A.postpone FROM `"+ALARMS+"` AS A LEFT JOIN `"+MEDICINES+"` AS M ON A.medicine_id = M.id WHERE M.alarm_status = '1'",null);
        List<MedicineDataAlarmInfo> medicineAlarmsInfo = new ArrayList<MedicineDataAlarmInfo>();
        if (medicineCursor.moveToFirst()){
            do {
                MedicineDataAlarmInfo medicineDataAlarmInfo = new MedicineDataAlarmInfo(null);
                medicineDataAlarmInfo.setTime(medicineCursor.getString(0));
                medicineDataAlarmInfo.setDosis(medicineCursor.getString(1));

                medicineDataAlarmInfo.setMedicineName(medicineCursor.getString(2));
                medicineDataAlarmInfo.setDescription(medicineCursor.getString(3));
                medicineDataAlarmInfo.setPhoto(medicineCursor.getString(4));
                medicineDataAlarmInfo.setRepetition(medicineCursor.getString(5));
                medicineDataAlarmInfo.setVibration(medicineCursor.getInt(6));
                medicineDataAlarmInfo.setSound(medicineCursor.getInt(7));
                medicineDataAlarmInfo.setThumb(medicineCursor.getString(8));

                medicineDataAlarmInfo.setAlarmId(medicineCursor.getInt(9));
                medicineDataAlarmInfo.setMedicineId(medicineCursor.getInt(10));
                medicineDataAlarmInfo.setPendingId(medicineCursor.getInt(11));
                medicineDataAlarmInfo.setMilliTime(medicineCursor.getString(12));
                medicineDataAlarmInfo.setPostpone(medicineCursor.getString(13));
                medicineAlarmsInfo.add(medicineDataAlarmInfo);
            }while (medicineCursor.moveToNext());
        }
        medicineCursor.close();
        getWritableDatabase().close();
        return medicineAlarmsInfo;
    }


        /**
         * Reads one alarm by ID from the database
         * @return MedicineDataAlarm
         */
    public MedicineDataAlarm getAlarm(int id){
        // Returns the alarm row with this id, or null when there is none; cursor indexes follow
        // the alarms column order in onCreate.
        Cursor alarmCursor = getWritableDatabase().rawQuery("SELECT * FROM "+ALARMS+" WHERE id = "+id,null);
        if(alarmCursor.moveToFirst()){
            MedicineDataAlarm medicineDataAlarm=new MedicineDataAlarm(null);
                medicineDataAlarm.setId(alarmCursor.getInt(0));
                medicineDataAlarm.setMedicineId(alarmCursor.getInt(1));
                medicineDataAlarm.setMilliTime(alarmCursor.getString(2));
                medicineDataAlarm.setPostponeMillis(alarmCursor.getString(3));
                medicineDataAlarm.setParcelableTime(alarmCursor.getString(4));
                medicineDataAlarm.setDosisContent(alarmCursor.getString(5));
                medicineDataAlarm.setDaysString(alarmCursor.getString(6));
                medicineDataAlarm.setPendingId(alarmCursor.getInt(7));
                alarmCursor.close();
                getWritableDatabase().close();
                return medicineDataAlarm;
            }

        alarmCursor.close();
        getWritableDatabase().close();
        return null;
    }

    /**
     * Deletes a medicine from the database
     */
    public void deleteMedicine(MedicineData medicineData){
        long id = medicineData.getId();
        // Alarm rows are removed before the medicine row, so no alarm is left pointing at the
        // deleted medicine id.
        getWritableDatabase().delete(ALARMS, "medicine_id = "+id,null);
        getWritableDatabase().delete(MEDICINES,"id = "+id,null);
        getWritableDatabase().close();
    }

    /**
     * Inserts a medicine into the database
     * @return MedicineData with its own ID
     */
    public MedicineData insertMedicine(MedicineData medicineData) {
        // Stays -1 if an exception is thrown before the insert; getMedicine(-1) then returns an
        // empty MedicineData.
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("medicine_name", medicineData.getMedicineName());
            values.put("description", medicineData.getDescription());
            values.put("photo", medicineData.getPhoto());
            values.put("repetition", Integer.valueOf(medicineData.getRepetition()));
            values.put("starting_day", medicineData.getStartingDay());
            values.put("alarm_status", medicineData.getAlarmStatus());
            values.put("vibration", medicineData.getVibration());
            values.put("sound", medicineData.getSound());
            values.put("thumb", medicineData.getThumb());
            values.put("start_date", String.valueOf(medicineData.getStartDate()));
            // insert returns the new row id, or -1 on failure, and the alarms below are linked to
            // this value.
            id = getWritableDatabase().insert(MEDICINES, null, values);

            Log.i("SQL Medicine Insert", id+" photo: "+medicineData.getPhoto());
            // The id is stored on the passed object and is also used for the re-read at the end.
            medicineData.setId(id);
            // Every alarm in the list is inserted as a new row, and each insert runs inside its
            // log call. The new alarm ids are not set on these objects, but the MedicineData that
            // getMedicine returns carries them.
            for (MedicineDataAlarm medicineDataAlarm : medicineData.getAlarms()) {
                ContentValues alarmValues = new ContentValues();
                alarmValues.put("medicine_id", id);
                alarmValues.put("millitime", String.valueOf(medicineDataAlarm.getMilliTime()));
                alarmValues.put("postpone", String.valueOf(medicineDataAlarm.getPostponeMillis()));
                alarmValues.put("time", medicineDataAlarm.getParcelableTime().toString());
                alarmValues.put("dosis", medicineDataAlarm.getDosisContent());
                alarmValues.put("alarm_days", medicineDataAlarm.getDaysString());
                alarmValues.put("pending_id", medicineDataAlarm.getPendingId());
                Log.i("SQL Alarm Insert", getWritableDatabase().insert(ALARMS, null, alarmValues) + " dosis: "+medicineDataAlarm.getDosisContent());
            }
            getWritableDatabase().close();
        } catch (Exception e) {
            Log.e("SQL.insert", e.toString());
        }
        // Returns a fresh object read back from the database, not the passed one, so the result
        // holds the stored values and the alarm ids.
        return getMedicine(id);
    }

    /**
     * Updates a medicine in the database
     * @return MedicineData with its own ID
     */
    public MedicineData updateMedicine(MedicineData medicineData) {
        try {
            ContentValues values = new ContentValues();
            values.put("medicine_name", medicineData.getMedicineName());
            values.put("description", medicineData.getDescription());
            values.put("photo", medicineData.getPhoto());
            values.put("repetition", Integer.valueOf(medicineData.getRepetition()));
            values.put("starting_day", medicineData.getStartingDay());
            values.put("alarm_status", medicineData.getAlarmStatus());
            values.put("vibration", medicineData.getVibration());
            values.put("sound", medicineData.getSound());
            values.put("thumb",medicineData.getThumb());
            values.put("start_date",String.valueOf(medicineData.getStartDate()));
            // Updates the medicine row by its id; an id with no matching row changes nothing, and
            // the alarm loop below still runs.
            getWritableDatabase().update(MEDICINES,values,"id = "+medicineData.getId(),null);
            Log.i("SQL Medicine Update",medicineData.getId()+" name: "+medicineData.getMedicineName());
            // Only alarms still in the list are written; rows of alarms taken out of the list stay
            // until removeAlarm or removeAllAlarms deletes them.
            for(MedicineDataAlarm medicineDataAlarm:medicineData.getAlarms()){
                ContentValues alarmValues = new ContentValues();
                alarmValues.put("medicine_id",medicineData.getId());
                alarmValues.put("millitime",String.valueOf(medicineDataAlarm.getMilliTime()));
                alarmValues.put("postpone", String.valueOf(medicineDataAlarm.getPostponeMillis()));
                alarmValues.put("time",medicineDataAlarm.getParcelableTime().toString());
                alarmValues.put("dosis",medicineDataAlarm.getDosisContent());
                alarmValues.put("alarm_days", medicineDataAlarm.getDaysString());
                alarmValues.put("pending_id", medicineDataAlarm.getPendingId());
                // An update that matches no row means the alarm was never stored, so it is
                // inserted instead. insertAlarm closes the database, and the next
                // getWritableDatabase call in the loop reopens it.
                int rowsUpdated = getWritableDatabase().update(ALARMS,alarmValues, "id = "+medicineDataAlarm.getId(),null);
                if(rowsUpdated==0){
                    // Alarm not yet in the database
                    insertAlarm(medicineData, medicineDataAlarm);
                    Log.i("SQL.update","insertAlarm");
                } else{
                    Log.i("SQL Alarm Update",medicineDataAlarm.getId()+" dosis: "+medicineDataAlarm.getDosisContent());
                }
            }
            getWritableDatabase().close();
        } catch(Exception e){
            Log.e("SQL.update", e.toString());
        }
        // Re-reads the medicine so that the result includes the ids of alarms inserted in the
        // loop.
        return getMedicine(medicineData.getId());

    }

    /**
     * Inserts a medication alarm into the database
     */
    public void insertAlarm(MedicineData medicineData, MedicineDataAlarm medicineDataAlarm){
        // Links the alarm to the medicine's id. time stores the toString form of
        // getParcelableTime, which the read methods pass back to setParcelableTime.
        ContentValues alarmValues = new ContentValues();
        alarmValues.put("medicine_id", medicineData.getId());
        alarmValues.put("millitime", String.valueOf(medicineDataAlarm.getMilliTime()));
        alarmValues.put("postpone",String.valueOf(medicineDataAlarm.getPostponeMillis()));
        alarmValues.put("time", medicineDataAlarm.getParcelableTime().toString());
        alarmValues.put("dosis", medicineDataAlarm.getDosisContent());
        alarmValues.put("alarm_days", medicineDataAlarm.getDaysString());
        alarmValues.put("pending_id", medicineDataAlarm.getPendingId());
        getWritableDatabase().insert(ALARMS, null, alarmValues);
        getWritableDatabase().close();
    }

    /**
     * Updates a medication alarm into the database
     */
    public void updateAlarm(MedicineDataAlarm medicineDataAlarm){
        //update alarm
        ContentValues values = new ContentValues();
        // medicine_id is not written, so this update never moves an alarm to another medicine. The
        // row is matched by the alarm's own id, and an unknown id changes nothing.
        values.put("millitime",String.valueOf(medicineDataAlarm.getMilliTime()));
        values.put("postpone",String.valueOf(medicineDataAlarm.getPostponeMillis()));
        values.put("time",medicineDataAlarm.getParcelableTime().toString());
        values.put("dosis",medicineDataAlarm.getDosisContent());
        values.put("alarm_days",medicineDataAlarm.getDaysString());
        values.put("pending_id",medicineDataAlarm.getPendingId());
        getWritableDatabase().update(ALARMS,values,"id = "+medicineDataAlarm.getId(),null);
        getWritableDatabase().close();
        Log.i("SQL.updateAlarm", medicineDataAlarm.getMilliTime() + ", pending_id: " + medicineDataAlarm.getPendingId());

    }


    /**
     * Removes a medication alarm from the database
     *
     * @return number of rows affected
     */
    public int removeAlarm(MedicineDataAlarm medicineDataAlarm){
        // The count is 1 when a row with this alarm id existed and 0 otherwise.
        int count = getWritableDatabase().delete(ALARMS, "id = "+medicineDataAlarm.getId(), null);
        Log.i("removeAlarm",""+count);
        getWritableDatabase().close();
        return count;
    }

    /**
     * Removes all the medication alarms from the database
     */
    public void removeAllAlarms(MedicineData medicineData){
        // Deletes every alarm row of the medicine by medicine_id; the medicine row itself stays.
        getWritableDatabase().delete(ALARMS, "medicine_id = "+medicineData.getId(), null);
        getWritableDatabase().close();
    }

    /**
     * Resets all the medication alarms
     */
    public void resetAllAlarms(){
        // readMedicines attaches each medicine's stored alarms, so every alarm linked to an
        // existing medicine is reset; alarms whose medicine_id matches no medicine are skipped.
        for(MedicineData medicineData:readMedicines()) resetAlarmsForMedicine(medicineData);
    }

    /**
     * Resets all the medication alarms by medicine
     */
    public void resetAlarmsForMedicine(MedicineData medicineData){
        for(MedicineDataAlarm medicineDataAlarm:medicineData.getAlarms()) {
            resetAlarm(medicineDataAlarm);
        }
    }

    /**
     * Reset a single medication alarms
     */
    public void resetAlarm(MedicineDataAlarm medicineDataAlarm){
        // Postpone and pending id are cleared on the object first and then saved. Each updateAlarm
        // call opens and closes the database, so resetting n alarms reopens it n times.
        medicineDataAlarm.resetPostpone();
        medicineDataAlarm.resetPendingId();
        updateAlarm(medicineDataAlarm);
    }
    /**
     * Version of the database
     */
    private static final int VERSION = 1;

    /**
     * Name of the database
     */
    private static final String DBNAME = "com.cyrorio.medicatiereminder";

    /**
     * Medicines table
     */
    private static final String MEDICINES = "medicines";

    /**
     * Id
     */
    private static final String ID = "id";

    /**
     * Alarms table
     */
    private static final String ALARMS = "alarms";

    /**
     * Medication history items table
     */
    private static final String HISTORY = "history";

    /**
     * Extra personal data table
     */
    private static final String EXTRA_DATA = "extra_data";

    /**
     * Allergies table
     */
    private static final String ALLERGIES = "allergies";
}
