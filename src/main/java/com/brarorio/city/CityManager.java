/*
 * Caches the raw city JSON in private preferences and turns it into City objects on demand.
 * saveCityJson writes the raw text and getCityJson returns it unchanged. getCityList deserializes
 * the text with flexjson into a CityRsp and maps each item to a City.
 */
package com.brarorio.city;

import android.content.Context;
import android.content.SharedPreferences;

import flexjson.JSONDeserializer;

import java.util.ArrayList;
import java.util.List;

public class CityManager {
	
	public static final String SHARED_PREF = "share_city";

	public static final String CITY_JSON = "city_json";
	
	

    public static void saveCityJson( Context ctx, String clCity) {

        SharedPreferences shared = ctx.getSharedPreferences(SHARED_PREF, 0);

        shared.edit()
        .putString(CITY_JSON, clCity)
        .commit();
    }
    
    public static String getCityJson( Context ctx) {
    	String lResult = null;

    	SharedPreferences shared = ctx.getSharedPreferences(SHARED_PREF, 0);

    	lResult =  shared.getString(CITY_JSON, null);
    	
    	return lResult;
    }
    
    /**
     * Returns null when no JSON is stored or the response has no items, and never returns an empty
     * list. Ids follow list order: three items get ids 0, 1 and 2, and each City takes its name
     * and image URL from the item.
     */
    public static List<City> getCityList( Context ctx){
    	String lJson = null;
    	List<City> lResult = null;
    	SharedPreferences shared = ctx.getSharedPreferences(SHARED_PREF, 0);

    	lJson =  shared.getString(CITY_JSON, null);
        JSONDeserializer<CityRsp> deserializer = null;
        CityRsp lCityRsp = null;
        if(lJson!=null) {
           deserializer = new JSONDeserializer<CityRsp>();
           lCityRsp = deserializer.deserialize(lJson, CityRsp.class);
        }
        
        if (lCityRsp != null && lCityRsp.getItems() != null && lCityRsp.getItems().size() > 0) {
        	int i = 0;
        	lResult = new ArrayList<City>();
            for (CityRspItem s : lCityRsp.getItems()) {
            	City c = new City();
            	c.setId(i);
            	c.setCity(s.getName());
            	c.setCityImage(s.getIconURL());
            	lResult.add(c);
            	i++;
            }
        }
    	return lResult;
    }
    
    public class CityItem {
    }

}
