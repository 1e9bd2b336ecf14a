/*
 * Stores medication reminder rows in the ylt_tx table and reads them back as Yytx objects. Rows
 * are identified by the triple uid, gds_id and model: addYyTx replaces the row for a triple,
 * selectYytx loads one, updateEnable sets one period's enable flag, and selectAllDate lists the
 * logged-in user's active reminders. Each method opens a writable database through DBHelper into
 * the shared db field, then closes and nulls it in its finally block, so no connection stays open
 * between calls. Exceptions inside each try block are printed and swallowed; the database is
 * opened before the try, so a failure there reaches the caller.
 */
package com.lorvadex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.entity.Yytx;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药提醒
 */
public class YyTxDao {

	private DBHelper dbHelper;
	/**
	 * Connection shared by all methods. Each call opens it when it is null or closed, then closes
	 * it and sets it to null before returning.
	 */
	private SQLiteDatabase db;

	public YyTxDao(Context context) {
		// Only the helper is created here; no database is opened until a method runs.
		dbHelper = new DBHelper(context);
	}

	// 先删除同一提醒的旧记录，再插入新记录
	public void addYyTx(Yytx cf) {
		// Prints the afternoon day count to standard output; the stored row is unaffected.
		System.out.println(cf.getAfternoonDays() + "+++++++++++++");
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			// Removing any row with the same uid, gds_id and model first makes the insert below a
			// replacement rather than an addition. The two statements run outside a transaction,
			// so if the insert throws, the delete has already taken effect and the triple has no
			// row.
			db.execSQL(
					"delete from ylt_tx where uid=? and gds_id=? and model=?",
					new Object[] { cf.getUid(), cf.getGds_id(), cf.getModel() });
			// The twenty values follow the column list order exactly. _id is not listed, and a
			// null start date is stored as an empty string.
			db.execSQL(
					"insert into ylt_tx(creatorUserName,morContent,noonContent,afternoonContent,uid,mid,moringTimes,moringDays,moringEnable,noonTimes,noonDays,noonEnable,afternoonTimes,afternoonDays,afternoonEnable,ison,creatorNikeName,model,gds_id,startDate) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { cf.getCreatorUserName(),
							cf.getMorContent(), cf.getNoonContent(),
							cf.getAfternoonContent(), cf.getUid(), cf.getMid(),
							cf.getMoringTimes(), cf.getMoringDays(),
							cf.getMoringEnable(), cf.getNoonTimes(),
							cf.getNoonDays(), cf.getNoonEnable(),
							cf.getAfternoonTimes(), cf.getAfternoonDays(),
							cf.getAfternoonEnable(), cf.getIson(),
							cf.getCreatorNikeName(), cf.getModel(),
							cf.getGds_id(),
							cf.getStartDate() == null ? "" : cf.getStartDate() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing and nulling here means the next call, on any method, opens a fresh
			// connection.
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}

	}

