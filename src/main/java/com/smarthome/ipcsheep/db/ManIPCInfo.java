/*
 * Stores per-device alarm and schedule settings in T_IPCInfo, using a SqliteDBHelper built from
 * the given Context. Rows have their own key, IPCInfoNo, and also carry IPCInfoId, the device they
 * belong to. Most lookups and updates match IPCInfoId, while edit and delete match IPCInfoNo.
 * insert names its columns through ContentValues, whereas add relies on table column order. Read
 * methods open the helper, walk a cursor, and close the cursor and the helper before returning.
 */
package com.smarthome.ipcsheep.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.smarthome.ipcsheep.entity.IPCInfo;

import java.util.ArrayList;

public class ManIPCInfo {
	
	private SqliteDBHelper dbHelper = null;
	private Context  context = null;
	
	public ManIPCInfo(Context context)
	{
		this.context = context;
		this.dbHelper = new SqliteDBHelper(this.context);
	}
	
	public long insert(IPCInfo obj)
	{
		// Unlike add, columns are named here, so table column order does not matter and the key
		// column is not set; the helper's long result is returned as is.
		ContentValues cv = new ContentValues();
		//ipcinfoNo是主键
		cv.put("IPCInfoId", obj.getIPCInfoId());
		cv.put("AlarmSwitch", obj.getAlarmSwitch());
		cv.put("BeginTime", obj.getBeginTime());
		cv.put("FinishTime", obj.getFinishTime());
		cv.put("Sensitivity", obj.getSensitivity());
		cv.put("Model", obj.getModel());
		cv.put("DayBeginTime", obj.getDayBeginTime());
		cv.put("DayFinishTime", obj.getDayFinishTime());
		cv.put("Threshold", obj.getThreshold());
		cv.put("Versions", obj.getVersions());
		
		return dbHelper.insert("T_IPCInfo", null, cv);
	}
	
    public void add(IPCInfo obj)
	{
		//ipcinfoNo是主键
		String sql = " INSERT INTO "
				   +  "T_IPCInfo VALUES(null";
		// There are ten values after the leading null; their order must match the table's columns
		// after the first one.
		Object[] object = {obj.getIPCInfoId(),obj.getAlarmSwitch(),obj.getBeginTime(), obj.getFinishTime(),
				obj.getSensitivity(),obj.getModel(), obj.getDayBeginTime(), obj.getDayFinishTime(), obj.getThreshold(), obj.getVersions()};	
									    	   
		for(int i=0;i<object.length;i++)
		{
			sql+= ",?";
		}
		sql = sql + ")";
		dbHelper.execSQL(sql, object);
	}
	
	 public ArrayList<IPCInfo> getAll()
	 {
		return query(" 1=1 ");
	 }
	 
	 public ArrayList<IPCInfo> getIPCInfo(int id)
	 {
		// A device can have several rows, so this returns a list, possibly empty.
		return query(" IPCInfoId = " + id);
	 }

	 public void edit(IPCInfo obj)
	 {
		String sql = " UPDATE T_IPCInfo SET ";
		Object[] object = {obj.getIPCInfoId(),obj.getAlarmSwitch(),obj.getBeginTime(), obj.getFinishTime(),
				obj.getSensitivity(),obj.getModel(), obj.getDayBeginTime(), obj.getDayFinishTime(), obj.getThreshold(), obj.getVersions(), obj.getIPCInfoNo()};	
		String[] colList = {"IPCInfoId","AlarmSwitch","BeginTime", "FinishTime", "Sensitivity","Model", "DayBeginTime", "DayFinishTime",  "Threshold", "Versions", "IPCInfoNo"};
										
		// Builds ten col=? pairs; the eleventh entry, IPCInfoNo, is left out and used through
		// colList[10] in the WHERE, so its value in object must stay last.
		for(int i=0;i<colList.length-1;i++)
		{
			sql += colList[i] + "=?";
			if(i != (colList.length-2))
			{
				sql += ",";
			}
		}
		
		sql += " WHERE " + colList[10] + "=?";
		
		dbHelper.execSQL(sql, object);
	}
	
	public void delete(int primaryKey)
	{
		String sql = " DELETE FROM T_IPCInfo WHERE IPCInfoNo=?";
		
		dbHelper.execSQL(sql, new Object[]{primaryKey});

	}
	
