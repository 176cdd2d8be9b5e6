/*
 * Gives PlaceListRsp an append operation for its places array, using a one-element setter kept in
 * a parent class.
 */
package com.brarorio.brarorio.space;

import java.io.Serializable;

/**
 * 追加一个场地。放在父类里：JSON 反序列化只看 PlaceListRsp 自己的 setPlaces(PlaceInfo[])，
 * 不会因方法顺序而把 places 当成单个场地。
 */
public class PlaceListAppender implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so PlaceListRsp reads and replaces this same array directly.
	 */
	PlaceInfo[] places;

	/**
	 * Each call copies the array into a new one that is one slot longer. For example, a third call
	 * turns a length-2 array into a length-3 array, with the new place at index 2. A null argument
	 * is stored as a null element.
	 */
	public void setPlaces(PlaceInfo place) {
		if (places == null) {
			places = new PlaceInfo[] { place };
		} else {
			PlaceInfo[] temp = new PlaceInfo[places.length + 1];
			System.arraycopy(places, 0, temp, 0, places.length);
			temp[places.length] = place;
			places = temp;
		}
	}
}
