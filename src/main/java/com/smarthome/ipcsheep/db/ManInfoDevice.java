/*
 * Keeps the device list in T_DeviceInfo. Rows are identified by DeviceId for most lookups and
 * updates, or by DeviceSerialNO in queryId and updateNI. query maps every column by name into an
 * InfoDevice, the getters supply its WHERE text, and the single-value lookups read only the first
 * matching row. Each update method opens the helper, changes one or a few columns through
 * ContentValues, closes the helper and reports whether any row matched. queryCount reads a
 * device's Count, update stores it plus one with a new Time, and updateCount clears every count.
 */
package com.smarthome.ipcsheep.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.smarthome.ipcsheep.entity.InfoDevice;

import java.util.ArrayList;

public class ManInfoDevice {

	private SqliteDBHelper dbHelper = null;
	private Context  context = null;
	
	public ManInfoDevice(Context context)
	{
		this.context = context;
		this.dbHelper = new SqliteDBHelper(this.context);
	}
	
	public void add(InfoDevice obj)
	{
		// 保存IPC设备的No为主键
		String sql = " INSERT INTO "
				   +  "T_DeviceInfo VALUES(null";
		// Fifteen values after the leading null fill the columns after the first, in table order,
		// so this list must follow any change to the table's column layout.
		Object[] object = {obj.getDeviceID(),obj.getIsOnline(),obj.getDeviceName(),obj.getDeviceSerialNO(),obj.getCapacity(),obj.getDevicePassword(),
				obj.getAP_SSID(),obj.getCount(),obj.getTimestamp(),obj.getDeviceType(),obj.getAreaNo(),obj.getIsShow(),obj.getDeviceImage(),obj.getDeviceIndex(),obj.getDeviceOrder()};
								    	   
		for(int i=0;i<object.length;i++)
		{
			sql+= ",?";
		}
		sql = sql + ")";
		dbHelper.execSQL(sql, object);
	}
	
	public ArrayList<InfoDevice> query(String where)
	{
		ArrayList<InfoDevice> objList = new ArrayList<InfoDevice>();
		
		dbHelper.open();
		Cursor c = dbHelper.query("select * from T_DeviceInfo where "+where, null);

		while(c.moveToNext())
		{
			InfoDevice obj = new InfoDevice();
			
			obj.setDeviceID(c.getInt(c.getColumnIndex("DeviceId")));
			obj.setIsOnline(c.getInt(c.getColumnIndex("IsOnline")));
			obj.setDeviceName(c.getString(c.getColumnIndex("DeviceName")));
			obj.setDeviceSerialNO(c.getString(c.getColumnIndex("DeviceSerialNO")));
			obj.setCapacity(c.getInt(c.getColumnIndex("Capacity")));
			obj.setDevicePassword(c.getString(c.getColumnIndex("DevicePassword")));
			obj.setAP_SSID(c.getString(c.getColumnIndex("AP_SSID")));
			obj.setCount(c.getInt(c.getColumnIndex("Count")));
			// The Time column feeds the timestamp field; it is the same column update writes.
			obj.setTimestamp(c.getString(c.getColumnIndex("Time")));
			obj.setDeviceType(c.getString(c.getColumnIndex("DeviceType")));
			obj.setAreaNo(c.getInt(c.getColumnIndex("AreaNo")));
			obj.setIsShow(c.getInt(c.getColumnIndex("IsShow")));
			obj.setDeviceImage(c.getString(c.getColumnIndex("DeviceImage")));
			obj.setDeviceIndex(c.getInt(c.getColumnIndex("DeviceIndex")));
			obj.setDeviceOrder(c.getInt(c.getColumnIndex("DeviceOrder")));
			
			objList.add(obj);
		}
		
		c.close();
		dbHelper.close();
		
		return objList;
	}
	
	 public void selete()
	 {
		dbHelper.open();
		Cursor c = dbHelper.query("select * from T_DeviceInfo order by Count DESC,Time DESC", null);
		c.close();
		dbHelper.close();
	 }
	 
	 public ArrayList<InfoDevice> getLadderDeviceInfo()
	 {
		return query(" DeviceType=0 ");
	 }
	 
	 public ArrayList<InfoDevice> getAllDeviceInfo()
	 {
		return query(" 1=1 ");
	 }
	 
	 public ArrayList<InfoDevice> getDeviceInfo(String where)
	 {
		// where is appended after "AreaNo = " as raw SQL, so it should be the area number's text;
		// for example, "3" gives AreaNo = 3.
		return  query(" AreaNo = " + where);
	 }
	
	 public ArrayList<InfoDevice> getOneDeviceInfo(int DeviceId)
	 {
		return query(" DeviceId = " + DeviceId);
	 }

	 public void delete(int DeviceId)
	 {
		String sql = "DELETE FROM T_DeviceInfo where DeviceId=?";
		dbHelper.execSQL(sql, new Object[]{DeviceId});
	 }
	 
	 public void deleteAll()
	 {
		String sql = "DELETE FROM T_DeviceInfo where 1=1";
		dbHelper.execSQL(sql);
	 }
	 
