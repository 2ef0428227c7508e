/*
 * Reads and writes rows of the T_AreaDictionary table through a SqliteDBHelper built from the
 * given Context. Writes go straight to execSQL with bound values. Every read goes through query,
 * which opens the helper, maps each row by column name into an AreaDictionary, and closes the
 * cursor and the helper before returning. The convenience getters differ only in the WHERE text
 * they pass to query.
 */
package com.smarthome.ipcsheep.db;

import android.content.Context;
import android.database.Cursor;

import com.smarthome.ipcsheep.entity.AreaDictionary;

import java.util.ArrayList;
import java.util.List;

//行政区字典表DAO对象，CNAreaDictionary,ENAreaDictionary统一使用该类型记录
public class ManAreaDictionary {

	private SqliteDBHelper dbHelper = null;
	private Context  context = null;
	
	public ManAreaDictionary(Context context)
	{
		this.context = context;
		this.dbHelper = new SqliteDBHelper(this.context);
	}
	
	public void add(AreaDictionary obj)
	{
		//adAreaNo是主键
		String sql = " INSERT INTO "
				   +  "T_AreaDictionary VALUES(null";
		// This is a positional insert with no column list: null fills the first table column and
		// these three values fill the next ones in table order, giving " INSERT INTO
		// T_AreaDictionary VALUES(null,?,?,?)".
		Object[] object = {obj.getadAreaDesc(),obj.getadAreaImage(),obj.getadAreaType()};			
								    	   
		for(int i=0;i<object.length;i++)
		{
			sql+= ",?";
		}
		sql = sql + ")";
		dbHelper.execSQL(sql, object);

	}
	
	public List<AreaDictionary> getAllAreaInfo()
	{
		return query(" 1=1 ");
	}
	
	public void edit(AreaDictionary obj)
	{
		String sql = " UPDATE T_AreaDictionary SET ";
		Object[] object = {obj.getadAreaDesc(),obj.getadAreaImage(),obj.getadAreaType(),obj.getadAreaNo()};	
		// The loop stops before the last entry, so adAreaNo never enters SET and is used only as
		// the WHERE column; its value binds last.
		String[] colList = {"adAreaDesc","adAreaImage","adAreaType","adAreaNo"};
		for(int i=0;i<colList.length-1;i++)
		{
			sql+=colList[i] + "=?";
			// The comma is skipped at i = length-2, the last SET column, so the result reads
			// adAreaDesc=?,adAreaImage=?,adAreaType=? with nothing trailing before WHERE.
			if(i != (colList.length-2))
			{
				sql += ",";
			}
		}
		
		sql += " WHERE " + colList[3] + "=?";
		
		dbHelper.execSQL(sql, object);
	}
	
	public void delete(int primaryKey)
	{
		String sql = " DELETE FROM T_AreaDictionary WHERE adAreaNo=?";
		
		dbHelper.execSQL(sql, new Object[]{primaryKey});

	}
	
	/**
	 * where is pasted in as raw SQL and must be a complete condition; when no row matches, an
	 * empty list is returned.
	 */
	public List<AreaDictionary> query(String where)
	{
		List<AreaDictionary> objList = new ArrayList<AreaDictionary>();
		
		dbHelper.open();
		Cursor c = dbHelper.query("select * from T_AreaDictionary where "+where, null);

		while(c.moveToNext())
		{
			AreaDictionary obj = new AreaDictionary();
			
			obj.setadAreaNo(c.getInt(c.getColumnIndex("adAreaNo")));
			obj.setadAreaDesc(c.getString(c.getColumnIndex("adAreaDesc")));
			obj.setadAreaImage(c.getString(c.getColumnIndex("adAreaImage")));
			obj.setadAreaType(c.getInt(c.getColumnIndex("adAreaType")));
			
			objList.add(obj);
		}
		
		c.close();
		dbHelper.close();
		
		return objList;
	}
	
	public List<AreaDictionary> getCNAreaInfo()
	{
		return query(" adAreaType=0 ");
	}
	
	public List<AreaDictionary> getENAreaInfo()
	{
		return query(" adAreaType=1 ");
	}

}
