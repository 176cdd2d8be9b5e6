/*
 * Wraps the favourites array of PraiseInfo items; the array is null until set.
 */
package com.brarorio.brarorio.wode;

public class PraiseListRsp {

	private PraiseInfo[] favorites;

	public PraiseInfo[] getFavorites() {
		return favorites;
	}

	public void setFavorites(PraiseInfo[] favorites) {
		this.favorites = favorites;
	}
}