	 public boolean queryId(String sn)
	 {
		// Starts true but is always reassigned: it ends true only when a row with this serial
		// number exists.
		boolean bol = true;
		dbHelper.open();
		String sql = "select * from T_DeviceInfo where DeviceSerialNO=?";
		Cursor c = dbHelper.query(sql, new String[]{String.valueOf(sn)});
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
	 
	 public int queryCount(int DeviceId)
	 {
		// Returns the first matching row's Count, or 0 when the device has no row, so a missing
		// row and a zero count look the same.
		int count = 0;	
		dbHelper.open();
		String sql = "select * from T_DeviceInfo where DeviceId=?";
		Cursor c = dbHelper.query(sql, new String[]{String.valueOf(DeviceId)});
		if(c.moveToFirst())
		{
			count = c.getInt(c.getColumnIndex("Count"));
		}
		c.close();
		dbHelper.close();
	    return count;
	 }
	 
	 public String queryDeviceName(String DeviceId)
	 {
		String name = null;
		dbHelper.open();
		String sql = "select * from T_DeviceInfo where DeviceId=?";
		Cursor c = dbHelper.query(sql, new String[]{DeviceId});
		
		if(c.moveToFirst())
		{
			name = c.getString(c.getColumnIndex("DeviceName"));
		}
		c.close();
		dbHelper.close();
		
		return name;
	 }
	 
	 /**
	  * Returns true only when a row exists and its DeviceType text equals "1"; the cursor and the
	  * helper are closed in both branches before the method returns.
	  */
	 public boolean queryType(int DeviceId)
	 {
		boolean bol = true;
		dbHelper.open();
		String sql = "select * from T_DeviceInfo where DeviceId=?";
		Cursor c = dbHelper.query(sql, new String[]{String.valueOf(DeviceId)});
		if(c.moveToFirst())
		{
			String Type = c.getString(c.getColumnIndex("DeviceType"));
			c.close();
			dbHelper.close();
			if(!Type.equals("1"))
			{
				bol = false;
			}
		}
		else
		{
			bol = false;
			c.close();
			dbHelper.close();
		}
	    return bol;
	 }
	    
	 public boolean update(int deviceId,String time,int count) {
		dbHelper.open();
		ContentValues cv = new ContentValues();
		int rows = 0;
		// The caller passes the current count, as read by queryCount, and the stored value is one
		// higher: 4 in, 5 written, along with the new Time.
		count = count + 1;
		cv.put("Count",count);
		cv.put("Time",time);
		rows = dbHelper.update("T_DeviceInfo", cv, "DeviceId=?", new String[]{String.valueOf(deviceId)});
		cv.clear();
		dbHelper.close();
		if (rows>0) {
			return true;
		}
		return false;
	 }
	 
	 public boolean updateCount() {
		dbHelper.open();
		// Resets Count to 0 for every row; no values are bound, so the plain execSQL overload is
		// used.
		String sql = "update T_DeviceInfo set Count=0 where 1=1";
		dbHelper.execSQL(sql);
		dbHelper.close();
		return false;
	 }
	 

	 /**
	  * Matches by serial number and overwrites DeviceId along with name, online state and
	  * capacity, so a row can take a new DeviceId here; returns true when at least one row
	  * matched.
	  */
	 public boolean updateNI(String sn, int deviceId, String name, int isOnline,int Capacity) {
		dbHelper.open();
		ContentValues cv = new ContentValues();
		int rows = 0;
		cv.put("DeviceId",deviceId);
		cv.put("DeviceName",name);
		cv.put("IsOnline",isOnline);
		cv.put("Capacity",Capacity);
		rows = dbHelper.update("T_DeviceInfo", cv, "DeviceSerialNO=?", new String[]{sn});
		cv.clear();
		dbHelper.close();
		if (rows>0) {
			return true;
		}
		return false;
	 }
	 
	 /**
	  * Moves a device into another area by rewriting AreaNo, the column getDeviceInfo filters on.
	  */
	 public boolean updateAreaNo(int deviceId,int areaNo) {
		dbHelper.open();
		ContentValues cv = new ContentValues();
		int rows = 0;
		cv.put("AreaNo",areaNo);
		rows = dbHelper.update("T_DeviceInfo", cv, "DeviceId=?", new String[]{String.valueOf(deviceId)});
		cv.clear();
		dbHelper.close();
		if (rows>0) {
			return true;
		}
		return false;
	 }
	 
	 public boolean updateOrder(int deviceId,int Order) {
			dbHelper.open();
			ContentValues cv = new ContentValues();
			int rows = 0;
			cv.put("DeviceOrder",Order);
			rows = dbHelper.update("T_DeviceInfo", cv, "DeviceId=?", new String[]{String.valueOf(deviceId)});
			cv.clear();
			dbHelper.close();
			if (rows>0) {
				return true;
			}
			return false;
		 }
	 
	 public boolean updateType(int deviceId,String type) {
			dbHelper.open();
			ContentValues cv = new ContentValues();
			int rows = 0;
			cv.put("DeviceType",type);
			rows = dbHelper.update("T_DeviceInfo", cv, "DeviceId=?", new String[]{String.valueOf(deviceId)});
			cv.clear();
			dbHelper.close();
			if (rows>0) {
				return true;
			}
			return false;
		 }
	 
	 public boolean updateImage(int deviceId,String image) {
			dbHelper.open();
			ContentValues cv = new ContentValues();
			int rows = 0;
			cv.put("DeviceImage",image);
			rows = dbHelper.update("T_DeviceInfo", cv, "DeviceId=?", new String[]{String.valueOf(deviceId)});
			cv.clear();
			dbHelper.close();
			if (rows>0) {
				return true;
			}
			return false;
		 }
}
