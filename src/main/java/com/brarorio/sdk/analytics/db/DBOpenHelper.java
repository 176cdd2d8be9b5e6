/*
 * Creates and versions the SQLite file analytics.db for the analytics queue. It builds three
 * tables, each with an autoincrement id and text columns. tb_event holds one event per row, tb_env
 * holds the appi and envi columns, and tb_data holds batch strings. DBOperator uses these same
 * table and column names as literals, so renaming anything here requires matching changes there.
 */
package com.brarorio.sdk.analytics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	private static final String DATABASENAME = "analytics.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards every stored row.
	 */
	private static final int DATABASEVERSION = 1;
	
	

	private static final String TB_EVENT = "tb_event";
	private static final String TB_EVENT_ID = "id";
	private static final String TB_EVENT_EVENT = "event";

	private static final String TB_ENV = "tb_env";
	private static final String TB_ENV_ID = "id";
	private static final String TB_ENV_APPI = "appi";
	private static final String TB_ENV_ENVI = "envi";
	
	private static final String TB_DATA = "tb_data";
	private static final String TB_DATA_ID = "id";
	private static final String TB_DATA_DATA = "data";


	public DBOpenHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The finished statement reads "CREATE TABLE IF NOT EXISTS tb_event(id integer primary key
		// autoincrement,event text)". The other two tables follow the same pattern.
		StringBuffer event = new StringBuffer();
		event.append("CREATE TABLE IF NOT EXISTS ");
		event.append(TB_EVENT);
		event.append("(");
		event.append(TB_EVENT_ID);
		event.append(" integer primary key autoincrement,");
		event.append(TB_EVENT_EVENT);
		event.append(" text");
		event.append(")");
		db.execSQL(event.toString());
		Log.e("Database：" + TB_EVENT, "onCreate");
		
		StringBuffer env = new StringBuffer();
		env.append("CREATE TABLE IF NOT EXISTS ");
		env.append(TB_ENV);
		env.append("(");
		env.append(TB_ENV_ID);
		env.append(" integer primary key autoincrement,");
		env.append(TB_ENV_APPI);
		env.append(" text,");
		env.append(TB_ENV_ENVI);
		env.append(" text");
		env.append(")");
		
		db.execSQL(env.toString());
		Log.e("Database：" + TB_ENV, "onCreate");

		
		StringBuffer data = new StringBuffer();
		data.append("CREATE TABLE IF NOT EXISTS ");
		data.append(TB_DATA);
		data.append("(");
		data.append(TB_DATA_ID);
		data.append(" integer primary key autoincrement,");
		data.append(TB_DATA_DATA);
		data.append(" text");
		data.append(")");
		db.execSQL(data.toString());
		Log.e("Database：" + TB_DATA, "onCreate");

	}

	/**
	 * Drops all three tables and rebuilds them through onCreate. Any version change therefore
	 * loses queued events, environment info and unsent batches instead of migrating them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TB_EVENT);
		db.execSQL("DROP TABLE IF EXISTS " + TB_ENV);
		db.execSQL("DROP TABLE IF EXISTS " + TB_DATA);

		onCreate(db);
	}

}
