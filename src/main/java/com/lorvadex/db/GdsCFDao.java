/*
 * Stores ylt_gdscf records keyed by a uid and gds_id pair, with the fields taken from a MyCF.
 * addContact replaces the pair's rows with one new row, the two update methods change fields on
 * matching rows, and selectMyCF reads a record back. Each method opens a writable handle into the
 * shared db field, prints any exception, and closes the handle and nulls the field in finally.
 */
package com.lorvadex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvadex.entity.MyCF;

public class GdsCFDao {
	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public GdsCFDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void addContact(MyCF cf, String gds_id) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			// The delete and insert run without a transaction, so an insert that fails after the
			// delete leaves the pair with no record.
			db.execSQL("delete from ylt_gdscf where uid=? and gds_id=?", new Object[] { cf.getUid(), gds_id });
			String sql = "insert into ylt_gdscf(uid,mid,start_date,end_date,content,gds_id) values(?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] { cf.getUid(), cf.getMid(), cf.getStart_date(), cf.getEnd_date(), cf.getContent(),gds_id });
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * Changes dates and content only; mid is left alone. If no row matches, nothing is inserted.
	 */
	public void updateContact(MyCF cont,String gds_id) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			db.execSQL("update ylt_gdscf set start_date=?,end_date=?,content=? where uid=? and gds_id=?", new Object[] { cont.getStart_date(), cont.getEnd_date(),
                    cont.getContent(), cont.getUid(), gds_id });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
	public void updateContactMid(String mid,String uid,String gds_id) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			db.execSQL("update ylt_gdscf set mid=? where uid=? and gds_id=?", new Object[] {mid,uid,gds_id});
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * Returns null when no row matches or the query fails. If several rows share the pair, the
	 * last one the cursor yields wins. uid is set from the argument, and gds_id is not read back.
	 */
	public MyCF selectMyCF(String uid,String gds_id) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		MyCF cf = null;
		try {
			cursor = db.rawQuery("select * from ylt_gdscf where uid=? and gds_id=?", new String[] { uid, gds_id });
			while (cursor.moveToNext()) {
				cf = new MyCF();
				cf.setStart_date(cursor.getString(cursor.getColumnIndex("start_date")));
				cf.setEnd_date(cursor.getString(cursor.getColumnIndex("end_date")));
				cf.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
				cf.setContent(cursor.getString(cursor.getColumnIndex("content")));
				cf.setMid(cursor.getString(cursor.getColumnIndex("mid")));
				cf.setUid(uid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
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
