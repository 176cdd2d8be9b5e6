/*
 * Queues analytics records in SQLite through one writable database that the constructor opens.
 * Events are stored as fastjson JSON text in tb_event, and app and environment info sit in tb_env.
 * transferEventToData moves up to n events into a single JSON array string in tb_data, with appi
 * and envi attached to its first element. Callers read batches with getOneData or getDatas and
 * remove a sent batch with deleteData. Events and batches are deleted by their exact text, not by
 * id.
 */
package com.brarorio.sdk.analytics.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.brarorio.sdk.analytics.EaAppi;
import com.brarorio.sdk.analytics.EaData;
import com.brarorio.sdk.analytics.EaEnvi;
import com.brarorio.sdk.analytics.EaEvent;

import java.util.ArrayList;

public class DBOperator {


	private final String TAG = DBOperator.class.getSimpleName();

	private DBOpenHelper dbHelper;
	private SQLiteDatabase db;

	public DBOperator(Context context) {
		dbHelper = new DBOpenHelper(context);
		// Opening the database runs DBOpenHelper.onCreate on first use. The handle is kept and
		// reused by every later call on this instance.
		db = dbHelper.getWritableDatabase();
	}

	public void insertEvent(EaEvent event) {
		String str = JSON.toJSONString(event);
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ");
		sql.append("tb_event");
		sql.append("(event");
		sql.append(")");
		sql.append(" values(?)");
		// The JSON is bound as a parameter, so quotes inside it need no escaping.
		db.execSQL(sql.toString(), new String[] { str });
	}

