/*
 * Reads and writes the ylt_contact table, mostly scoped to the logged-in user's id from the
 * application's mLogin, which falls back to "0" when nobody is logged in. Each method opens a
 * handle through DBHelper when the shared db field is null or closed, runs its SQL, and prints any
 * exception. It then closes the handle and nulls the field in finally, so no connection outlives a
 * call. The remark column works as a status: selectContacts hides remarks 2 and 4, while
 * selectyuncContacts exports remarks 0, 1 and 2 as JSON.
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

public class DBManager {
	private DBHelper dbHelper;
	
	private SQLiteDatabase db;
	
	public DBManager(Context context){
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * Inserts one row stamped with the current uid. If the insert throws, the transaction is never
	 * marked successful, so endTransaction rolls it back.
	 */
	public void addContact(Contact con){
		if(db == null || !db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if(LorvaDexApplication.getArtApplication().mLogin != null){
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		db.beginTransaction();
		try{
			String sql = "insert into ylt_contact(mid,name,headurl,telphone,remark,uid) values(?,?,?,?,?,?)";
			db.execSQL(sql, new Object[]{con.getMid(),con.getName(),con.getHeadurl(),con.getTelephone_num(),con.getRemark(),uid});
			db.setTransactionSuccessful();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			db.endTransaction();
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
	public void deleteContact(long _id,String mid){
		if(db == null || !db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		try{
			// With mid "0" and _id 5, row 5 is deleted. With any other mid, row 5 keeps existing
			// with remark "2", so it still appears in selectyuncContacts. A null mid throws inside
			// the try, which leaves the table unchanged and only prints the exception.
			if(mid.equals("0")){
				db.execSQL("delete from ylt_contact where _id=?", new Object[]{_id});
			}else{
				db.execSQL("update ylt_contact set remark=? where _id=?", new Object[]{"2",_id});
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * Matches rows by phone, name and current uid rather than _id, so every row of this user with
	 * that phone and name gets the new mid and remark. With no match, nothing changes.
	 */
	public void updateContact(Contact cont){
		if(db == null || !db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if(LorvaDexApplication.getArtApplication().mLogin != null){
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		try{
			db.execSQL("update ylt_contact set mid=?,remark=? where telphone=? and name=? and uid=?", new Object[]{cont.getMid(),cont.getRemark(),cont.getTelephone_num(),cont.getName(),uid});
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * Overwrites the row by _id alone, with no uid filter. The row's uid stays as it was.
	 */
	public void updateContact1(Contact cont){
		if(db == null || !db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		try{
			db.execSQL("update ylt_contact set mid=?,remark=?,telphone=?,name=?,headurl=? where _id=?", new Object[]{cont.getMid(),cont.getRemark(),cont.getTelephone_num(),cont.getName(),cont.getHeadurl(),cont.get_id()});
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * Returns an empty list, not null, when nothing matches or the query fails. The uid column is
	 * not copied onto the Contact.
	 */
	public List<Contact> selectContacts(){
		List<Contact> contacts = new ArrayList<Contact>();
		if(db == null || !db.isOpen()){
			db = dbHelper.getReadableDatabase();
		}
		String uid = "0";
		if(LorvaDexApplication.getArtApplication().mLogin != null){
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		Cursor cursor = null;
		try{
			// A row with a NULL remark is left out too, because NULL NOT IN (...) yields NULL
			// rather than true.
			cursor = db.rawQuery("select * from ylt_contact where remark not in(?,?) and uid=?", new String[]{"2","4",uid});
			Contact c = null;
			while(cursor.moveToNext()){
				c = new Contact();
				c.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
				c.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				c.setMid(cursor.getString(cursor.getColumnIndex("mid")));
				c.setName(cursor.getString(cursor.getColumnIndex("name")));
				c.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				c.setTelephone_num(cursor.getString(cursor.getColumnIndex("telphone")));
				contacts.add(c);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
		}
		return contacts;
	}
	
	/**
	 * Keyed by mid and the current uid, so it reaches only rows already holding that mid. Name,
	 * phone and remark change together.
	 */
	public void updateContactNet(Contact cont){
		if(db == null || !db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if(LorvaDexApplication.getArtApplication().mLogin != null){
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		
		try{
			db.execSQL("update ylt_contact set remark=?,name=?,telphone=? where mid=? and uid=?", new Object[]{cont.getRemark(),cont.getName(),cont.getTelephone_num(),cont.getMid(),uid});
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
	public JSONArray selectyuncContacts(){
		JSONArray contacts = new JSONArray();
		if(db == null || !db.isOpen()){
			db = dbHelper.getReadableDatabase();
		}
		String uid = "0";
		if(LorvaDexApplication.getArtApplication().mLogin != null){
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("select * from ylt_contact where remark in(?,?,?) and uid=?", new String[]{"0","1","2",uid});
			while(cursor.moveToNext()){
				JSONObject job = new JSONObject();
				String face = cursor.getString(cursor.getColumnIndex("headurl"));
				// A headurl under the server's default face path becomes an empty face. Any other
				// headurl keeps only the part after its last slash, so a/b/c.png gives c.png. A
				// null headurl throws here, which ends the loop and returns the rows built so far.
				if(face.contains("http://"+RequestUrl.ip+"/cmp/resources/images/face")){
					face = "";
				}else{
					int index = face.lastIndexOf("/");
					face = face.substring(index+1);
				}
				job.put("face", face);
				// A mid of "0" is exported as an empty id. A null mid throws and ends the export
				// the same way.
				job.put("id", cursor.getString(cursor.getColumnIndex("mid")).equals("0")?"":cursor.getString(cursor.getColumnIndex("mid")));
				job.put("name", cursor.getString(cursor.getColumnIndex("name")));
				job.put("remark", cursor.getString(cursor.getColumnIndex("remark")));
				job.put("phone", cursor.getString(cursor.getColumnIndex("telphone")));
				contacts.put(job);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
		}
		return contacts;
	}
	
	/**
	 * Removes every row of the current uid, including those marked with remark 2 or 4. Other
	 * users' contacts remain.
	 */
	public void deleteAll(){
		if(db == null || !db.isOpen()){
			db = dbHelper.getReadableDatabase();
		}
		String uid = "0";
		if(LorvaDexApplication.getArtApplication().mLogin != null){
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		try{
			db.execSQL("delete from ylt_contact where uid=?", new Object[]{uid});
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * Replaces the user's whole list. The old rows are deleted, as deleteAll does, inside the
	 * inserts' transaction, so if an insert fails, the user's rows stay.
	 */
	public void addContacts(List<Contact> cons){
		if(db == null || !db.isOpen()){
			db = dbHelper.getWritableDatabase();
		}
		String uid = "0";
		if(LorvaDexApplication.getArtApplication().mLogin != null){
			uid = LorvaDexApplication.getArtApplication().mLogin.getUserId();
		}
		db.beginTransaction();
		try{
			// An empty list still runs this delete and commits, leaving the user with no rows. A
			// null list throws at the loop, which rolls the delete back as well.
			db.execSQL("delete from ylt_contact where uid=?", new Object[]{uid});
			for(Contact con:cons){
				String sql = "insert into ylt_contact(mid,name,headurl,telphone,remark,uid) values(?,?,?,?,?,?)";
				db.execSQL(sql, new Object[]{con.getMid(),con.getName(),con.getHeadurl(),con.getTelephone_num(),con.getRemark(),uid});
			}
			db.setTransactionSuccessful();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			db.endTransaction();
			if(db != null && db.isOpen()){
				db.close();
				db = null;
			}
		}
	}
}
