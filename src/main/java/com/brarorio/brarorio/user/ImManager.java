/*
 * Process-wide cache of IM user records, kept in memory and persisted as a JSON string in the
 * private "im" SharedPreferences file under "ims_json". The single instance is created lazily from
 * the application context and loads any stored JSON when constructed; getImUsers retries that load
 * while nothing is cached. updateImUsers merges fresh records into the cache by imId and rewrites
 * the stored JSON, while getImUserById searches only the in-memory array.
 */
package com.brarorio.brarorio.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarorio.brarorio.common.AppUtils;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.ArrayList;

public class ImManager {

	public static final String SHARED_PREF = "im";
	public static final String IM_JSON = "ims_json";

	private Context mContext;
	private SharedPreferences mShared;
	private static ImManager mImManager;
	private ImUsersRsp mImUsersRsp;

	private ImManager(Context context) {
		mContext = context;
		mImUsersRsp = null;
		mShared = mContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		init();
	}

	public synchronized static ImManager getInstance() {
		if (mImManager == null) {
			mImManager = new ImManager(AppUtils.getAppContext());
		}
		return mImManager;
	}

	private void saveImUsersJson(String imsJson) {
		// commit writes synchronously, so the calling thread waits for the disk write; each save
		// replaces the whole stored string.
		mShared.edit().putString(IM_JSON, imsJson).commit();
	}

	public String getImUsersJson() {
		String imsJson = mShared.getString(IM_JSON, null);
		return imsJson;
	}
	
	private void init(){
		if (mImUsersRsp == null){
			String usersJson = getImUsersJson();
			// The stored string must be longer than one character after trimming to be parsed;
			// null or blank leaves the cache null.
			if (usersJson != null && usersJson.trim().length() > 1) {
				JSONDeserializer<ImUsersRsp> deserializer = new JSONDeserializer<ImUsersRsp>();
				mImUsersRsp = deserializer.deserialize(usersJson, ImUsersRsp.class);
			}
		}
	}

	public ImUsersRsp getImUsers() {
		init();
		return mImUsersRsp;
	}
	
	/**
	 * Merges by imId with new records winning: all of newUsers go first in their order, then each
	 * old record whose imId is not yet in the list. Example: old [a, b] and new [b2 with imId b,
	 * c] give [b2, c, a]. A null or empty newUsers changes nothing and saves nothing.
	 */
	public synchronized void updateImUsers(ImUsersRsp newUsers){
		if (newUsers != null){
			ImUserRsp[] np = newUsers.getImUsers();
			if (np != null && np.length > 0){
				if (mImUsersRsp == null){
					mImUsersRsp = new ImUsersRsp();
				}
				ImUserRsp[] op = mImUsersRsp.getImUsers();
				ArrayList<ImUserRsp> fUsers = new ArrayList<ImUserRsp>();
				for (ImUserRsp u : np){
					fUsers.add(u);
				}
				if ( op != null && op.length > 0){
					for (ImUserRsp o : op) {
						if ( hasImUser(fUsers,o) == false){
							fUsers.add(o);
						}
					}
				}
				int fpl = fUsers.size();
				ImUserRsp[] fp = new ImUserRsp[fpl];
				for (int j=0; j<fpl; j++){
					fp[j] = fUsers.get(j);
				}
				mImUsersRsp.setImUsers(fp);
				
				if (mImUsersRsp != null){
					// Serializes the whole merged set without flexjson class fields and overwrites
					// the stored JSON.
					String imsJson = new JSONSerializer().exclude("*.class").serialize(mImUsersRsp);
					saveImUsersJson(imsJson);
				}
				else{
					saveImUsersJson(null);
				}
			}
		}
	}
	
	/**
	 * Linear scan comparing imId with equals, so a merge costs roughly new-plus-old times old
	 * comparisons.
	 */
	private boolean hasImUser(ArrayList<ImUserRsp> fUsers, ImUserRsp u){
		boolean isExist = false;
		for (ImUserRsp f : fUsers){
			if (f.getImId().equals(u.getImId())){
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Returns null when nothing is cached, the array is empty, or no record matches; unlike
	 * getImUsers it does not retry loading from storage.
	 */
	public ImUserRsp getImUserById(String imId) {
		ImUserRsp imUser = null;
		if (mImUsersRsp != null){
			ImUserRsp[] users = mImUsersRsp.getImUsers();
			if ( users != null && users.length >= 1) {
				for (ImUserRsp u : users) {
					if (u.getImId().equals(imId)) {
						imUser = u;
						break;
					}
				}
			}
		}
		return imUser;
	}
}
