/*
 * Owns the app's SQLite schema. The default constructor opens lorvadex.db at schema version 1,
 * onCreate runs nine CREATE TABLE statements, and onUpgrade drops those nine tables and then calls
 * onCreate. DBManager and GdsCFDao each build their own helper from this class and get readable or
 * writable handles through SQLiteOpenHelper. SQLiteOpenHelper calls onCreate when the file is new
 * and onUpgrade when the stored version is lower than the one passed in.
 */
package com.lorvadex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens lorvadex.db and creates every app table the first time the file is opened.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Uses the fixed file name and version 1. Raising that number makes SQLiteOpenHelper run
     * onUpgrade on existing installs, which wipes all stored data.
     */
    public DBHelper(Context context) {
        super(context, DB, null, 1);
    }

    /**
     * Lets a caller pick another file name, cursor factory or version. With the same name and a
     * higher version, onUpgrade drops and recreates every table.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private static final String DB = "lorvadex.db";
    /**
     * SQLite gives any declared type containing CHAR text affinity, so vachar columns store text
     * and the length in brackets is not enforced. The remark column acts as a status that
     * DBManager reads: rows with 2 or 4 are hidden from selectContacts, and deleteContact sets 2
     * instead of removing a linked row.
     */
    private static final String ylt_contact_sql = "create table ylt_contact(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,mid vachar(50),remark vachar(2),name vachar(50),headurl vachar(255),telphone vachar(20),uid vachar(50))";
    private static final String ylt_cf_sql = "create table ylt_mycf(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,start_date vachar(20),end_date vachar(20),content text,uid vachar(50),mid vachar(50))";
    private static final String ylt_gdscf_sql = "create table ylt_gdscf(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,start_date vachar(20),end_date vachar(20),content text,uid vachar(50),mid vachar(50),gds_id vachar(50))";
    private static final String ylt_login_sql = "create table ylt_login(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,uid vachar(15),account vachar(50))";
    private static final String ylt_tx_sql = "create table ylt_tx(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,creatorUserName vachar(50),morContent text,noonContent text,afternoonContent text,mid vachar(50),moringTimes vachar(20),moringDays integer,moringEnable vachar(10),noonTimes vachar(20),noonDays integer,noonEnable vachar(20),afternoonTimes vachar(20),afternoonDays integer,afternoonEnable vachar(20),ison vachar(20),creatorNikeName vachar(50),uid vachar(50),gds_id vachar(50),model vachar(10),startDate vachar(25))";
    private static final String ylt_guards_sql = "create table ylt_guards(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,uid vachar(15),mid vachar(50),account vachar(50),sn vachar(50),name vachar(50),first vachar(10),face vachar(200),remark vachar(5))";
    private static final String ylt_gdscontact_sql = "create table ylt_gdscontact(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,mid vachar(50),remark vachar(2),name vachar(50),headurl vachar(255),telphone vachar(20),uid vachar(50),gds_id vachar(50))";
    /** 数据检测洞察记录表 */
    private static final String ylt_test_insight = "create table ylt_test_insight(insight_id INTEGER PRIMARY KEY AUTOINCREMENT,diet text,pharmacy text,mid text,usual_id integer,device integer,insightType integer,codeNo integer,testTime long,value float,error text,sports text)";
    
    /** 数据检测习惯配置表 */
    private static final String ylt_test_usual = "create table ylt_test_usual(usual_id INTEGER PRIMARY KEY AUTOINCREMENT,time long,gds_id vachar(50),userid text,mor_br_id integer,mor_af_id integer,noon_br_id integer,noon_af_id integer,afternoon_br_id integer,afternoon_af_id integer,sleep_br_id integer)";

    /**
     * SQLiteOpenHelper runs this inside a transaction it opens itself, so a failing statement
     * rolls back the whole schema and the next open tries again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ylt_contact_sql);
        db.execSQL(ylt_cf_sql);
        db.execSQL(ylt_login_sql);
        db.execSQL(ylt_tx_sql);
        db.execSQL(ylt_guards_sql);
        db.execSQL(ylt_gdscf_sql);
        db.execSQL(ylt_gdscontact_sql);
        db.execSQL(ylt_test_insight);
        db.execSQL(ylt_test_usual);
    }

    /**
     * Ignores oldVersion and newVersion: every upgrade drops all nine tables, so all stored
     * contacts, logins and records are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // 删除所有表后重新创建
        db.execSQL("DROP TABLE IF EXISTS ylt_contact");
        db.execSQL("DROP TABLE IF EXISTS ylt_mycf");
        db.execSQL("DROP TABLE IF EXISTS ylt_gdscf");
        db.execSQL("DROP TABLE IF EXISTS ylt_login");
        db.execSQL("DROP TABLE IF EXISTS ylt_tx");
        db.execSQL("DROP TABLE IF EXISTS ylt_guards");
        db.execSQL("DROP TABLE IF EXISTS ylt_gdscontact");
        
        db.execSQL("DROP TABLE IF EXISTS ylt_test_insight");
        db.execSQL("DROP TABLE IF EXISTS ylt_test_usual");
        
        // onCreate uses plain CREATE TABLE without IF NOT EXISTS, so it succeeds here only because
        // each of its tables was dropped above. A table added to onCreate must also get a DROP in
        // this method.
        onCreate(db);
    }

}
