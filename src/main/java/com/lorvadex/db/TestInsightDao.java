/*
 * Stores and reads test insight records in the ylt_test_insight SQLite table through one lazily
 * opened writable database handle. Rows and TestInsight objects are converted by the cursor mapper
 * and the ContentValues builder, which every query, save and update uses. Most methods hold the
 * shared file_Lock monitor while they use the handle. save looks for a record with the same
 * testTime, usual_id and insightType and either updates that record or inserts a new one.
 * queryCode and closeDb close the handle and null it, so the next call opens it again.
 */
package com.lorvadex.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvadex.entity.TestInsight;
import com.lorvadex.util.LogUtil;
import com.lorvadex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class TestInsightDao {
	private static final String TABLE_NAME = "ylt_test_insight";

	/**
	 * A static String used as the monitor, so every instance of this class is serialized on the
	 * same object.
	 */
	public static String file_Lock = "TestInsightDao";

	private DBHelper dbHelper;

	public TestInsightDao(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * Opened on first use by whichever method runs first, then reused until queryCode or closeDb
	 * closes it and resets it to null.
	 */
	SQLiteDatabase database;

	/**
	 * Reads the cursor's current row by column name into a new TestInsight. The caller must
	 * already have moved the cursor onto a valid row.
	 */
	private TestInsight query(Cursor cursor) {
		TestInsight data = new TestInsight();
		data.setInsight_id(cursor.getInt(cursor
				.getColumnIndex("insight_id")));
		data.setUsual_id(cursor.getInt(cursor.getColumnIndex("usual_id")));
		data.setInsightType(cursor.getInt(cursor
				.getColumnIndex("insightType")));
		data.setDiet(cursor.getString(cursor.getColumnIndex("diet")));
		data.setPharmacy(cursor.getString(cursor
				.getColumnIndex("pharmacy")));
		data.setSports(cursor.getString(cursor.getColumnIndex("sports")));
		data.setMid(cursor.getString(cursor.getColumnIndex("mid")));
		data.setError(cursor.getString(cursor.getColumnIndex("error")));
		data.setDevice(cursor.getInt(cursor.getColumnIndex("device")));
		data.setCodeNo(cursor.getInt(cursor.getColumnIndex("codeNo")));
		data.setTestTime(cursor.getLong(cursor.getColumnIndex("testTime")));
		data.setValue(cursor.getDouble(cursor.getColumnIndex("value")));
		return data;

	}

	/**
	 * The id goes in only for updates, so inserts let the table assign insight_id. The other
	 * eleven columns are always written.
	 */
	private ContentValues getContentValues(TestInsight data, boolean isupdate) {
		ContentValues values = new ContentValues();
		if (isupdate) {
			values.put("insight_id", data.getInsight_id());

		}
		values.put("diet", data.getDiet());
		values.put("pharmacy", data.getPharmacy());
		values.put("sports", data.getSports());
		values.put("device", data.getDevice());
		values.put("codeNo", data.getCodeNo());
		values.put("testTime", data.getTestTime());
		values.put("value", data.getValue());
		values.put("error", data.getError());
		values.put("usual_id", data.getUsual_id());
		values.put("insightType", data.getInsightType());
		values.put("mid", data.getMid());
		return values;

	}

	/**
	 * Returns update's affected-row count when a matching record exists. Otherwise it returns the
	 * new row id from insert, or -1 if that insert fails. It returns 0 for null input, or when no
	 * match is found and data already has a nonzero id, because in that case nothing is written.
	 */
	public long save(TestInsight data) {
		long temp = 0;
		if (data != null) {
			synchronized (file_Lock) {
				if (database == null) {
					database = dbHelper.getWritableDatabase();
				}
				Cursor cursor = null;
				try {
					TestInsight insight = query(data.getTestTime(),
							data.getUsual_id(), data.getInsightType());
					// Copies the stored id onto data so that update targets the existing row
					// instead of creating a duplicate.
					if (insight != null) {
						data.setInsight_id(insight.getInsight_id());
						data.setInsight_id(insight.getInsight_id());
						temp = update(data);
					} else {
						if (data.getInsight_id() == 0) {
							// Insert, then read back the newest id
							temp = database.insert(TABLE_NAME, null,
									getContentValues(data, false));
							// The limit "0,1" takes offset 0 and count 1, which is the single
							// highest insight_id. That id is written back onto data as the id of
							// the row just inserted.
							cursor = database.query(true, TABLE_NAME,
									new String[] { "insight_id" }, null,
									null, null, null,
									"insight_id desc", "0,1");
							if (cursor.moveToFirst()) {
								data.setInsight_id(cursor.getInt(cursor
										.getColumnIndex("insight_id")));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return temp;
	}

	public int delete(int id) {
		int temp = 0;
		// Ids of zero or below are rejected without opening the database, and the method returns
		// 0.
		if (id > 0) {
			synchronized (file_Lock) {
				if (database == null) {
					database = dbHelper.getWritableDatabase();
				}
				try {
					temp = database.delete(TABLE_NAME, "insight_id=?",
							new String[] { String.valueOf(id) });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return temp;
	}

	public TestInsight query(String insight_id) {
		TestInsight data = null;
		// Null, empty and "-1" ids return null without running a query.
		if (!StringUtil.isNullOrEmpty(insight_id)
				&& !("-1".equals(insight_id))) {
			synchronized (file_Lock) {
				if (database == null) {
					database = dbHelper.getWritableDatabase();
				}
				Cursor cursor = null;
				try {
					cursor = database.query(TABLE_NAME, null, "insight_id=?",
							new String[] { insight_id }, null, null,
							null);
					if (cursor.moveToFirst()) {
						data = query(cursor);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

		}
		return data;
	}

	/**
	 * Runs without file_Lock, and its finally block closes and nulls the shared handle even when
	 * the query succeeds.
	 */
	public int queryCode() {
		int codeNum = 0;
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}
		Cursor cur = null;
		try {
			// "limit 1,1" skips the newest row by testTime. With three rows at times 30, 20 and
			// 10, it returns the codeNo of the row at time 20. With fewer than two rows it returns
			// 0.
			cur = database
					.rawQuery(
							"select codeNo from ylt_test_insight where 1=1 order by testTime desc limit 1,1",
							null);
			if (cur.moveToFirst()) {
				codeNum = cur.getInt(cur.getColumnIndex("codeNo"));
			}
			return codeNum;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (database != null) {
				database.close();
				database = null;
			}
		}
	}

	public TestInsight query(long testTime, int usual_id, int insightType) {
		TestInsight data = null;
		// A testTime of zero or below returns null. Because of this, save never finds a match for
		// such records.
		if (testTime > 0) {
			synchronized (file_Lock) {
				if (database == null) {
					database = dbHelper.getWritableDatabase();
				}
				Cursor cursor = null;
				try {
					cursor = database
							.query(TABLE_NAME,
									null,
									"testTime=? and usual_id=? and insightType=?",
									new String[] { testTime + "",
											usual_id + "", insightType + "" },
									null, null, null);
					// Only the first match is mapped. If the table holds duplicates for the key,
					// which row is returned depends on the table's order.
					if (cursor.moveToFirst()) {
						data = query(cursor);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

			}
		}
		return data;
	}

	public List<TestInsight> query(int usual_id, int insightType) {
		List<TestInsight> list = new ArrayList<TestInsight>();
		// Both ids must be positive, otherwise the method returns an empty list. Results are
		// ordered newest testTime first.
		if (insightType > 0 && usual_id > 0) {
			synchronized (file_Lock) {
				if (database == null) {
					database = dbHelper.getWritableDatabase();
				}
				Cursor cursor = null;
				try {
					cursor = database.query(TABLE_NAME, null,
							"usual_id=? and insightType=?",
							new String[] { usual_id + "", insightType + "" },
							null, null, "testTime desc");
					while (cursor.moveToNext()) {
						list.add(query(cursor));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();

					}
				}

			}
		}
		return list;
	}

	/**
	 * The passed cursor is replaced by the query's own cursor and closed here, so the caller's
	 * cursor is not read.
	 */
	public TestInsight queryNotUpload(String insight_id, Cursor cursor) {
		TestInsight data = null;
		synchronized (file_Lock) {
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
			try {

				// Matches the row only if its value is positive and its mid is empty or NULL.
				// Otherwise the method returns null.
				cursor = database
						.query(TABLE_NAME,
								null,
								"value > 0 and insight_id=? and (mid = '' or mid is null)",
								new String[] { insight_id },
								null, null, null);
				if (cursor.moveToFirst()) {
					data = query(cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return data;
		}

	}

	/**
	 * Returns every row in table order, or an empty list on error.
	 */
	public List<TestInsight> queryList() {
		List<TestInsight> list = new ArrayList<TestInsight>();
		synchronized (file_Lock) {
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
			Cursor cursor = null;
			try {
				cursor = database
						.query(TABLE_NAME, null, null, null, null, null, null);
				while (cursor.moveToNext()) {
					list.add(query(cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return list;
		}

	}

	/**
	 * Matches by insight_id, so that id must already be set on data. Returns the number of rows
	 * changed, or 0 if none match or an exception is caught.
	 */
	public long update(TestInsight data) {
		LogUtil.e(getClass().getSimpleName(),
				"----------------->update(TestInsight data)");
		int temp = 0;
		synchronized (file_Lock) {
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
			try {
				temp = database.update(TABLE_NAME, getContentValues(data, true),
						"insight_id=?", new String[] { data.getInsight_id() + "" });
			} catch (Exception e) {
				LogUtil.e(getClass().getSimpleName(),
						"----------------->5");
				e.printStackTrace();
			}
			return temp;
		}

	}

	/**
	 * Safe to call repeatedly. After it runs, the next DAO call opens a new writable handle.
	 */
	public void closeDb() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
