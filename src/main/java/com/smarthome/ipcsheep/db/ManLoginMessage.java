/*
 * Reads and rewrites rows of T_LoginMessages through its own SqliteDBHelper. updateMSG overwrites
 * the user, password, user ID and URL of the row with a given number, and queryInfo loads those
 * fields back into a LoginMessage; each call opens the connection before touching the table and
 * closes it before returning.
 */
package com.smarthome.ipcsheep.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.smarthome.ipcsheep.entity.LoginMessage;

public class ManLoginMessage {

    private SqliteDBHelper dbHelper = null;
    private Context context = null;

    public ManLoginMessage(Context context) {
        this.context = context;
        dbHelper = new SqliteDBHelper(this.context);
    }

    // 根据LoginMessagesNo修改登录消息表
    public boolean updateMSG(int No, String User, String PassWord, int UserID, String url) {
        boolean updateSuccess = false;
        dbHelper.open();
        ContentValues cv = new ContentValues();
        cv.put("User", User);
        cv.put("PassWord", PassWord);
        cv.put("UserID", UserID);
        cv.put("url", url);
        // Success means at least one row had that LoginMessagesNo; update closes the connection
        // itself, so the close below finds nothing open. SQLite matches column names regardless of
        // case, so "url" writes the URL column that queryInfo reads.
        int i = dbHelper.update("T_LoginMessages", cv, "LoginMessagesNo=?",
                new String[]{String.valueOf(No)});
        if (i > 0) {
            updateSuccess = true;
        } else {
            updateSuccess = false;
        }
        cv.clear();
        dbHelper.close();
        return updateSuccess;
    }

    //通过登录消息编号查询
    public LoginMessage queryInfo(int loginMessagesNo) {
        // Returned with its default field values when no row has the given number.
        LoginMessage obj = new LoginMessage();
        dbHelper.open();
        Cursor c = dbHelper.query(
                "select * from T_LoginMessages where LoginMessagesNo = " + loginMessagesNo, null);
        while (c.moveToNext()) {
            obj.setUser(c.getString(c.getColumnIndex("User")));
            obj.setPassWord(c.getString(c.getColumnIndex("PassWord")));
            obj.setUserID(c.getInt(c.getColumnIndex("UserID")));
            obj.setURL(c.getString(c.getColumnIndex("URL")));
        }
        c.close();
        dbHelper.close();
        return obj;
    }

}