	/**
	 * Removes every settings row for one device, matched by IPCInfoId rather than the row key.
	 */
	public void deleteAll(int deviceId)
	{
		String sql = " DELETE FROM T_IPCInfo WHERE IPCInfoId =" + deviceId ;
		
		dbHelper.execSQL(sql);
	}
	
	public ArrayList<IPCInfo> query(String where)
	{
		ArrayList<IPCInfo> objList = new ArrayList<IPCInfo>();
		
		dbHelper.open();
		Cursor c = dbHelper.query("select * from T_IPCInfo where " + where, null);

		while(c.moveToNext())
		{
			IPCInfo obj = new IPCInfo();
			
			obj.setIPCInfoNo(c.getInt(c.getColumnIndex("IPCInfoNo")));
			obj.setIPCInfoId(c.getInt(c.getColumnIndex("IPCInfoId")));
			obj.setAlarmSwitch(c.getInt(c.getColumnIndex("AlarmSwitch")));
			obj.setBeginTime(c.getString(c.getColumnIndex("BeginTime")));
			obj.setFinishTime(c.getString(c.getColumnIndex("FinishTime")));
			obj.setSensitivity(c.getInt(c.getColumnIndex("Sensitivity")));
			obj.setModel(c.getInt(c.getColumnIndex("Model")));
			obj.setDayBeginTime(c.getString(c.getColumnIndex("DayBeginTime")));
			obj.setDayFinishTime(c.getString(c.getColumnIndex("DayFinishTime")));
			obj.setThreshold(c.getInt(c.getColumnIndex("Threshold")));
			obj.setVersions(c.getString(c.getColumnIndex("Versions")));
			
			objList.add(obj);
		}
		
		c.close();
		dbHelper.close();
		
		return objList;
	}
	
	public IPCInfo queryInfo(int ipcInfoId)
	{
		IPCInfo obj = new IPCInfo();
		
		dbHelper.open();
		Cursor c = dbHelper.query("select * from T_IPCInfo where IPCInfoId = " + ipcInfoId, null);

		// Each matching row overwrites the same object, so with several rows the fields come from
		// the last one read; with none, a fresh IPCInfo with its default field values is returned.
		while(c.moveToNext())
		{
			obj.setIPCInfoNo(c.getInt(c.getColumnIndex("IPCInfoNo")));
			obj.setIPCInfoId(c.getInt(c.getColumnIndex("IPCInfoId")));
			obj.setAlarmSwitch(c.getInt(c.getColumnIndex("AlarmSwitch")));
			obj.setBeginTime(c.getString(c.getColumnIndex("BeginTime")));
			obj.setFinishTime(c.getString(c.getColumnIndex("FinishTime")));
			obj.setSensitivity(c.getInt(c.getColumnIndex("Sensitivity")));
			obj.setModel(c.getInt(c.getColumnIndex("Model")));
			obj.setDayBeginTime(c.getString(c.getColumnIndex("DayBeginTime")));
			obj.setDayFinishTime(c.getString(c.getColumnIndex("DayFinishTime")));
			obj.setThreshold(c.getInt(c.getColumnIndex("Threshold")));
			obj.setVersions(c.getString(c.getColumnIndex("Versions")));
		}
		
		c.close();
		dbHelper.close();
		
		return obj;
	}
	
	/**
	 * Sets Versions on every row of this device; returns true when at least one row was updated.
	 */
	public boolean updateVersions(int IPCId,int Versions) {
		dbHelper.open();
		ContentValues cv = new ContentValues();
		int rows = 0;
		cv.put("Versions",Versions);
		rows = dbHelper.update("T_IPCInfo", cv, "IPCInfoId=?", new String[]{String.valueOf(IPCId)});
		cv.clear();
		dbHelper.close();
		if (rows>0) {
			return true;
		}
		return false;
	}
	 /**
	  * Returns true when at least one row exists for this device id; the id is bound as a string
	  * argument.
	  */
	 public boolean queryipc(int IPCInfoId)
	 {
		dbHelper.open();
		String sql = "select * from T_IPCInfo where IPCInfoId=?";
		Cursor c = dbHelper.query(sql, new String[]{String.valueOf(IPCInfoId)});
		boolean bol = false;
		if(c.moveToFirst())
		{
			bol = true;
		}
		else
		{
			bol = false;
		}
		c.close();
		dbHelper.close();
	    return bol;
	 }
	
}
