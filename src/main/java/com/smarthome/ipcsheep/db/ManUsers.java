/*
 * Stores and looks up user profiles in T_Users through a private SqliteDBHelper. Inserts, full
 * edits and deletes go through execSQL, which opens and closes the connection for each statement.
 * The three single-field updaters change the row of the account in GlobalConfigure.reg_User and
 * report whether a row changed. Lookups open the connection themselves, since the helper's query
 * needs it open, then read the cursor and close both before returning.
 */
package com.smarthome.ipcsheep.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.entity.Users;

import java.util.ArrayList;

/**
 * 说明：数据库与T_Users相关的实体操作
 */
public class ManUsers {
    /**
     * Each manager owns its own helper instance, so its open and close calls leave the connections
     * of other managers untouched.
     */
    private SqliteDBHelper dbHelper = null;
    private Context context = null;

    public ManUsers(Context context) {
        this.context = context;
        dbHelper = new SqliteDBHelper(this.context);
    }

    // INSERT.
    public void add(Users obj) {
        // Produces "VALUES(null,?,?,?,?,?,?)": null lets SQLite assign UserNo and the six
        // placeholders bind values in order, so the array must follow the column order of T_Users
        // in onCreate.
        String sql = "INSERT INTO T_Users VALUES(null";
        Object[] values = new Object[6];
        values[0] = obj.getUserAccount();
        values[1] = obj.getUserName();
        values[2] = obj.getUserPass();
        values[3] = obj.getUserSex();
        values[4] = obj.getUserSign();
        values[5] = obj.getUserImage();

        for (int i = 0; i < values.length; i++) {
            sql += ",?";
        }
        sql += ")";
        dbHelper.execSQL(sql, values);
    }

    // UPDATE.
    public void edit(Users obj) {
        String sql = "UPDATE T_Users SET ";
        Object[] values = new Object[7];
        values[0] = obj.getUserAccount();
        values[1] = obj.getUserName();
        values[2] = obj.getUserPass();
        values[3] = obj.getUserSex();
        values[4] = obj.getUserSign();
        values[5] = obj.getUserImage();
        values[6] = obj.getUserNo();

        String[] cols = new String[]{"UserAccount", "UserName", "UserPass",
                "UserSex", "UserSign", "UserImage", "UserNo"};
        // Stops one short of the last column, keeping UserNo out of SET; i == 5 is the last
        // assignment and gets no comma, and UserNo becomes the WHERE key bound to values[6].
        for (int i = 0; i < cols.length - 1; i++) {
            sql += cols[i] + "=?";
            if (i != cols.length - 2)
                sql += ",";
        }

        sql += " WHERE " + cols[cols.length - 1] + "=?";
        dbHelper.execSQL(sql, values);
    }

    // DELETE.
    public void delete(int primaryKey) {
        String sql = "DELETE FROM T_Users WHERE UserNo=?";
        dbHelper.execSQL(sql, new Object[]{primaryKey});
    }

    // SELECT.
    public ArrayList<Users> query(String where) {
        ArrayList<Users> objList = new ArrayList<Users>();

        // query reads from the connection opened here, and the cursor is closed before
        // dbHelper.close(); where is inserted as given, so callers pass a full condition.
        dbHelper.open();
        Cursor c = dbHelper
                .query(
                        "select * from T_Users where " + where,
                        null);
        while (c.moveToNext()) {
            Users obj = new Users();
            obj.setUserNo(c.getInt(c.getColumnIndex("UserNo")));
            obj.setUserAccount(c.getString(c.getColumnIndex("UserAccount")));
            obj.setUserName(c.getString(c.getColumnIndex("UserName")));
            obj.setUserPass(c.getString(c.getColumnIndex("UserPass")));
            obj.setUserSex(c.getInt(c.getColumnIndex("UserSex")));
            obj.setUserSign(c.getString(c.getColumnIndex("UserSign")));
            obj.setUserImage(c.getString(c.getColumnIndex("UserImage")));
            objList.add(obj);
        }
        c.close();
        dbHelper.close();
        return objList;
    }

    // SELECT.查询一个用户信息
    public Users queryOneUserinfo(String UserAccount) {

        dbHelper.open();
        String sql = "select * from T_Users where UserAccount=?";
        Cursor c = dbHelper.query(sql,
                new String[]{UserAccount});
        // Returned with default fields when no account matches; only the first matching row is
        // copied into it.
        Users user = new Users();
        while (c.moveToFirst()) {

            user.setUserNo(c.getInt(c.getColumnIndex("UserNo")));
            user.setUserAccount(c.getString(c.getColumnIndex("UserAccount")));
            user.setUserName(c.getString(c.getColumnIndex("UserName")));
            user.setUserPass(c.getString(c.getColumnIndex("UserPass")));
            user.setUserSex(c.getInt(c.getColumnIndex("UserSex")));
            user.setUserSign(c.getString(c.getColumnIndex("UserSign")));
            user.setUserImage(c.getString(c.getColumnIndex("UserImage")));
            break;
        }
        c.close();
        dbHelper.close();
        return user;
    }


    // UPDATE.修改用户性别
    public boolean updateSex(int Sex) {
        boolean updateSuccess = false;
        dbHelper.open();
        ContentValues cv = new ContentValues();
        cv.put("UserSex", Sex);
        // Targets the row of the account in GlobalConfigure.reg_User; update closes the connection
        // itself, so the close below has nothing left to close. A false result means no row has
        // that account.
        int i = dbHelper.update("T_Users", cv, "UserAccount=?",
                new String[]{ GlobalConfigure.reg_User });
        if (i > 0) {
            updateSuccess = true;
        } else {
            updateSuccess = false;
        }
        cv.clear();
        dbHelper.close();
        return updateSuccess;
    }

    // UPDATE.修改用户姓名
    public boolean updateName(String Name) {
        boolean updateSuccess = false;
        dbHelper.open();
        ContentValues cv = new ContentValues();
        cv.put("UserName", Name);
        // Same pattern as updateSex, applied to UserName.
        int i = dbHelper.update("T_Users", cv, "UserAccount=?",
                new String[]{ GlobalConfigure.reg_User });
        if (i > 0) {
            updateSuccess = true;
        } else {
            updateSuccess = false;
        }
        cv.clear();
        dbHelper.close();
        return updateSuccess;
    }

    // UPDATE.修改用户个性签名
    public boolean updateSign(String Sign) {
        boolean updateSuccess = false;
        dbHelper.open();
        ContentValues cv = new ContentValues();
        cv.put("UserSign", Sign);
        // Same pattern as updateSex, applied to UserSign.
        int i = dbHelper.update("T_Users", cv, "UserAccount=?",
                new String[]{ GlobalConfigure.reg_User });
        if (i > 0) {
            updateSuccess = true;
        } else {
            updateSuccess = false;
        }
        cv.clear();
        dbHelper.close();
        return updateSuccess;
    }

    // SELECT.
    // 查询数据库中是否有相同的账号数据存在
    public boolean queryAccount(String UserAccount) {
        boolean res = false;
        dbHelper.open();
        String sql = "select * from T_Users where UserAccount=?";
        Cursor uCursor = dbHelper.query(sql, new String[]{UserAccount});
        // Any matching row counts, so one row and several rows both give true.
        if (uCursor.moveToFirst()) {
            res = true;
        }
        uCursor.close();
        dbHelper.close();
        return res;
    }
}
