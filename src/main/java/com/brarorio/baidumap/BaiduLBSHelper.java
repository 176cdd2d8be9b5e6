/*
 * Persists the latest location from the location SDK in private preferences and rebuilds a
 * platform Location from them later. saveLocation writes the coordinates, the location type, the
 * street, the address and the city. getLocation reads the same keys back, with defaults for
 * anything never written. isValidLocation screens the result: a location that was never saved
 * comes back with latitude 0 and fails the check.
 */
package com.brarorio.baidumap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.brarorio.log.MLog;
import com.baidu.location.BDLocation;

public class BaiduLBSHelper {

    private static final String TAG = BaiduLBSHelper.class.getSimpleName();

    public static final String LOCATION_SHARED = "bd_location";

    public static final String LOCATION_LON = "bd_lon";

    public static final String LOCATION_LAT = "bd_lat";

    public static final String LOCATION_TYPE = "bd_type";

    public static final String LOCATION_STREET = "bd_street";

    public static final String LOCATION_ADDRESS = "bd_address";

    public static final String LOCATION_CITY = "bd_city";


    /**
     * Coordinates are stored as strings because SharedPreferences has no double type; getLocation
     * parses them back with Double.valueOf. commit writes synchronously, so a getLocation call
     * right after this one sees the new values.
     */
    public static void saveLocation(Context ctx, BDLocation location) {
        SharedPreferences shared = ctx.getSharedPreferences(LOCATION_SHARED, Context.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putString(LOCATION_LON, String.valueOf(location.getLongitude()));
        editor.putString(LOCATION_LAT, String.valueOf(location.getLatitude()));
        editor.putInt(LOCATION_TYPE, location.getLocType());
        editor.putString(LOCATION_STREET, location.getStreet());
        editor.putString(LOCATION_ADDRESS, location.getAddrStr());
        String city_str = location.getCity();
        MLog.d(TAG, "city_str"+city_str+",lat="+String.valueOf(location.getLatitude())+",lon="+String.valueOf(location.getLongitude()));
        // Every 市 character is stripped from the city name, and a null city is stored as an empty
        // string rather than removed.
        if(location.getCity()!=null) {
        	 city_str = location.getCity().replaceAll("市", "");
        }else {
        	city_str = "";
        }
        
        editor.putString(LOCATION_CITY, city_str);
        editor.commit();
    }

    /**
     * The provider is NETWORK only when the stored type equals TypeNetWorkLocation, which is also
     * the default when no type was saved; any other type maps to GPS. Missing coordinates default
     * to "0.0", and the extras bundle uses the same key strings as the constants.
     */
    public static Location getLocation(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences(LOCATION_SHARED, Context.MODE_PRIVATE);
        
        int type = shared.getInt(LOCATION_TYPE, BDLocation.TypeNetWorkLocation);
        String provider = type == BDLocation.TypeNetWorkLocation ? LocationManager.NETWORK_PROVIDER
                : LocationManager.GPS_PROVIDER;
        Location location = new Location(provider);
        location.setLongitude(Double.valueOf(shared.getString(LOCATION_LON, "0.0")));
        location.setLatitude(Double.valueOf(shared.getString(LOCATION_LAT, "0.0")));
        Bundle bundle = new Bundle();
        bundle.putString("bd_street", shared.getString(LOCATION_STREET, null));
        bundle.putString("bd_address", shared.getString(LOCATION_ADDRESS, null));
        bundle.putString("bd_city", shared.getString(LOCATION_CITY, null));
        location.setExtras(bundle);
        return location;
    }

    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative one. A latitude of
     * exactly 0, as produced by getLocation on empty preferences, also counts as invalid.
     */
    public static boolean isValidLocation(Location location) {
        return location != null && location.getLatitude() != Double.MIN_VALUE && location.getLatitude() != 0;
    }
}