	public void deleteEvent(int id) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append("tb_event");
		sql.append(" WHERE ");
		sql.append("id");
		sql.append("=");
		sql.append(String.valueOf(id));
		db.execSQL(sql.toString());
	}

	/**
	 * Deletes every row whose text equals eventStr exactly, so two identical events are removed
	 * together.
	 */
	public void deleteEvent(String eventStr) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append("tb_event");
		sql.append(" WHERE ");
		sql.append("event");
		sql.append("=?");
		db.execSQL(sql.toString(), new String[] { eventStr });
	}

	/**
	 * Re-serialises each event and deletes by that text. This relies on JSON.toJSONString
	 * producing the same string insertEvent stored for an equal object. A null or empty list does
	 * nothing.
	 */
	public void deleteEvents(ArrayList<EaEvent> events) {
		if (null != events) {
			if (events.size() > 0) {
				for (EaEvent event : events) {
					String str = JSON.toJSONString(event);
					deleteEvent(str);
				}
			} 
		}
	}

	public int getEventCount() {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT count(*) FROM ");
		sql.append("tb_event");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		int result = 0;
		// count(*) yields exactly one row, so the loop reads it once. The result is 0 when the
		// table is empty.
		while (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * With no ORDER BY, rows come back in whatever order SQLite scans them. Example: n = 50 with
	 * 120 rows returns 50 events. In SQLite a negative LIMIT such as -1 returns all rows.
	 */
	public ArrayList<EaEvent> getTopnEvents(int n) {
		ArrayList<EaEvent> events = new ArrayList<EaEvent>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append("tb_event");
		sql.append(" limit ");
		sql.append(String.valueOf(n));
		Cursor cursor = db.rawQuery(sql.toString(), null);
		while (cursor.moveToNext()) {
			String str = cursor.getString(cursor.getColumnIndex("event"));
			EaEvent et = JSON.parseObject(str,EaEvent.class);
			events.add(et);
		}
		cursor.close();
		
		return events;
	}
	

	 /**
     * 存入appi
     * @param appi
     */
    public void setAppi(EaAppi appi) {
    	// tb_env is kept to one row: the first call inserts and later calls update. Example: on an
    	// empty table, setAppi inserts a row with appi set and envi NULL. A later setEnvi sees a
    	// count of 1 and fills envi in that same row.
    	int count = getEnvCount();
    	if(count < 1) {
    		insertAppi(appi);
    	}else {
    		updateAppi(appi);
    	}
    }
    
    /**
     * 存入envi
     * @param envi
     */
    public void setEnvi(EaEnvi envi) {
    	int count = getEnvCount();
    	if(count < 1) {
    		insertEnvi(envi);
    	}else {
    		updateEnvi(envi);
    	}
    }

	/**
	 * 存入appi
	 * @param appi
	 */
	public void insertAppi(EaAppi appi) {
		String str = JSON.toJSONString(appi);
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ");
		sql.append("tb_env");
		sql.append("(");
		sql.append("appi");
		sql.append(")");
		sql.append(" values(?)");
		
		db.execSQL(sql.toString(), new String[] { str });
	}

	/**
	 * 更新appi记录
	 * @param appi
	 */
	public void updateAppi(EaAppi appi) {
		String str = JSON.toJSONString(appi);
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ");
		sql.append("tb_env");
		sql.append(" SET ");
		sql.append("appi");
		sql.append("=?");
		
		db.execSQL(sql.toString(), new String[] { str });
	}

	/**
	 * 存入envi
	 * @param Envi
	 */
	public void insertEnvi(EaEnvi Envi) {
		String str = JSON.toJSONString(Envi);
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ");
		sql.append("tb_env");
		sql.append("(");
		sql.append("envi");
		sql.append(")");
		sql.append(" values(?)");
		db.execSQL(sql.toString(), new String[] { str });
	}

	/**
	 * 更新envi记录
	 * @param Envi
	 */
	public void updateEnvi(EaEnvi Envi) {
		String str = JSON.toJSONString(Envi);
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ");
		sql.append("tb_env");
		sql.append(" SET ");
		sql.append("envi");
		sql.append("=?");
		db.execSQL(sql.toString(), new String[] { str });
	}

	public int getEnvCount() {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT count(*) FROM ");
		sql.append("tb_env");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		int result = 0;
		while (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * 获取appi
	 * @return
	 */
	public EaAppi getAppi() {
	
		EaAppi result = null;

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("appi");
		sql.append(" FROM ");
		sql.append("tb_env");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		
		// Only the first returned row is read. With no rows the result is null.
		if (cursor.moveToNext()) {
			String str = cursor.getString(0);
			result = JSON.parseObject(str, EaAppi.class);

		}
		cursor.close();
		return result;
	}
	
	/**
	 * 获取envi
	 * @return
	 */
	public EaEnvi getEnvi() {
	
		EaEnvi result = null;

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("envi");
		sql.append(" FROM ");
		sql.append("tb_env");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		if (cursor.moveToNext()) {
			String str = cursor.getString(0);
			result = JSON.parseObject(str, EaEnvi.class);
		}
		cursor.close();
		return result;
	}


	
	/**
	 * 加入Data
	 * @param str
	 */
	public void insertData(String str) {
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ");
		sql.append("tb_data");
		sql.append("(");
		sql.append("data");
		sql.append(")");
		sql.append(" values(?)");
		db.execSQL(sql.toString(), new String[] { str });
	}
	
	/**
	 * 获取datas
	 * @return
	 */
	public ArrayList<String> getDatas() {
		ArrayList<String> result = new ArrayList<String>();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("data");
		sql.append(" FROM ");
		sql.append("tb_data ");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		while (cursor.moveToNext()) {
			String d = cursor.getString(0);
			result.add(d);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 获取一条data
	 * @return
	 */
	public String getOneData() {
		String result = null;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT data FROM ");
		sql.append("tb_data limit 1");
		Cursor cursor = db.rawQuery(sql.toString(), null);
		while (cursor.moveToNext()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 删除data
	 * @param dataStr
	 */
	public void deleteData(String dataStr) {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM ");
		sql.append("tb_data");
		sql.append(" WHERE ");
		sql.append("data");
		sql.append("=?");
		db.execSQL(sql.toString(), new String[] { dataStr });
	}
	
	/**
	 * 检查event 和 envi是否存在并转化为data格式
	 */
	public void transferEventToData(int count) {
		ArrayList<EaEvent> events = getTopnEvents(count);
		EaAppi appi = getAppi();
		EaEnvi envi = getEnvi();
		ArrayList<EaData> datas = new ArrayList<EaData>();
		 
		 if(null != events && events.size() > 0) {
			 for(EaEvent event : events) {
				 EaData data = new EaData();
				 data.setEk(event.getEk());
				 data.setEt(event.getEt());
				 data.setEtm(event.getEtm());
				 data.setFpg(event.getFpg());
				 data.setPg(event.getPg());
				 data.setSid(event.getSid());
				 data.setStm(event.getStm());
				 data.setTid(event.getTid());
				 data.setUid(event.getUid());
				 data.setAtts(event.getAtts());
				 
				 datas.add(data);
				 
			 }
		 }

		 if(null != datas && datas.size() > 0) {
			 // Only the first element carries appi and envi, so one environment describes the
			 // whole batch. Either value is null if tb_env had no row.
			 datas.get(0).setAppi(appi);
			 datas.get(0).setEnvi(envi);
		 }

		 String datasStr = JSON.toJSONString(datas);
		 // The batch row is written before its events are removed from tb_event.
		 insertData(datasStr);
		 deleteEvents(events);
	}

}
