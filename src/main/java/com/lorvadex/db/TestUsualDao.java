/*
 * Keeps one parent row per day of daily test records in the ylt_test_usual table, keyed by user,
 * gds_id and time, whose seven columns hold ids of child records that TestInsightDao stores and
 * loads. save finds or creates the day's parent row, then update stamps each child with the parent
 * id, saves it and rewrites the parent row. The read methods rebuild TestUsual objects by looking
 * each child id up through a fresh TestInsightDao. Every public method opens the shared database
 * field lazily and runs under the static file_Lock monitor, so all instances take turns.
 */
package com.lorvadex.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cndatacom.processhold.LorvaDexApplication;
import com.lorvadex.activity.ShowTestDataActivity;
import com.lorvadex.entity.TestUsual;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日常指导测试数据库操作类。
 */
@SuppressLint("SimpleDateFormat")
public class TestUsualDao {

	/**
	 * Kept for building the TestInsightDao that each operation creates and closes.
	 */
	private Context context;
	private DBHelper dbHelper;
	/**
	 * Opened on first use by any method and reused until closeDb sets it back to null.
	 */
	SQLiteDatabase database;
	/**
	 * Minute precision, used only to turn a timestamp into its day's 00:00 and 23:59 bounds.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Static, so every instance and any other code that synchronizes on this object is serialized
	 * against the same monitor.
	 */
	public static String file_Lock="TestUsualDao";
	/**
	 * 日常指导测试信息表名
	 */
	private static final String TABLE_NAME = "ylt_test_usual";

	public TestUsualDao(Context c) {
		this.context = c;
		dbHelper = new DBHelper(c);
	}

	@SuppressLint("NewApi")
	private TestUsual getTestUsual(Cursor cursor,TestInsightDao ids) {
		TestUsual temp = new TestUsual();
		temp.setUsual_id(cursor.getInt(cursor.getColumnIndex("usual_id")));
		temp.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		temp.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
		temp.setGds_id(cursor.getString(cursor.getColumnIndex("gds_id")));
		temp.setMor_br(ids.query((cursor.getInt(cursor.getColumnIndex("mor_br_id"))) + ""));
		temp.setMor_af(ids.query((cursor.getInt(cursor.getColumnIndex("mor_af_id"))) + ""));
		temp.setNoon_br(ids.query((cursor.getInt(cursor.getColumnIndex("noon_br_id"))) + ""));
		temp.setNoon_af(ids.query((cursor.getInt(cursor.getColumnIndex("noon_af_id"))) + ""));
		temp.setAfternoon_br(ids.query((cursor.getInt(cursor.getColumnIndex("afternoon_br_id"))) + ""));
		temp.setAfternoon_af(ids.query((cursor.getInt(cursor.getColumnIndex("afternoon_af_id"))) + ""));
		temp.setSleep_br(ids.query((cursor.getInt(cursor.getColumnIndex("sleep_br_id"))) + ""));
		return temp;
	}
	
	@SuppressLint("NewApi")
	private TestUsual getNotUploadTestUsual(Cursor cursor,Cursor cursorDetailData,TestInsightDao ids) {
		TestUsual temp = new TestUsual();
		temp.setUsual_id(cursor.getInt(cursor.getColumnIndex("usual_id")));
		temp.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		temp.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
		temp.setMor_br(ids.queryNotUpload((cursor.getInt(cursor.getColumnIndex("mor_br_id"))) + "",cursorDetailData));
		temp.setMor_af(ids.queryNotUpload((cursor.getInt(cursor.getColumnIndex("mor_af_id"))) + "",cursorDetailData));
		temp.setNoon_br(ids.queryNotUpload((cursor.getInt(cursor.getColumnIndex("noon_br_id"))) + "",cursorDetailData));
		temp.setNoon_af(ids.queryNotUpload((cursor.getInt(cursor.getColumnIndex("noon_af_id"))) + "",cursorDetailData));
		temp.setAfternoon_br(ids.queryNotUpload((cursor.getInt(cursor.getColumnIndex("afternoon_br_id"))) + "",cursorDetailData));
		temp.setAfternoon_af(ids.queryNotUpload((cursor.getInt(cursor.getColumnIndex("afternoon_af_id"))) + "",cursorDetailData));
		temp.setSleep_br(ids.queryNotUpload((cursor.getInt(cursor.getColumnIndex("sleep_br_id"))) + "",cursorDetailData));
		return temp;
	}

