/*
 * Creates the app's SQLite schema and wraps one connection per instance behind open, close and
 * statement helpers. open fetches a writable database only when none is held, and close releases
 * it and clears the field, so a null db means closed. Each write helper opens, runs its statement
 * or transaction and closes again. query runs on whatever connection is already open and returns
 * null when there is none, so readers call open first and finish the cursor before any write
 * helper closes the connection. A static instance made by CreateDB lets startup create the tables
 * and later shut that instance down.
 */
package com.smarthome.ipcsheep.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

/**
 * 说明：数据库创建和打开
 */

public class SqliteDBHelper extends SQLiteOpenHelper {

	public static final String	DB_TAG			= "SqliteDBHelper";
	/**
	 * Set only by CreateDB; CloseDB does nothing until then.
	 */
	public static SqliteDBHelper dbHelper			= null;

	public static final String	DATABASE_NAME	= "smarthomesheep.db";
	private static final int	DATABASE_VERSION	= 1;

	/**
	 * The connection shared by every instance method; null whenever closed.
	 */
	private SQLiteDatabase		db				= null;

	public SqliteDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** 创建数据库 **/
	public static void CreateDB(Context ctx) {
		// getWritableDatabase runs onCreate when the database file does not yet exist, which
		// creates the tables and seed rows.
		dbHelper = new SqliteDBHelper(ctx);
		dbHelper.getWritableDatabase();
		dbHelper.close();
	}

