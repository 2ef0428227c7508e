/*
 * Keeps per-type message counters in T_Messages, where onCreate seeds types 1, 2 and 3 with a
 * count of zero. Writers go through SqliteDBHelper.execSQL or update, which open and close the
 * connection on their own. Readers open the connection first, because the helper's query returns
 * null on a closed connection, and close it after the cursor is consumed. updateCounts sets one
 * type's count, queryMessagesCount reads it back and updateCount zeroes every counter.
 */
package com.smarthome.ipcsheep.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.smarthome.ipcsheep.entity.Messages;

import java.util.ArrayList;
import java.util.List;

public class ManMessages {
    private SqliteDBHelper dbHelper = null;
    private Context context = null;

    public ManMessages(Context context) {
        this.context = context;
        dbHelper = new SqliteDBHelper(this.context);
    }

    // 添加消息
    public void add(Messages obj) {
        // The leading null fills MessagesNo so SQLite assigns the key, and one "?" is appended per
        // entry in values, giving "VALUES(null,?,?)"; values must therefore follow the table's
        // column order.
        String sql = "INSERT INTO T_Messages VALUES(null";
        Object[] values = new Object[2];
        values[0] = obj.getMessagesType();
        values[1] = obj.getMessagesCount();
        int i;
        for (i = 0; i < values.length; i++) {
            sql += ",?";
        }
        sql += ")";
        dbHelper.execSQL(sql, values);
    }

    // 获取消息列表
    public List<Messages> getAllMessages() {
        // The always-true condition makes query return every row.
        return query(" 1=1 ");
    }

    // 编辑消息列表
    public void edit(Messages obj) {
        String sql = "UPDATE T_Messages SET ";
        Object[] values = new Object[3];
        values[0] = obj.getMessagesType();
        values[1] = obj.getMessagesCount();
        values[2] = obj.getMessagesNo();
        String[] cols = new String[]{"MessagesType", "MessagesCount"};
        // Builds "MessagesType=?,MessagesCount=?"; with the WHERE below, the placeholders bind in
        // the order of values: type, count, then MessagesNo.
        for (int i = 0; i < cols.length; i++) {
            sql += cols[i] + "=?";
            if (i != cols.length - 1)
                sql += ",";
        }

        sql += " WHERE MessagesNo=?";
        dbHelper.execSQL(sql, values);
    }

    // 按类型修改消息数量
    public boolean updateCounts(int Type, int MessagesCount) {
        boolean updateSuccess = false;
        dbHelper.open();
        ContentValues cv = new ContentValues();
        cv.put("MessagesCount", MessagesCount);
        int i = dbHelper.update("T_Messages", cv, "MessagesType=?",
                new String[]{String.valueOf(Type)});
        if (i > 0) {
            updateSuccess = true;
        } else {
            updateSuccess = false;
        }
        cv.clear();
        dbHelper.close();
        return updateSuccess;
    }

    // 删除消息
    public void delete(int primaryKey) {
        String sql = "DELETE FROM T_Messages WHERE MessagesNo=?";
        dbHelper.execSQL(sql, new Object[]{primaryKey});
    }

    // 查询数据
    public List<Messages> query(String where) {
        List<Messages> objList = new ArrayList<Messages>();
        // The connection is opened here because query does not open it; where is inserted as
        // given, so it must be a complete SQL condition.
        dbHelper.open();
        Cursor c = dbHelper.query(
                "select * from T_Messages where " + where, null);
        while (c.moveToNext()) {
            Messages obj = new Messages();
            obj.setMessagesNo(c.getInt(c.getColumnIndex("MessagesNo")));
            obj.setMessagesType(c.getInt(c.getColumnIndex("MessagesType")));
            obj.setMessagesCount(c.getInt(c.getColumnIndex("MessagesCount")));
            objList.add(obj);
        }
        c.close();
        dbHelper.close();
        return objList;
    }

    // SELECT.查询MessagesCount信息
    public int queryMessagesCount(int Type) {
        int Count=0;
        dbHelper.open();
        String sql = "select * from T_Messages where MessagesType=?";
        Cursor cursor = dbHelper.query(sql,
                new String[]{String.valueOf(Type)});
        // Only the first matching row is read; a type with no row yields 0, the same as a stored
        // count of zero.
        if (cursor.moveToFirst()) {
            Count = cursor.getInt(cursor.getColumnIndex("MessagesCount"));
            cursor.close();
            dbHelper.close();
			return Count;
        }
        cursor.close();
        dbHelper.close();
        return 0;

    }

    // UPDATE.修改消息Count
    public boolean updateCount() {
        boolean updateSuccess = false;
        dbHelper.open();
        // Zeroes the counter of every type; the method returns true unless execSQL throws.
        String sql = "update T_Messages set MessagesCount=0 where 1=1";
        dbHelper.execSQL(sql);
        updateSuccess = true;
        dbHelper.close();
        return updateSuccess;

    }
}