	/**
	 * isHaveId decides whether usual_id is written. A null child slot leaves its column out
	 * entirely, so an update keeps that column's stored id instead of clearing it.
	 */
	private ContentValues getContentValues(TestUsual data, boolean isHaveId) {
		ContentValues temp = new ContentValues();
		if (isHaveId)
			temp.put("usual_id", data.getUsual_id());
		temp.put("userid", data.getUserid());
		temp.put("gds_id", data.getGds_id());
		temp.put("time", data.getTime());
		if (data.getMor_br() != null)
			temp.put("mor_br_id", data.getMor_br().getInsight_id());
		if (data.getMor_af() != null)
			temp.put("mor_af_id", data.getMor_af().getInsight_id());
		if (data.getNoon_br() != null)
			temp.put("noon_br_id", data.getNoon_br().getInsight_id());
		if (data.getNoon_af() != null)
			temp.put("noon_af_id", data.getNoon_af().getInsight_id());
		if (data.getAfternoon_br() != null)
			temp.put("afternoon_br_id", data.getAfternoon_br().getInsight_id());
		if (data.getAfternoon_af() != null)
			temp.put("afternoon_af_id", data.getAfternoon_af().getInsight_id());
		if (data.getSleep_br() != null)
			temp.put("sleep_br_id", data.getSleep_br().getInsight_id());
		return temp;
	}

	/**
	 * 获取新建当前测试记录的数据，所有子表编号都为-1。
	 * 
	 * @param data
	 */
	private ContentValues getCurrentContentValues(TestUsual data) {
		// Takes gds_id from the activity's static field, not from data, with a fixed fallback when
		// that field is unset.
		String aId=ShowTestDataActivity.gds_id==null?"000000":ShowTestDataActivity.gds_id;
		ContentValues temp = new ContentValues();
		temp.put("userid", data.getUserid());
		temp.put("time", data.getTime());
		temp.put("gds_id", aId);
		// -1 in each child column marks a fresh parent row that has no child records yet.
		temp.put("mor_br_id", -1);
		temp.put("mor_af_id", -1);
		temp.put("noon_br_id", -1);
		temp.put("noon_af_id", -1);
		temp.put("afternoon_br_id", -1);
		temp.put("afternoon_af_id", -1);
		temp.put("sleep_br_id", -1);
		return temp;
	}

	/**
	 * 保存测试数据，没有编号时使用当天的记录，没有则先新建一条。
	 * 
	 * @param data
	 *            需要保存的对象
	 * @return 更新的行数
	 */
	public long save(TestUsual data) {
		long temp = 0;
		synchronized (file_Lock) {
			if (database == null)
				database = dbHelper.getWritableDatabase();
			Cursor cursor=null;
			TestInsightDao ids = new TestInsightDao(context);
			String aId=ShowTestDataActivity.gds_id==null?"000000":ShowTestDataActivity.gds_id;
			try {
				// Only a record without an id needs the day's parent row found or created. A
				// record that already has an id goes straight to update.
				if (data.getUsual_id() <= 0) {//还没有编号
					// Passing true makes queryCurrentUsual close its cursor and lookup DAO. The
					// day is taken from data's own time, not from the current clock.
					TestUsual current = queryCurrentUsual(true,new Date(data.getTime()));
					if (current == null){
						database.insert(TABLE_NAME, null, getCurrentContentValues(data));
						// The new id is read back as the highest usual_id for this gds_id, limit
						// "0,1" meaning one row from offset 0, rather than taken from insert's
						// return value.
						cursor = database.query(true, TABLE_NAME,
							new String[] { "usual_id" }, "gds_id=?", new String[] { aId }, null, null,
							"usual_id desc", "0,1");
					if (cursor.moveToFirst())
						data.setUsual_id(cursor.getInt(cursor
							.getColumnIndex("usual_id")));
					}else if(data.getTime()>0){
						data.setUsual_id(current.getUsual_id());
					}
				}
				// Runs on the same thread while file_Lock is already held, which a Java monitor
				// allows, so the nested synchronized block does not block.
				temp = update(data);
			} catch (Exception e) {
				// Any failure is printed and swallowed, so the caller sees 0 rather than an
				// exception.
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (ids != null)
					ids.closeDb();
			}
			return temp;
		}
	}

