/*
 * Keeps ylt_mycf rows keyed by uid, holding mid, start and end dates and content. addContact
 * replaces a uid's rows with a new one, the two update methods change fields on every row with
 * that uid, and selectMyCF reads a row back. Each method opens the shared db field when it is null
 * or closed and closes and nulls it in finally, and errors are printed rather than thrown.
 */
package com.lorvadex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvadex.entity.MyCF;

public class MyCFDao {
	
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	
	public MyCFDao(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * 添加联系人
	 * @param cf
	 */
	public void addContact(MyCF cf) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			// Deleting the uid's rows first means this path leaves at most one row for that uid;
			// the delete and insert run without a transaction.
			db.execSQL("delete from ylt_mycf where uid=?", new Object[] {cf.getUid()});
			String sql = "insert into ylt_mycf(uid,mid,start_date,end_date,content) values(?,?,?,?,?)";//insert
			db.execSQL(sql, new Object[] {cf.getUid(), cf.getMid(), cf.getStart_date(), cf.getEnd_date(), cf.getContent()});
		} catch (Exception e) { 			
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * 更新联系人
	 */
	public void updateContact(MyCF cont) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			// Changes dates and content but not mid, which updateContactMid sets on its own.
			db.execSQL("update ylt_mycf set start_date=?,end_date=?,content=? where uid=?", 
				new Object[] { cont.getStart_date(), cont.getEnd_date(), cont.getContent(), cont.getUid() });
		} catch (Exception e) { 			
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * 更新联系人
	 */
	public void updateContactMid(String mid, String uid) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			db.execSQL("update ylt_mycf set mid=? where uid=?", 
				new Object[] {mid, uid });
		} catch (Exception e) { 			
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
	
	public MyCF selectMyCF(String uid) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		MyCF cf = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from ylt_mycf where uid=?", new String[] { uid });
			// If several rows match, the last one wins; null is returned when none match or the
			// query fails, and uid is taken from the argument, not the row.
			while(cursor.moveToNext()) {
				cf = new MyCF();
				cf.setStart_date(cursor.getString(cursor.getColumnIndex("start_date")));
				cf.setEnd_date(cursor.getString(cursor.getColumnIndex("end_date")));
				cf.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
				cf.setContent(cursor.getString(cursor.getColumnIndex("content")));
				cf.setMid(cursor.getString(cursor.getColumnIndex("mid")));
				cf.setUid(uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return cf;
	}
}
