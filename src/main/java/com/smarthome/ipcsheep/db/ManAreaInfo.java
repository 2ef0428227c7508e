/*
 * Manages rows of T_AreaInfo through a SqliteDBHelper built from the given Context. add and edit
 * write every column by position with bound values. update and updateName change only chosen
 * columns through ContentValues and report whether any row matched. Reads go through query or
 * queryRegional, which open the helper, read the cursor, and close both the cursor and the helper
 * before returning.
 */
package com.smarthome.ipcsheep.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.smarthome.ipcsheep.entity.AreaInfo;

import java.util.ArrayList;

public class ManAreaInfo {

	private SqliteDBHelper dbHelper = null;
	private Context  context = null;
	
	public ManAreaInfo(Context context)
	{
		this.context = context;
		this.dbHelper = new SqliteDBHelper(this.context);
	}
	
	public void add(AreaInfo obj)
	{
		//aiAreaNo是主键
		String sql = " INSERT INTO "
				   +  "T_AreaInfo VALUES(null";
		// There are five values after the leading null, so the table's columns after the first
		// must follow this order for the positional insert to line up.
		Object[] object = {obj.getaiAreaDesc(),obj.getaiAreaImage(),obj.getaiAreaBackground(),obj.getaiAreaIsDelete(),obj.getaiAreaUser()};			
								    	   
		for(int i=0;i<object.length;i++)
		{
			sql+= ",?";
		}
		sql = sql + ")";
		dbHelper.execSQL(sql, object);
	}

	
	public void edit(AreaInfo obj)
	{
		String sql = " UPDATE T_AreaInfo SET ";
		Object[] object = {obj.getaiAreaDesc(),obj.getaiAreaImage(),obj.getaiAreaBackground(),obj.getaiAreaIsDelete(),obj.getaiAreaUser(),obj.getaiAreaNo()};	
		String[] colList = {"aiAreaDesc","aiAreaImage","aiAreaBackground","aiAreaIsDelete","aiAreaUser","aiAreaNo"};
		for(int i=0;i<colList.length-1;i++)
		{
			sql+=colList[i] + "=?";
			if(i != (colList.length-2))
			{
				sql += ",";
			}
		}
		
		// Index 5 is the aiAreaNo entry; it must stay last in both colList and object so the SET
		// loop skips it and its value binds to this placeholder.
		sql += " WHERE " + colList[5] + "=?";
		
		dbHelper.execSQL(sql, object);
	}
	
	public void delete(int primaryKey)
	{
		String sql = " DELETE FROM T_AreaInfo WHERE aiAreaNo=?";
		
		dbHelper.execSQL(sql, new Object[]{primaryKey});

	}
	
	public ArrayList<AreaInfo> query(String where)
	{
		ArrayList<AreaInfo> objList = new ArrayList<AreaInfo>();
		
		dbHelper.open();
		Cursor c = dbHelper.query("select * from T_AreaInfo where "+where, null);

		while(c.moveToNext())
		{
			AreaInfo obj = new AreaInfo();
			
			obj.setaiAreaNo(c.getInt(c.getColumnIndex("aiAreaNo")));
			obj.setaiAreaDesc(c.getString(c.getColumnIndex("aiAreaDesc")));
			obj.setaiAreaImage(c.getString(c.getColumnIndex("aiAreaImage")));
			obj.setaiAreaBackground(c.getString(c.getColumnIndex("aiAreaBackground")));
			obj.setaiAreaIsDelete(c.getInt(c.getColumnIndex("aiAreaIsDelete")));
			obj.setaiAreaUser(c.getString(c.getColumnIndex("aiAreaUser")));

			objList.add(obj);
		}
		
		c.close();
		dbHelper.close();
		
		return objList;
	}
	
    public String queryRegional(int aiAreaNo)
	{
    	// Stays null when no row has this number; otherwise the first matching row's aiAreaDesc is
    	// returned.
    	String Desc = null;
		dbHelper.open();
		Cursor c = dbHelper.query("select * from T_AreaInfo where aiAreaNo="+aiAreaNo, null);

		if (c.moveToNext()) {
			Desc = c.getString(c.getColumnIndex("aiAreaDesc"));
		}
		
		c.close();
		dbHelper.close();
		
		return Desc;
	}
	
	public ArrayList<AreaInfo> getUserAreaInfo(String user)
	{
		// 转义单引号，防止SQL注入
		String safeUser = user == null ? "null" : user.replace("'", "''");
		return query(" aiAreaUser='" + safeUser + "'");
	}

	/**
	 * Writes only description, image and background, leaving aiAreaIsDelete and aiAreaUser
	 * untouched; true means at least one row with this aiAreaNo was updated.
	 */
	public boolean update(AreaInfo area) {
		dbHelper.open();
		ContentValues cv = new ContentValues();
		int rows = 0;
		String ID = String.valueOf(area.getaiAreaNo());
		cv.put("aiAreaDesc",area.getaiAreaDesc());
		cv.put("aiAreaImage",area.getaiAreaImage());
		cv.put("aiAreaBackground",area.getaiAreaBackground());
		rows = dbHelper.update("T_AreaInfo", cv, "aiAreaNo=?", new String[]{ID});
		cv.clear();
		dbHelper.close();
		if (rows>0) {
			return true;
		}
		return false;
	}

	public boolean updateName(String name,int No) {
		dbHelper.open();
		ContentValues cv = new ContentValues();
		int rows = 0;
		cv.put("aiAreaDesc",name);
		rows = dbHelper.update("T_AreaInfo", cv, "aiAreaNo=?", new String[]{String.valueOf(No)});
		cv.clear();
		dbHelper.close();
		if (rows>0) {
			return true;
		}
		return false;
	}
}
