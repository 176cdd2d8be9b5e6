package com.brarorio.brarorio.space;

/**
 * Holds a favorites count and a favorite flag, both primitives that default to 0 and false.
 */
public class FavoriteInfo {

	private int favoritesCount;
	private boolean isFavorite;

	public int getFavoritesCount() {
		return favoritesCount;
	}

	public void setFavoritesCount(int favoritesCount) {
		this.favoritesCount = favoritesCount;
	}

	/**
	 * The accessor names are built from the field name isFavorite, giving getIsFavorite and
	 * setIsFavorite instead of the usual isX form.
	 */
	public boolean getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
}
