/*
 * Wraps a HashMap from String keys to FavoriteInfo values behind a plain getter and setter. The
 * field stays null until set, and the getter returns the same map, so changes are shared.
 */
package com.brarorio.brarorio.space;

import java.util.HashMap;

public class PlaceIdIsFavoriteMap {
	private HashMap<String, FavoriteInfo> placeIdIsFavoriteMap;

	/**
	 * @return HashMap<String, FavoriteInfo>
	 */
	public HashMap<String, FavoriteInfo> getPlaceIdIsFavoriteMap() {
		return placeIdIsFavoriteMap;
	}

	/**
	 * @param placeIdIsFavoriteMap
	 *            HashMap<String, FavoriteInfo>
	 */
	public void setPlaceIdIsFavoriteMap(
			HashMap<String, FavoriteInfo> placeIdIsFavoriteMap) {
		this.placeIdIsFavoriteMap = placeIdIsFavoriteMap;
	}
}
