/*
 * Stores and reads contact rows in two SQLite tables: ylt_contact, keyed by the logged-in user id,
 * and ylt_gdscontact, keyed by user id and a gds_id. Each public method opens the shared db handle
 * from dbHelper if needed, runs one statement or one transaction, and closes and clears the handle
 * in its finally block, so no connection stays open between calls. Errors are printed and
 * swallowed; writers then return silently, and readers return whatever rows they had built before
 * the failure. A row marked remark "2" is treated as deleted but kept when it has a non-"0" mid,
 * and is hidden by selectContacts.
 */
package com.lorvadex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.entity.Contact;
import com.lorvadex.net.RequestUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GdsContactDao {
	/**
	 * Non-null only while a method runs; each method sets it back to null after closing, and the
	 * next call reopens it.
	 */
	private SQLiteDatabase db;
	private DBHelper dbHelper;

	public GdsContactDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 
	 * <p>
	 * Description:将联系人添加到sqlite
	 * </p>
	 * 
	 */
	public void addContact(Contact con,String gds_id) {
		// Reopens only if no open handle is held, which is the normal state because every method
		// closes the handle before returning.
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		// With no login, rows are written and matched under uid "0", so all logged-out activity
		// shares one owner.
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		// A transaction around one insert means a failing execSQL skips setTransactionSuccessful,
		// and endTransaction then rolls the insert back.
		db.beginTransaction();
		try {
			String insertSql = "insert into ylt_gdscontact(mid,name,headurl,telphone,remark,uid,gds_id) values(?,?,?,?,?,?,?)";
			db.execSQL(insertSql, new Object[] { con.getMid(), con.getName(),con.getHeadurl(), con.getTelephone_num(), con.getRemark(),uid,gds_id });
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// endTransaction must come before close, because the transaction is bound to this
			// connection.
			db.endTransaction();
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Description:mid为"0"时删除联系人，否则将remark标记为"2"
	 * </p>
	 * 
	 */
	public void deleteContact(long _id,String mid) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			// Works on ylt_contact; deleteGdsContact does the same on ylt_gdscontact. A null mid
			// throws inside the try and is only printed, so nothing changes.
			if(mid.equals("0")){
				db.execSQL("delete from ylt_contact where _id=?", new Object[] { _id });
			}else{
				db.execSQL("update ylt_contact set remark=? where _id=?", new Object[] { "2",_id });
			}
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
	 * 
	 * <p>
	 * Description:按电话和姓名修改联系人的信息
	 * </p>
	 * 
	 */
	public void updateContact(Contact cont,String gds_id) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		try {
			// Rows are found by telphone, name, uid and gds_id, so a contact whose name or phone
			// has changed matches no row and the update does nothing, with no error.
			db.execSQL("update ylt_gdscontact set mid=?,remark=?,headurl=? where telphone=? and name=? and uid=? and gds_id=?",
							new Object[] { cont.getMid(), cont.getRemark(),cont.getHeadurl(),cont.getTelephone_num(),cont.getName(),uid,gds_id });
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
	 * 
	 * <p>
	 * Description:修改联系人
	 * </p>
	 * 
	 */
	public void updateContact1(Contact cont,String gds_id) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		try {
			// Rows are found by mid, so all rows of this uid and gds_id sharing that mid get the
			// same values; for example, a mid of "0" rewrites every such row with mid "0".
			db.execSQL("update ylt_gdscontact set remark=?,headurl=?, telphone=? , name=? where mid=? and uid=? and gds_id=?",
							new Object[] {cont.getRemark(),cont.getHeadurl(),cont.getTelephone_num(),cont.getName(),cont.getMid(),uid,gds_id });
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
	 * This overload targets ylt_contact by _id alone, with no uid filter, so the Contact must
	 * carry the row's _id from a prior read.
	 */
	public void updateContact1(Contact cont) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			db.execSQL("update ylt_contact set mid=?,remark=?,telphone=?,name=?,headurl=? where _id=?",
							new Object[] { cont.getMid(), cont.getRemark(),cont.getTelephone_num(),cont.getName(),cont.getHeadurl(),cont.get_id() });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	/** A ward's contact (ylt_gdscontact) by its _id. */
	public void updateGdsContact(Contact cont) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			// Only _id selects the row; uid and gds_id are not checked.
			db.execSQL("update ylt_gdscontact set mid=?,remark=?,telphone=?,name=?,headurl=? where _id=?",
							new Object[] { cont.getMid(), cont.getRemark(),cont.getTelephone_num(),cont.getName(),cont.getHeadurl(),cont.get_id() });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	/** A ward's contact by its _id: removed when mid is "0", else marked remark "2". */
	public void deleteGdsContact(long _id,String mid) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			if(mid.equals("0")){
				db.execSQL("delete from ylt_gdscontact where _id=?", new Object[] { _id });
			}else{
				db.execSQL("update ylt_gdscontact set remark=? where _id=?", new Object[] { "2",_id });
			}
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
	 * 
	 * <p>
	 * Description:查询联系人，排除remark为"2"和"4"的联系人
	 * </p>
	 * 
	 */
	public List<Contact> selectContacts(String gds_id) {
		List<Contact> contacts = new ArrayList<Contact>();
		if (db == null || !db.isOpen()) {
			db = dbHelper.getReadableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		Cursor mCursor = null;
		try {
			// Rows marked "2" by the delete methods and rows with remark "4" are left out; every
			// other remark value is returned.
			mCursor = db.rawQuery("select * from ylt_gdscontact where remark not in(?,?) and uid=? and gds_id=?",
							new String[] { "2","4",uid,gds_id });
			while (mCursor.moveToNext()) {
				Contact c = new Contact();
				c.set_id(mCursor.getLong(mCursor.getColumnIndex("_id")));
				c.setHeadurl(mCursor.getString(mCursor.getColumnIndex("headurl")));
				c.setMid(mCursor.getString(mCursor.getColumnIndex("mid")));
				c.setName(mCursor.getString(mCursor.getColumnIndex("name")));
				c.setRemark(mCursor.getString(mCursor.getColumnIndex("remark")));
				c.setTelephone_num(mCursor.getString(mCursor.getColumnIndex("telphone")));
				contacts.add(c);
			}
			// The finally block still runs after this return, closing the cursor and then the
			// database.
			return contacts;
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure the list holds the rows read before the exception, so callers may get a
			// partial result rather than an empty one.
			return contacts;
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * 
	 * <p>
	 * Description:按mid修改联系人的信息
	 * </p>
	 * 
	 */
	public void updateContactNet(Contact cont) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		try {
			// Only remark, name and telphone change; headurl and _id stay as stored, and every row
			// of this uid with that mid is updated.
			db.execSQL("update ylt_contact set remark=?,name=?,telphone=? where mid=? and uid=?",
							new Object[] {cont.getRemark(),cont.getName(),cont.getTelephone_num(),cont.getMid(),uid});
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
	 * 
	 * <p>
	 * Description:查询remark为"0"、"1"、"2"的联系人并转换为JSON数组
	 * </p>
	 * 
	 */
	public JSONArray selectyuncContacts() {
		JSONArray contacts = new JSONArray();
		if (db == null || !db.isOpen()) {
			db = dbHelper.getReadableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		Cursor mCursor = null;
		try {
			// Unlike selectContacts, rows marked "2" are included here, and only remarks "0", "1"
			// and "2" qualify.
			mCursor = db.rawQuery("select * from ylt_contact where remark in(?,?,?) and uid=?", new String[] { "0","1","2",uid });
			while (mCursor.moveToNext()) {
				JSONObject job = new JSONObject();
				String face = mCursor.getString(mCursor.getColumnIndex("headurl"));
				if(face.contains("http://"+RequestUrl.ip+"/cmp/resources/images/face")){
					face = "";
				}else{
					int index = face.lastIndexOf("/");
					face = face.substring(index+1);
				}
				job.put("face", face);
				// A mid of "0" is sent as an empty id, so rows without a real mid carry id "".
				job.put("id",mCursor.getString(mCursor.getColumnIndex("mid")).equals("0")?"":mCursor.getString(mCursor.getColumnIndex("mid")));
				job.put("name", mCursor.getString(mCursor.getColumnIndex("name")));
				job.put("remark", mCursor.getString(mCursor.getColumnIndex("remark")));
				job.put("phone", mCursor.getString(mCursor.getColumnIndex("telphone")));
				contacts.put(job);
			}
			return contacts;
		} catch (Exception ex) {
			ex.printStackTrace();
			return contacts;
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Description:删除当前用户的所有联系人
	 * </p>
	 * 
	 */
	public void deleteAll() {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getReadableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		try {
			// Only this uid's rows in ylt_contact go; other users' rows and all of ylt_gdscontact
			// are kept.
			db.execSQL("delete from ylt_contact where uid=?", new Object[] { uid });
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}
	
	public void deleteAll_gds(String gds_id) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getReadableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		try {
			// Both uid and gds_id must match, so contacts under other gds_id values for the same
			// user stay.
			db.execSQL("delete from ylt_gdscontact where uid=? and gds_id=?", new Object[] { uid, gds_id });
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
	 * 
	 * <p>
	 * Description:删除当前用户的联系人后插入新的联系人
	 * </p>
	 * 
	 */
	public void addContacts(List<Contact> cons) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		// The old rows are deleted, as deleteAll does, inside this transaction, so if any insert
		// throws, setTransactionSuccessful is skipped and endTransaction keeps the old rows; the
		// exception is only printed.
		db.beginTransaction();
		try {
			db.execSQL("delete from ylt_contact where uid=?", new Object[] { uid });
			// An empty list commits with no rows left for this uid; a null list throws here, and
			// the rollback keeps the old rows.
			for(Contact con:cons){
				String insertSql = "insert into ylt_contact(mid,name,headurl,telphone,remark,uid) values(?,?,?,?,?,?)";
				db.execSQL(insertSql, new Object[] { con.getMid(), con.getName(),con.getHeadurl(), con.getTelephone_num(), con.getRemark(),uid });
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

	public void addContactsGds(List<Contact> cons,String gds_id) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if (LorvaDexApplication.getArtApplication().mLogin != null) {
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		// As in addContacts, rows for this uid and gds_id are removed in the same transaction as
		// the new list is inserted.
		db.beginTransaction();
		try {
			db.execSQL("delete from ylt_gdscontact where uid=? and gds_id=?", new Object[] { uid, gds_id });
			// Each inserted row is stamped with the current uid and the given gds_id, whatever the
			// Contact holds, so a later selectContacts for that gds_id finds them.
			for(Contact con:cons){
				String insertSql = "insert into ylt_gdscontact(mid,name,headurl,telphone,remark,uid,gds_id) values(?,?,?,?,?,?,?)";
				db.execSQL(insertSql, new Object[] { con.getMid(), con.getName(),con.getHeadurl(), con.getTelephone_num(), con.getRemark(),uid,gds_id });
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
	}

}