	/**
	 * Removes the child records of every non-null slot, then the parent row, and returns the
	 * number of parent rows deleted.
	 */
	public int delete(int id) {
		int temp = 0;
		synchronized (file_Lock) {
			if (database == null)
				database = dbHelper.getWritableDatabase();
			TestInsightDao dao = new TestInsightDao(context);
			try {
				// query only matches rows of the logged-in user. If nothing matches, temp_c is
				// null, the resulting exception is caught and 0 is returned with nothing deleted.
				TestUsual temp_c = query(id + "");
				if (temp_c.getMor_br() != null)
					dao.delete(temp_c.getMor_br().getInsight_id());
				if (temp_c.getMor_af() != null)
					dao.delete(temp_c.getMor_af().getInsight_id());
				if (temp_c.getNoon_br() != null)
					dao.delete(temp_c.getNoon_br().getInsight_id());
				if (temp_c.getNoon_af() != null)
					dao.delete(temp_c.getNoon_af().getInsight_id());
				if (temp_c.getAfternoon_br() != null)
					dao.delete(temp_c.getAfternoon_br().getInsight_id());
				if (temp_c.getAfternoon_af() != null)
					dao.delete(temp_c.getAfternoon_af().getInsight_id());
				if (temp_c.getSleep_br() != null)
					dao.delete(temp_c.getSleep_br().getInsight_id());
				temp = database.delete(TABLE_NAME, "usual_id=?",
						new String[] { id + "" });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dao != null)
					dao.closeDb();
			}
			return temp;
		}
	}

	/**
	 * Returns the row count from database.update widened to long, and 0 when nothing matched or an
	 * exception was caught.
	 */
	public long update(TestUsual data) {
		int temp = 0;
		synchronized (file_Lock) {
			if (database == null)
				database = dbHelper.getWritableDatabase();
			TestInsightDao ids = new TestInsightDao(context);
			try {
				// Children are saved first, each stamped with this parent's usual_id, so the child
				// ids written into the parent row below come from those objects after the save.
				saveTestInsight(data, ids);
				// The row must match both usual_id and data's gds_id. A record whose gds_id
				// differs from the stored one updates nothing.
				temp = database.update(TABLE_NAME, getContentValues(data, true),
						"usual_id=? and gds_id=?", new String[] { data.getUsual_id() + "",data.getGds_id() });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ids != null)
					ids.closeDb();
			}
			return temp;
		}
	}

	public TestUsual query(String usual_id) {
		TestUsual temp = null;
		synchronized (file_Lock) {
			if (database == null)
				database = dbHelper.getWritableDatabase();
			Cursor cursor=null;
			// With no login, rows are matched against this fixed placeholder user id.
			String aId="0000";
			if(LorvaDexApplication.getArtApplication().mLogin!=null){
				aId=LorvaDexApplication.getArtApplication().mLogin.getUserId();
			}
			TestInsightDao ids = new TestInsightDao(context);
			try {
				cursor = database.query(TABLE_NAME, null, "userid=? and usual_id=?",
						new String[] { aId,usual_id }, null, null, null);
				if (cursor.moveToFirst()) {
					temp = getTestUsual(cursor,ids);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor!=null)
					cursor.close();
				if (ids != null)
					ids.closeDb();
			}
			return temp;
		}
	}

	/**
	 * With both bounds null, it returns every row of gds_id for the user in table order. With both
	 * set, it returns rows whose time lies in the inclusive range, sorted by time.
	 */
	public List<TestUsual> queryList(Date startTime, Date endTime,String gds_id) {
		List<TestUsual> temp = new ArrayList<TestUsual>();
		TestUsual testus = null;
		synchronized (file_Lock) {
			if (database == null)
				database = dbHelper.getWritableDatabase();
			Cursor cursor=null;
			String aId="0000";
			if(LorvaDexApplication.getArtApplication().mLogin!=null){
				aId=LorvaDexApplication.getArtApplication().mLogin.getUserId();
			}
			TestInsightDao ids = new TestInsightDao(context);
			try {
				// When only one bound is given, no query runs, cursor stays null and an empty list
				// is returned.
				if (startTime == null && endTime == null){
					cursor = database.query(TABLE_NAME, null, "gds_id=? and userid=?", new String[]{gds_id,aId}, null, null,
							null);
				}
				else if (startTime != null && endTime != null)
					cursor = database.query(TABLE_NAME, null, "gds_id=? and userid=? and time between ? and ?",
							new String[]{gds_id,aId,startTime.getTime() + "", endTime.getTime() + ""}, null, null,
							"time");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						testus = getTestUsual(cursor,ids);
						temp.add(testus);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ids != null)
					ids.closeDb();
				if(cursor!=null)
					cursor.close();
			}
			return temp;
		}
	}

	/**
	 * @param time
	 *            如果未输入时间则为当天
	 * @return 当前测试父表对象，如果没有则为null
	 */
	public TestUsual queryCurrentUsual(String gds_id,Date... time) {
		TestUsual temp = null;
		synchronized (file_Lock) {
			if (database == null)
				database = dbHelper.getWritableDatabase();
			Cursor cursor=null;
			String aId="0000";
			if(LorvaDexApplication.getArtApplication().mLogin!=null){
				aId=LorvaDexApplication.getArtApplication().mLogin.getUserId();
			}
			TestInsightDao ids = new TestInsightDao(context);
			try {
				String currentTime;
				String endTime;
				// An input of 14:35 on some day formats to that day's date plus "14:35". Replacing
				// the time part gives the same day at 00:00 and at 23:59. The date part holds no
				// colon, so only the time part changes.
				if (time == null || time.length == 0) {
					currentTime = sdf.format(new Date());
					endTime=currentTime.replace(currentTime.split(" ")[1], "23:59");
					currentTime=currentTime.replace(currentTime.split(" ")[1], "00:00");
				} else {
					currentTime = sdf.format(time[0]);
					endTime=currentTime.replace(currentTime.split(" ")[1], "23:59");
					currentTime=currentTime.replace(currentTime.split(" ")[1], "00:00");
				}
				// The upper bound is the last millisecond of 23:59, just before the next day's 00:00.
				cursor = database.query(TABLE_NAME, null, "gds_id=? and userid=? and time >= ? and time <= ?",
						new String[] {gds_id,aId,sdf.parse(currentTime).getTime()+"",(sdf.parse(endTime).getTime()+59999)+""}, null, null,
						"time");
				// Rows are sorted by time ascending, so moving to the last row picks the latest
				// record of the day.
				if (cursor.moveToLast()) {
					temp = getTestUsual(cursor,ids);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (ids != null)
					ids.closeDb();
			}
			return temp;
		}
	}
	/**
	 * @param time
	 *            如果未输入时间则为当天
	 * @param isColse 是否关闭连接
	 * @return 当前测试父表对象，如果没有则为null
	 */
	public TestUsual queryCurrentUsual(boolean isColse,Date... time) {
		TestUsual temp = null;
		String gds_id=ShowTestDataActivity.gds_id==null?"000000":ShowTestDataActivity.gds_id;
		synchronized (file_Lock) {
			if (database == null)
				database = dbHelper.getWritableDatabase();
			String aId="0000";
			if(LorvaDexApplication.getArtApplication().mLogin!=null){
				aId=LorvaDexApplication.getArtApplication().mLogin.getUserId();
			}
			Cursor cursor=null;
			TestInsightDao ids = new TestInsightDao(context);
			try {
				String currentTime;
				String endTime;
				if (time == null || time.length == 0) {
					currentTime = sdf.format(new Date());
					endTime=currentTime.replace(currentTime.split(" ")[1], "23:59");
					currentTime=currentTime.replace(currentTime.split(" ")[1], "00:00");
				} else {
					currentTime = sdf.format(time[0]);
					endTime=currentTime.replace(currentTime.split(" ")[1], "23:59");
					currentTime=currentTime.replace(currentTime.split(" ")[1], "00:00");
				}
				// Upper bound is 23:59 plus 59999 ms, so the whole last minute of the day is
				// included.
				cursor = database.query(TABLE_NAME, null, "gds_id=? and userid=? and time >= ? and time <= ?",
						new String[] { gds_id,aId,sdf.parse(currentTime).getTime()+"",(sdf.parse(endTime).getTime()+59999)+""}, null, null,
						"time");
				if (cursor.moveToLast()) {
					temp = getTestUsual(cursor,ids);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (isColse) {
					if(cursor!=null)
						cursor.close();
					if (ids != null)
						ids.closeDb();
				}
			}
			return temp;
		}
	}
	/**
	 * 查询所有没有上传的
	 */
	public List<TestUsual> queryNotUpload(){
		List<TestUsual> temp = null;
		TestUsual testus = null;
		synchronized (file_Lock) {
			if (database == null)
				database = dbHelper.getWritableDatabase();
			// cursorDetailData is never assigned here, so each child lookup receives null for it.
			Cursor cursor=null,cursorDetailData=null;
			String aId="0000";
			if(LorvaDexApplication.getArtApplication().mLogin!=null){
				aId=LorvaDexApplication.getArtApplication().mLogin.getUserId();
			}
			TestInsightDao ids = new TestInsightDao(context);
			try {
				// Reads every parent row of the user, oldest first, regardless of gds_id.
				cursor = database.query(TABLE_NAME, null, "userid=?", new String[]{aId}, null, null,"time");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						if (temp == null)
							temp = new ArrayList<TestUsual>();
						testus = getNotUploadTestUsual(cursor,cursorDetailData,ids);
						temp.add(testus);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (cursorDetailData != null)
					cursorDetailData.close();
				if (ids != null)
					ids.closeDb();
			}
		}
		// Runs after the lock is released and touches only the local list.
		for (int i = 0; temp != null && i < temp.size(); i++) {
			if((temp.get(i).getAfternoon_af()==null&&temp.get(i).getAfternoon_br()==null&&temp.get(i).getAfternoon_af()==null&&temp.get(i).getMor_af()==null
					&&temp.get(i).getMor_br()==null&&temp.get(i).getNoon_af()==null&&temp.get(i).getNoon_br()==null&&temp.get(i).getSleep_br()==null)){
				//所有子表都没有记录则从结果中去掉父表
				temp.remove(i);
				// Stepping the index back after a removal rechecks the element that shifted into
				// position i, so consecutive empty rows are all removed.
				i--;
			}
		}
		return temp;
	}
	
	/**
	 * Setting the field to null lets the next call of any method reopen the database lazily.
	 */
	public void closeDb() {
		if (database != null) {
			database.close();
			database=null;
		}
	}

	/**
	 * Each non-null child gets the parent's usual_id before its own save, so every child saved
	 * here points at this parent. Null slots are skipped.
	 */
	private void saveTestInsight(TestUsual data, TestInsightDao dao) {
		if (data.getMor_br() != null) {
			data.getMor_br().setUsual_id(data.getUsual_id());
			dao.save(data.getMor_br());
		}
		if (data.getMor_af() != null) {
			data.getMor_af().setUsual_id(data.getUsual_id());
			dao.save(data.getMor_af());
		}
		if (data.getNoon_br() != null) {
			data.getNoon_br().setUsual_id(data.getUsual_id());
			dao.save(data.getNoon_br());
		}
		if (data.getNoon_af() != null) {
			data.getNoon_af().setUsual_id(data.getUsual_id());
			dao.save(data.getNoon_af());
		}
		if (data.getAfternoon_br() != null) {
			data.getAfternoon_br().setUsual_id(data.getUsual_id());
			dao.save(data.getAfternoon_br());
		}
		if (data.getAfternoon_af() != null) {
			data.getAfternoon_af().setUsual_id(data.getUsual_id());
			dao.save(data.getAfternoon_af());
		}
		if (data.getSleep_br() != null) {
			data.getSleep_br().setUsual_id(data.getUsual_id());
			dao.save(data.getSleep_br());
		}
	}
}
