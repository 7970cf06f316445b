/*
 * Keeps at most one user row in a one-table SQLite database. save deletes every row before
 * inserting the new uid, and clear deletes them all. query returns every row as a cursor that the
 * caller must close.
 */
package com.renraro.doxue.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The signed-in user in SQLite: table "user" with column uid, one row while signed in (written by
 * the login, cleared by logout); the WelcomeFragments read it to know whether one is signed in.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "doxue.db";
	private static final String TABLE_NAME = "user";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; onUpgrade is empty, as the version
		// stays 1.
		db.execSQL("create table " + TABLE_NAME + "(_id integer primary key autoincrement, uid text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 当前登录用户（列uid） */
	public Cursor query() {
		return getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
	}

	/** 登录成功后保存uid */
	public void save(String uid) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		// The uid is bound as an argument rather than pasted into the SQL text.
		db.execSQL("insert into " + TABLE_NAME + "(uid) values(?)", new Object[] { uid });
	}

	/** 退出登录时清除 */
	public void clear() {
		getWritableDatabase().delete(TABLE_NAME, null, null);
	}
}
