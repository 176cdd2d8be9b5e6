/*
 * Keeps a search history of HistoryRecord entries in memory and mirrors it as JSON under one key
 * in the private "search" SharedPreferences. The singleton loads the list lazily from that JSON.
 * addSearchRecord either refreshes the date of a record with the same name and city or appends a
 * new record, and every change is serialized back with class hints excluded. getHistoryList
 * filters by city, sorts newest first with SortComparator and trims the result to a count.
 */
package com.brarorio.brarorio.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.utils.DateUtils;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchManager {
	
	public static final String SEARCH_HISTORY_JSON = "search_history_json";
	public static final String SHARED_PREF = "search";
	
	private SharedPreferences mShared;
	private Context mContext;
	private static SearchManager mSearchManager;
	private ArrayList<HistoryRecord> mHistoryList;
	
	private SearchManager(Context context) {
		mContext = context;
		mShared = mContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		// The list is loaded here, and getHistoryList calls init again while the list is still
		// null.
		init();
	}
	
	public synchronized static SearchManager getInstance() {
		if (mSearchManager == null) {
			mSearchManager = new SearchManager(AppUtils.getAppContext());
		}
		return mSearchManager;
	}
	
	
	/**
	 * save to sharedPerference
	 * @param json
	 */
	private void saveJson(String json) {
		// commit writes synchronously; putting a null value removes the key, so getJson then
		// returns null and there is no history.
		mShared.edit().putString(SEARCH_HISTORY_JSON, json)
			.commit();
	}
	
	/**
	 * get from sharedPerference
	 * @return json
	 */
	public String getJson() {
		String result = mShared.getString(SEARCH_HISTORY_JSON, null);
		return result;
	}
	
	/**
	 * init from sharedPerference.
	 */
	private void init() {
		if (mHistoryList == null) {
			String json = getJson();
			// Stored text that is one character or shorter after trimming counts as no history,
			// and the list stays null.
			if (json != null && json.trim().length() > 1) {
				try {
					// use("values", HistoryRecord.class) makes flexjson build each list element as
					// a HistoryRecord.
					mHistoryList = (ArrayList<HistoryRecord>) new JSONDeserializer<ArrayList<HistoryRecord>>().use("values", HistoryRecord.class).deserialize(json);
				} catch (Exception e) {
					e.printStackTrace();
					// If parsing fails, the stored JSON is cleared so the same data is not parsed
					// again on the next init.
					mHistoryList = null;
					saveJson(null);
				}
			}
		}
	}
	
	
	/**
	 * Returns null when there is no history at all; otherwise it returns a new list holding only
	 * this city's records, never the backing list.
	 */
	public ArrayList<HistoryRecord> getHistoryList(String city, int count) {
		init();
		
		if (mHistoryList == null) {
			return null;
		} else {
			ArrayList<HistoryRecord> cityHisList = new ArrayList<HistoryRecord>();
			for (HistoryRecord rec : mHistoryList) {
				if (rec.getCity().equals(city)) {
					cityHisList.add(rec);
				}
			}
			
			if (cityHisList != null) {
				SortComparator comparator = new SortComparator();
				Collections.sort(cityHisList, comparator); // sort
				
				// Example: 7 matching records with count 5 return the 5 newest, and with count 10
				// all 7 come back sorted; a count of zero or less returns an empty list whenever
				// any record matches.
				if (cityHisList.size() > count) {
					ArrayList<HistoryRecord> list = new ArrayList<HistoryRecord>();
					for (int i = 0; i < count; i++) {
						list.add(cityHisList.get(i));						
					}
					return list;
				}
			}
			return cityHisList;
		}
	}
	

	/**
	 * Replaces the in-memory list and persists it; a null list clears the stored JSON.
	 */
	public void setHistory(ArrayList<HistoryRecord> list) {
		mHistoryList = list;
		
		if (mHistoryList != null) {
			String json = new JSONSerializer().exclude("*.class").serialize(mHistoryList);
			saveJson(json);
		} else {
			saveJson(null);
		}
	}
    
    /**
     * 添加一条历史记录,该记录由输入内容构成
     * @param city the city 
     * @param q the search key word
     */
    public void addSearchRecord(String city, String q) {
		// Wraps the typed text in a SuggestionRsp with searchType placeName and empty display and
		// type fields, then follows the same steps as the other overload.
		SuggestionRsp sug = new SuggestionRsp();
		sug.setName(q);
		sug.setDisplayType("");
		sug.setSearchType("placeName");
		sug.setType("");
    	// A match only has its date refreshed, so a repeated search moves to the top of the sorted
    	// history and no duplicate is added.
    	if (!hasAndUpdateRecord(city, sug)) {
    		if (mHistoryList == null) {
    			mHistoryList = new ArrayList<HistoryRecord>();
    		}
    		
    		HistoryRecord record = new HistoryRecord(); 
        	record.setDate(DateUtils.getNowOfLong());
       	 	record.setCity(city);
    		record.setContent(sug);
    		
    		mHistoryList.add(record);
    	}
    	
    	if (mHistoryList != null) {
    		// The whole list is serialized again and saved on every add.
    		String json = new JSONSerializer().exclude("*.class").serialize(mHistoryList);
	        saveJson(json);
    	} else {
    		saveJson(null);
    	}
    }
    
    /**
     * 
     * @param city the city 
     * @param sug the content
     */
    public void addSearchRecord(String city, SuggestionRsp sug) {
    	if (!hasAndUpdateRecord(city, sug)) {
    		if (mHistoryList == null) {
    			mHistoryList = new ArrayList<HistoryRecord>();
    		}
    		
    		HistoryRecord record = new HistoryRecord(); 
        	record.setDate(DateUtils.getNowOfLong());
       	 	record.setCity(city);
    		record.setContent(sug);
    		
    		mHistoryList.add(record);
    	}
    	
    	if (mHistoryList != null) {
    		String json = new JSONSerializer().exclude("*.class").serialize(mHistoryList);
	        saveJson(json);
    	} else {
    		saveJson(null);
    	}
    }
    
    
    /**
     * 是否存在,存在则更新时间,通过字符串的内容判断.
     * @param city the city 
     * @param sug the content
     */
    private boolean hasAndUpdateRecord(String city, SuggestionRsp sug) {
    	// Linear scan that stops at the first record whose content name and city both equal the
    	// inputs.
    	if (mHistoryList != null) {
    		for (int i = 0; i < mHistoryList.size(); i++) {
    			if (mHistoryList.get(i).getContent().getName().equals(sug.getName())
    					&& mHistoryList.get(i).getCity().equals(city)) {
    				mHistoryList.get(i).setDate(DateUtils.getNowOfLong());
    				return true;
    			}
    		}
    	} 
    	
    	return false;
    }
    
    
    /**
     * 用于对List<HistoryRecord>中的日期进行排序，按从大到小
     */
    public class SortComparator implements Comparator<HistoryRecord> {          
        /**
         * Returns 1 when arg1 has the later date, so sorting puts larger dates first; for example,
         * dates 100 and 200 sort as 200, 100.
         */
        @Override
        public int compare(HistoryRecord arg0, HistoryRecord arg1) {              
            HistoryRecord record0 = arg0;  
            HistoryRecord record1 = arg1;  
            int result = 0;
            if(record1.getDate() > record0.getDate()) {
            	result = 1;                
            } else if(record1.getDate() < record0.getDate()) {              
                 result = -1;      
            } else {  
                 result = 0;  
            }  
            return result;
        }          
    } 
}
