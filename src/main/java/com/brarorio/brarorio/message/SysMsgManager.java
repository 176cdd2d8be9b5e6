/*
 * Keeps system messages in one process-wide instance, holding the list in memory and mirroring it
 * as a JSON array under one key of a private preferences file. The list is read once when the
 * instance is built; addMsg and setAllRead change it and then rewrite the whole array. Every
 * public method locks the same instance, so reads and writes never interleave.
 */
package com.brarorio.brarorio.message;

import android.content.Context;
import android.content.SharedPreferences;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SysMsgManager {

	public static final String SHARED_PREF = "sys_msg";
	public static final String SYS_MSG_JSON = "sys_msg_json";

	private static SysMsgManager mSysMsgManager;
	private SharedPreferences mShared;
	private ArrayList<SysMsg> mMsgList;

	private SysMsgManager(Context context) {
		mShared = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		init();
	}

	public synchronized static SysMsgManager getInstance(Context context) {
		if (mSysMsgManager == null) {
			// Holding the application context keeps the long-lived instance from pinning whichever
			// Activity asked for it first.
			mSysMsgManager = new SysMsgManager(context.getApplicationContext());
		}
		return mSysMsgManager;
	}

	private void init() {
		String json = mShared.getString(SYS_MSG_JSON, null);
		// A null, blank or one-character stored value is skipped, and the list starts empty below.
		if (json != null && json.trim().length() > 1) {
			try {
				// Mapping "values" to SysMsg makes each array element a SysMsg instead of a
				// generic map. A parse failure leaves the list null, which falls back to an empty
				// list below.
				mMsgList = new JSONDeserializer<ArrayList<SysMsg>>().use("values", SysMsg.class).deserialize(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mMsgList == null) {
			mMsgList = new ArrayList<SysMsg>();
		}
	}

	private void save() {
		// Excluding "*.class" drops the class-name property from each element, so the stored text
		// has the shape that init reads back.
		String json = new JSONSerializer().exclude("*.class").serialize(mMsgList);
		// commit writes synchronously, so the call blocks until the preference file is updated.
		mShared.edit().putString(SYS_MSG_JSON, json).commit();
	}

	public synchronized void addMsg(SysMsg msg) {
		mMsgList.add(msg);
		save();
	}

	public synchronized int getUnreadCount() {
		int count = 0;
		for (SysMsg msg : mMsgList) {
			if (msg.isUnread()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 系统消息，按接收时间从新到旧
	 */
	public synchronized ArrayList<SysMsg> getMsgList() {
		ArrayList<SysMsg> list = new ArrayList<SysMsg>(mMsgList);
		// Sorting a copy leaves the stored order untouched, though the SysMsg objects themselves
		// are shared. Order is newest first, so receive times 5 and 9 come out as 9, 5.
		Collections.sort(list, new Comparator<SysMsg>() {
			@Override
			public int compare(SysMsg lhs, SysMsg rhs) {
				if (rhs.getRecTime() > lhs.getRecTime()) {
					return 1;
				} else if (rhs.getRecTime() < lhs.getRecTime()) {
					return -1;
				}
				return 0;
			}
		});
		return list;
	}

	public synchronized void setAllRead() {
		for (SysMsg msg : mMsgList) {
			msg.setUnread(false);
		}
		save();
	}
}
