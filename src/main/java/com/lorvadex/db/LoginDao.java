/*
 * Records each pair of account and uid in ylt_login once: addLogin opens the database into the
 * shared db field, looks the pair up, inserts it only when absent, and closes and nulls the field
 * before returning.
 */
package com.lorvadex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvadex.entity.Login;

public class LoginDao {
	
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	
	public LoginDao(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * 添加登录记录（已存在则不添加）
	 * @param login
	 */
	public void addLogin(Login login) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		boolean exists = false;
		// Lookup and insert share one transaction, so an exception before setTransactionSuccessful
		// rolls back and nothing is added.
		db.beginTransaction();
		try {
			Cursor cursor =	db.rawQuery("select _id from ylt_login where account=? and uid=?", new String[] { login.getUname(), login.getUserId() });
			if(cursor.moveToFirst()) {
				exists = true;
			}
			cursor.close();
			if(!exists) {
				String sql = "insert into ylt_login(uid,account) values(?,?)";//insert
				db.execSQL(sql, new Object[] {login.getUserId(), login.getUname()});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) { 			
			e.printStackTrace();
		} finally{
			db.endTransaction();
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
}
