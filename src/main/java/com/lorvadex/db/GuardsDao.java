/*
 * Keeps a local contact list in table ylt_guards, filed under the signed-in user's id from the
 * application's mLogin, or "0" when no user is set. Each method opens the database into the shared
 * db field when it is null or closed, runs its statements, then closes and nulls the field in
 * finally, so no connection stays open between calls. Reads map rows into Login objects or a
 * JSONArray, and writes bind every value as an SQL parameter. Errors are caught and printed, so
 * callers get null, the rows read so far, or an unchanged table rather than an exception.
 */
package com.lorvadex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.entity.Contact;
import com.lorvadex.entity.Login;
import com.lorvadex.net.RequestUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuardsDao {
	
	private DBHelper dbHelper;
	/**
	 * Holds a connection only while a method runs; each method opens it when null or closed and
	 * closes and nulls it before returning.
	 */
	private SQLiteDatabase db;
	
	public GuardsDao(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * Returns the row flagged first='true' for the given uid, skipping remark "2" and "4"; if
	 * several match the loop keeps the last, and null comes back when none match or the query
	 * fails.
	 */
	public Login selectContact(String uid) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		Login con = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from ylt_guards where remark not in(?,?) and uid=? and first=?", new String[] { "2", "4", uid, "true" });
			while(cursor.moveToNext()) {
				con = new Login();
				con.setUserId(cursor.getString(cursor.getColumnIndex("mid")));
				con.setFace(cursor.getString(cursor.getColumnIndex("face")));
				con.setUname(cursor.getString(cursor.getColumnIndex("account")));
				con.setNickname(cursor.getString(cursor.getColumnIndex("name")));
				con.setSn(cursor.getString(cursor.getColumnIndex("sn")));
				// The query only matched first='true', so the flag is set directly rather than
				// read from the row.
				con.setFirst("true");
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
		return con;
	}
	
	/**
	 * 添加联系人
	 * @param con
	 */
	public void addContact(Login con) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		// Unless setTransactionSuccessful runs, endTransaction rolls the insert back, so a failing
		// execSQL leaves the table unchanged.
		db.beginTransaction();
		try {
			String sql = "insert into ylt_guards(mid,uid,name,sn,first,remark,account,face) values(?,?,?,?,?,?,?,?)";//insert
			db.execSQL(sql, new Object[] {con.getUserId(), uid, con.getNickname(), con.getSn(), con.getFirst(), con.getRemark(), con.getUname(), con.getFace()});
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
	
	/**
	 * 删除联系人
	 */
	public void deleteContact(String mid) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			// The statement has no uid condition, so rows with this mid are removed for every uid.
			db.execSQL("delete from ylt_guards where mid=?", new Object[] {mid});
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
	public void updateContact(Login cont) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			// Matches on mid only, so rows with that mid under any uid get the new name.
			db.execSQL("update ylt_guards set name=? where mid=?", new Object[] {cont.getNickname(), cont.getUserId()});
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
	public void updateContactImage(Login cont) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		try {
			// Unlike updateContact, this also filters on the current uid, so only that user's row
			// gets the new face.
			db.execSQL("update ylt_guards set face=? where mid=? and uid=?", new Object[] {cont.getFace(), cont.getUserId(), uid});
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
	public void updateContact1(Contact cont) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			// Keyed by the row's _id rather than mid; telphone and headurl are not set by the
			// inserts in this class, only by updates such as this one.
			db.execSQL("update ylt_guards set mid=?,remark=?,telphone=?,name=?,headurl=? where _id=?",
						new Object[] { cont.getMid(), cont.getRemark(), cont.getTelephone_num(), cont.getName(), cont.getHeadurl(), cont.get_id() });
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
	 * 查询所有联系人，
	 */
	public List<Login> selectContacts() {
		// Builds one Login per row of the current uid, skipping remark "2" and "4" and copying
		// first as stored; an empty list means no rows, and a failure mid-loop returns the rows
		// read so far.
		List<Login> result = new ArrayList<Login>();
		if (db == null || !db.isOpen()) {
			db = dbHelper.getReadableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from ylt_guards where remark not in(?,?) and uid=?", new String[] { "2", "4", uid });
			while (cursor.moveToNext()) {
				Login con = new Login();
				con.setUserId(cursor.getString(cursor.getColumnIndex("mid")));
				con.setFace(cursor.getString(cursor.getColumnIndex("face")));
				con.setUname(cursor.getString(cursor.getColumnIndex("account")));
				con.setNickname(cursor.getString(cursor.getColumnIndex("name")));
				con.setSn(cursor.getString(cursor.getColumnIndex("sn")));
				con.setFirst(cursor.getString(cursor.getColumnIndex("first")));
				
				result.add(con);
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
		return result;
	}
	
	public void updateContactNet(Contact cont) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		try {
			// Matches by mid within the current uid and refreshes remark, name and telphone; face
			// and headurl keep their values.
			db.execSQL("update ylt_guards set remark=?,name=?,telphone=? where mid=? and uid=?",
					new Object[] {cont.getRemark(), cont.getName(), cont.getTelephone_num(), cont.getMid(), uid});
		} catch (Exception e) { 			
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
	
	public JSONArray selectyuncContacts() {
		JSONArray array = new JSONArray();
		if (db == null || !db.isOpen()) {
			db = dbHelper.getReadableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		Cursor cursor = null;
		try {
			// Unlike selectContacts, this keeps only remark "0", "1" and "2", and it reads headurl
			// and telphone instead of face and account.
			cursor = db.rawQuery("select * from ylt_guards where remark in(?,?,?) and uid=?", new String[] { "0", "1", "2", uid });
			while (cursor.moveToNext()) {
				JSONObject job = new JSONObject();
				String face = cursor.getString(cursor.getColumnIndex("headurl"));
				// A headurl under the path built from RequestUrl.ip and /cmp/resources/images/face
				// is sent as "", any other keeps only the text after its last '/'; for example
				// ".../upload/a1.png" gives "a1.png", and a value with no '/' stays whole because
				// lastIndexOf returns -1 and substring(0) copies it all.
				if (face.contains("http://" + RequestUrl.ip + "/cmp/resources/images/face")) {
					face = "";
				} else {
					int index = face.lastIndexOf("/");
					face = face.substring(index + 1);
				}
				job.put("face", face);
				// A stored mid of "0" is sent as an empty id; any other mid passes through.
				job.put("id", cursor.getString(cursor.getColumnIndex("mid")).equals("0") ? "" : cursor.getString(cursor.getColumnIndex("mid")));
				job.put("name", cursor.getString(cursor.getColumnIndex("name")));
				job.put("remark", cursor.getString(cursor.getColumnIndex("remark")));
				job.put("phone", cursor.getString(cursor.getColumnIndex("telphone")));
				array.put(job);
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
		return array;
	}
	
	public void deleteAll() {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getReadableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		try {
			// Removes only the current uid's rows, or the "0" rows when no user is set.
			db.execSQL("delete from ylt_guards where uid=?", new Object[] {uid});
		} catch (Exception e) { 			
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
	
	public void addContacts(List<Login> cons) {
		// The old rows are deleted, as deleteAll does, inside this transaction, so if the inserts
		// roll back, the user's list stays.
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		db.beginTransaction();
		try {
			db.execSQL("delete from ylt_guards where uid=?", new Object[] {uid});
			// Every insert uses the same uid as the delete, so the list replaces the user's rows
			// in one commit; an empty list just clears them.
			for(Login con : cons) {
				String sql = "insert into ylt_guards(mid,uid,name,sn,first,remark,account,face) values(?,?,?,?,?,?,?,?)";//insert
				db.execSQL(sql, new Object[] {con.getUserId(), uid, con.getNickname(), con.getSn(), con.getFirst(), con.getRemark(), con.getUname(), con.getFace()});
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
	
	public void setFirst(Login login) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getReadableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		try {
			// The order matters: clear every flag for the user first, then set one. In reverse,
			// the new flag would be wiped.
			db.execSQL("update ylt_guards set first=? where uid=?", new Object[] {"false", uid});
			// Only the row whose mid equals login's user id under the current uid gets "true"; if
			// none matches, the user is left with no first row.
			db.execSQL("update ylt_guards set first=? where mid=? and uid=?", new Object[] {"true", login.getUserId(), uid});
		} catch (Exception e) { 			
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
}