	/**
	 * Binds uid, model and gds_id in that order to match the WHERE clause, which differs from the
	 * parameter order. Returns null when no row matches. If several rows match, each pass builds a
	 * new object, so the last row read is returned.
	 */
	public Yytx selectYytx(String uid, String gds_id, String model) {
		Yytx date = null;
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select * from ylt_tx where uid=? and model=? and gds_id=?",
					new String[] { uid, model, gds_id });
			while (cursor.moveToNext()) {
				date = new Yytx();
				date.setCreatorUserName(cursor.getString(cursor
						.getColumnIndex("creatorUserName")));
				date.setMorContent(cursor.getString(cursor
						.getColumnIndex("morContent")));
				date.setNoonContent(cursor.getString(cursor
						.getColumnIndex("noonContent")));
				date.setAfternoonContent(cursor.getString(cursor
						.getColumnIndex("afternoonContent")));
				// _id is read as a long and the three day counts as ints. All other columns,
				// including the times and enable flags, are read as strings.
				date.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
				date.setNoonDays(cursor.getInt(cursor
						.getColumnIndex("noonDays")));
				date.setAfternoonDays(cursor.getInt(cursor
						.getColumnIndex("afternoonDays")));
				date.setMoringDays(cursor.getInt(cursor
						.getColumnIndex("moringDays")));
				date.setAfternoonEnable(cursor.getString(cursor
						.getColumnIndex("afternoonEnable")));
				date.setNoonEnable(cursor.getString(cursor
						.getColumnIndex("noonEnable")));
				date.setMoringEnable(cursor.getString(cursor
						.getColumnIndex("moringEnable")));
				date.setMoringTimes(cursor.getString(cursor
						.getColumnIndex("moringTimes")));
				date.setNoonTimes(cursor.getString(cursor
						.getColumnIndex("noonTimes")));
				date.setAfternoonTimes(cursor.getString(cursor
						.getColumnIndex("afternoonTimes")));
				date.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				date.setMid(cursor.getString(cursor.getColumnIndex("mid")));
				date.setModel(cursor.getString(cursor.getColumnIndex("model")));
				date.setGds_id(cursor
						.getString(cursor.getColumnIndex("gds_id")));

				date.setIson(cursor.getString(cursor.getColumnIndex("ison")));
				date.setCreatorNikeName(cursor
						.getString(cursor.getColumnIndex("creatorNikeName")));
				date.setStartDate(cursor.getString(cursor
						.getColumnIndex("startDate")));
			}
		} catch (Exception e) {
			// On a query or column error the method still returns what was built so far. That may
			// be null, or a row filled only up to the failing column.
			e.printStackTrace();
		} finally {
			// The cursor is closed before the database that produced it.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return date;
	}

	// 更改用药提醒
	public void updateEnable(String uid, String gds_id, String model,
			String enable, String type) {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		try {
			// type picks the column: "zao" sets moringEnable, "zhong" sets noonEnable and "wan"
			// sets afternoonEnable. Any other value runs no statement, and a null type throws
			// inside the try and is only printed.
			if (type.equals("zao")) {
				db.execSQL(
						"update ylt_tx set moringEnable=? where uid=? and gds_id=? and model=?",
						new String[] { enable, uid, gds_id, model });
			} else if (type.equals("zhong")) {
				db.execSQL(
						"update ylt_tx set noonEnable=? where uid=? and gds_id=? and model=?",
						new String[] { enable, uid, gds_id, model });
			} else if (type.equals("wan")) {
				db.execSQL(
						"update ylt_tx set afternoonEnable=? where uid=? and gds_id=? and model=?",
						new String[] { enable, uid, gds_id, model });
			}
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
	 * Lists active reminders for the logged-in user: ison must be the string "true", gds_id must
	 * be "0000" or "1111", and model must be "user". Returns an empty list when nothing matches or
	 * the query fails, and a partial list if a row fails while being read.
	 */
	public List<Yytx> selectAllDate() {
		Yytx date;
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		List<Yytx> yytx_list = new ArrayList<Yytx>();
		try {
			// The user id is taken from the application's login object at call time, inside the
			// try, so a failure to get it yields an empty list.
			cursor = db
					.rawQuery(
							"select * from ylt_tx where ison=? and uid=? and gds_id in(?,?) and model=?",
							new String[] { "true",
									LorvaDexApplication.getArtApplication().mLogin
											.getUserId(), "0000", "1111",
									"user" });
			while (cursor.moveToNext()) {
				date = new Yytx();
				date.setCreatorUserName(cursor.getString(cursor
						.getColumnIndex("creatorUserName")));
				// Unlike selectYytx, each content column is read twice and a SQL NULL becomes an
				// empty string, so content from this method is never null.
				date.setMorContent(cursor.getString(cursor
						.getColumnIndex("morContent")) == null ? "" : cursor
						.getString(cursor.getColumnIndex("morContent")));
				date.setNoonContent(cursor.getString(cursor
						.getColumnIndex("noonContent")) == null ? "" : cursor
						.getString(cursor.getColumnIndex("noonContent")));
				date.setAfternoonContent(cursor.getString(cursor
						.getColumnIndex("afternoonContent")) == null ? ""
						: cursor.getString(cursor
								.getColumnIndex("afternoonContent")));
				date.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
				date.setNoonDays(cursor.getInt(cursor
						.getColumnIndex("noonDays")));
				date.setAfternoonDays(cursor.getInt(cursor
						.getColumnIndex("afternoonDays")));
				date.setMoringDays(cursor.getInt(cursor
						.getColumnIndex("moringDays")));
				date.setAfternoonEnable(cursor.getString(cursor
						.getColumnIndex("afternoonEnable")));
				date.setNoonEnable(cursor.getString(cursor
						.getColumnIndex("noonEnable")));
				date.setMoringEnable(cursor.getString(cursor
						.getColumnIndex("moringEnable")));
				date.setMoringTimes(cursor.getString(cursor
						.getColumnIndex("moringTimes")));
				date.setNoonTimes(cursor.getString(cursor
						.getColumnIndex("noonTimes")));
				date.setAfternoonTimes(cursor.getString(cursor
						.getColumnIndex("afternoonTimes")));
				date.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				date.setMid(cursor.getString(cursor.getColumnIndex("mid")));
				date.setModel(cursor.getString(cursor.getColumnIndex("model")));
				date.setGds_id(cursor
						.getString(cursor.getColumnIndex("gds_id")));
				date.setIson(cursor.getString(cursor.getColumnIndex("ison")));
				date.setCreatorNikeName(cursor
						.getString(cursor.getColumnIndex("creatorNikeName")));
				date.setStartDate(cursor.getString(cursor
						.getColumnIndex("startDate")));
				yytx_list.add(date);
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
		return yytx_list;
	}

}