	// 关闭数据库连接
	public static void CloseDB() {
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * Releases a connection still held when the instance is garbage-collected.
	 */
	@Override
	protected void finalize() {
		close();
	}

	// 在这个方法里面可以创建数据库的所有表格
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Called only when the database file is first created, so the seed rows below are not
		// added again on later starts.
		Log.i(DB_TAG, "OnCreateDB");
		String sql;
		// Integer primary key columns get a key from SQLite when an insert omits them or passes
		// null, which the seed inserts below and the manager classes rely on.
		sql = "CREATE TABLE IF NOT EXISTS T_Users("
				+ "UserNo integer NOT NULL,"
				+ "UserAccount varchar(20) NOT NULL,"
				+ "UserName varchar(20) NOT NULL,"
				+ "UserPass varchar(20) NOT NULL,"
				+ "UserSex integer NOT NULL DEFAULT ((0)),"
				+ "UserSign varchar(100) NULL,"
				+ "UserImage varchar(50) NULL," + "CONSTRAINT PK_Users primary key(UserNo)" + ")";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS T_AreaDictionary("
				+ "adAreaNo integer NOT NULL,"
				+ "adAreaDesc varchar(20) NOT NULL,"
				+ "adAreaImage varchar(50) NULL,"
				+ "adAreaType integer NOT NULL,"
				+ "CONSTRAINT PK_AreaDictionary primary key(adAreaNo)" + ")";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS T_AreaInfo("
				+ "aiAreaNo integer NOT NULL,"
				+ "aiAreaDesc varchar(20) NOT NULL,"
				+ "aiAreaImage varchar(50) NULL,"
				+ "aiAreaBackground varchar(50) NULL,"
				+ "aiAreaIsDelete integer NOT NULL,"
				+ "aiAreaUser varchar(50) NULL," + "CONSTRAINT PK_AreaInfo primary key(aiAreaNo)" + ")";
		db.execSQL(sql);
		// AreaNo refers to aiAreaNo in T_AreaInfo; Time takes the current timestamp when an insert
		// omits it.
		sql = "CREATE TABLE IF NOT EXISTS T_DeviceInfo("
				+ "DeviceNo integer NOT NULL, "
				+ "DeviceId varchar(50) NULL,"
				+ "IsOnline integer NULL,"
				+ "DeviceName varchar(50) NULL,"
				+ "DeviceSerialNO integer NULL,"
				+ "Capacity integer NULL,"
				+ "DevicePassword varchar(50) NULL,"
				+ "AP_SSID varchar(50) NULL,"
				+ "Count integer NOT NULL, "
				+ "Time DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+ "DeviceType varchar(50) NOT NULL,"
				+ "AreaNo integer NOT NULL,"
				+ "IsShow integer NOT NULL,"
				+ "DeviceImage varchar(50) NULL,"
				+ "DeviceIndex integer NULL,"
				+ "DeviceOrder integer NOT NULL,"
				+ "FOREIGN KEY(AreaNo)REFERENCES T_AreaInfo(aiAreaNo)," + "CONSTRAINT PK_DeviceInfo primary key(DeviceNo)" + ")";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS T_DeviceRecord("
				+ "reDeviceNo integer NOT NULL,"
				+ "reDeviceId varchar(50) NULL,"
				+ "Time DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+ "reDeviceType varchar(50) NULL,"
				+ "reContent varchar(100) NULL,"
				+ "CONSTRAINT PK_AreaDictionary primary key(reDeviceNo)" + ")";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS T_RoomNumber("
				+ "RoomNo integer NOT NULL,"
				+ "RoomNumber varchar(50) NULL,"
				+ "CONSTRAINT PK_RoomNumber primary key(RoomNo)" + ")";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS T_Messages("
				+ "MessagesNo integer NOT NULL,"
				+ "MessagesType integer NOT NULL,"
				+ "MessagesCount integer NOT NULL,"
				+ "CONSTRAINT PK_Messages primary key(MessagesNo)" + ")";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS T_IPCInfo("
				+ "IPCInfoNo integer NOT NULL,"
				+ "IPCInfoId integer NOT NULL,"
				+ "AlarmSwitch integer NOT NULL,"
				+ "BeginTime varchar(50) NOT NULL,"
				+ "FinishTime varchar(50) NOT NULL,"
				+ "Sensitivity integer NOT NULL,"
				+ "Model integer NOT NULL,"
				+ "DayBeginTime varchar(50) NOT NULL,"
				+ "DayFinishTime varchar(50) NOT NULL,"
				+ "Threshold integer NOT NULL,"
				+ "Versions varchar(50) NOT NULL,"
				+ "CONSTRAINT PK_Messages primary key(IPCInfoNo)" + ")";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS T_LoginMessages("
				+ "LoginMessagesNo integer NOT NULL,"
				+ "User varchar(50) NULL,"
				+ "PassWord varchar(50) NULL,"
				+ "UserID integer NULL,"
				+ "URL varchar(80) NULL,"
				+ "CONSTRAINT PK_LoginMessages primary key(LoginMessagesNo)" + ")";
		db.execSQL(sql);

		// Ten areas with adAreaType 0, then the same ten with English names and adAreaType 1; each
		// pair shares an image name such as 'keting'.
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('客厅','keting',0)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('厨房','chufang',0)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('餐厅','canting',0)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('书房','shufang',0)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('卧室','woshi',0)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('车库','cheku',0)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('浴室','yushi',0)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('阳台','yangtai',0)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('走廊','zoulang',0)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('其他区域','other',0)");

		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('Living Room','keting',1)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('Kitchen','chufang',1)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('Dining Room','canting',1)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('Study','shufang',1)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('Bedroom','woshi',1)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('Garage','cheku',1)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('Toilet','yushi',1)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('Balcony','yangtai',1)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('Aisle','zoulang',1)");
		db.execSQL("insert into T_AreaDictionary(adAreaDesc,adAreaImage,adAreaType) values('Other Rooms','other',1)");

		// Seeds one room-number row, one login row and counters for message types 1 to 3 starting
		// at 0, so updateCounts and updateMSG in the managers have rows to update.
		db.execSQL("insert into T_RoomNumber(RoomNumber) values(null)");	// 创建房间编号表初始化
		db.execSQL("insert into T_Messages(MessagesType,MessagesCount) values(1,0)");
		db.execSQL("insert into T_Messages(MessagesType,MessagesCount) values(2,0)");
		db.execSQL("insert into T_Messages(MessagesType,MessagesCount) values(3,0)");
		db.execSQL("insert into T_LoginMessages(User,PassWord) values(null,null)");
	}

	// Method to update the database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DATABASE_VERSION sends existing databases here instead of onCreate; this only
		// logs, so their schema stays as first created.
		Log.i(DB_TAG, "onUpgrade");
	}

	/** 打开数据库 **/
	public void open() {
		// Does nothing while a connection is held, so nested open calls share one connection, and
		// the first close ends it for all of them.
		if (db == null)
			db = getWritableDatabase();
	}

	/** 关闭数据库 **/
	@Override
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/** 创建数据交易 **/
	public void beginTrans() {
		// The transaction helpers act only on an open connection: call open, beginTrans,
		// commitTrans once the work succeeded, then endTrans, which commits if marked and
		// otherwise rolls back.
		if (db != null)
			db.beginTransaction();
	}

	/** 提交事务 **/
	public void commitTrans() {
		if (db != null)
			db.setTransactionSuccessful();
	}

	/** 结束事务 **/
	public void endTrans() {
		if (db != null)
			db.endTransaction();
	}

	/** 执行数据库的事务 **/
	public boolean execTrans(List<String> sqlList) {
		boolean res = false;
		open();
		// A failing statement skips setTransactionSuccessful, so endTransaction in finally rolls
		// back every statement and false is returned; an empty list returns true.
		db.beginTransaction();
		try {
			for (int iIndex = 0; iIndex < sqlList.size(); iIndex++) {
				Log.d(DB_TAG, sqlList.get(iIndex));
				db.execSQL(sqlList.get(iIndex));
			}
			db.setTransactionSuccessful();
			res = true;
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		// Closes the connection even when the caller had opened it beforehand.
		close();
		return res;
	}

	/** 执行创建数据的函数 **/
	public void execSQL(String sql) {
		// Because of the open and close around the statement, a connection the caller opened is
		// closed once this returns.
		open();
		db.execSQL(sql);
		close();
	}

	/** 执行创建数据的函数 **/
	public void execSQL(String sql, Object[] bindArgs) {
		open();
		db.execSQL(sql, bindArgs);
		close();
	}

	/** 执行加入数据的函数 **/
	public long insert(String table, String nullColumnHack, ContentValues values) {
		open();
		long res = db.insert(table, nullColumnHack, values);
		close();
		return res;
	}

	/** 执行修改数据的函数 **/
	public int update(String tableName, ContentValues cv, String whereClause, String[] whereArgs) {
		open();
		// Returns the number of rows changed, 0 when whereClause matched nothing.
		int res = db.update(tableName, cv, whereClause, whereArgs);
		close();
		return res;
	}

	/** 执行删除数据的函数 **/
	public int delete(String tableName, String whereClause, String[] whereArgs) {
		open();
		int res = db.delete(tableName, whereClause, whereArgs);
		close();
		return res;
	}

	/** 执行查询数据的函数 **/
	public Cursor query(String sql, String[] selectionArgs) {
		// Neither opens nor closes: it returns null unless open was called, and the caller closes
		// the cursor and then the connection.
		return (db == null ? null : db.rawQuery(sql, selectionArgs));
	}
}
