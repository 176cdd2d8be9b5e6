/*
 * Eagerly created singleton that maps seating-layout keys to Chinese display names and to string
 * resource ids. The static block must create both maps before the instance, because the private
 * constructor fills them. Names cover nine keys, but resource ids cover only six.
 */
package com.brarorio.brarorio.payment;

import com.brarorio.brarorio.R;

import java.util.HashMap;
import java.util.Map;

public class DeskDrawMap {

	private static Map<String, String> map;
	private static Map<String, Integer> drawMap;
	private static DeskDrawMap deskMap;

	static {
		map = new HashMap<String, String>();
		drawMap = new HashMap<String, Integer>();
		deskMap = new DeskDrawMap();
	}

	private DeskDrawMap() {
		map.put("headcountTheater", "剧院式");
		map.put("headcountClassroom", "课桌式");
		map.put("headcountU", "U型");
		map.put("headcountRectangular", "回型");
		map.put("headcountBanquet", "中式宴会");
		map.put("headcountCocktail", "鸡尾酒式");
		map.put("headcountGroup", "团体型");
		map.put("headcountBoardMeeting", "董事会式");
		map.put("headcountFishbone", "鱼骨式");

		drawMap.put("headcountTheater", R.string.headcountTheater);
		drawMap.put("headcountClassroom", R.string.headcountClassroom);
		drawMap.put("headcountU", R.string.headcountU);
		drawMap.put("headcountRectangular", R.string.headcountRectangular);
		drawMap.put("headcountBanquet", R.string.headcountBanquet);
		drawMap.put("headcountFishbone", R.string.headcountFishbone);
	}

	public static DeskDrawMap getInstance() {
		return deskMap;
	}

	public String getNameValue(String key) {
		// Returns null for any key not in the name map.
		return map.get(key);
	}

	public int getDrawValue(String key) {
		// Unboxing throws NullPointerException for any key absent from drawMap, such as
		// "headcountCocktail".
		return drawMap.get(key);
	}
}
