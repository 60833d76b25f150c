package com.dalnovan.common.utils;

/**
 * A named set of the ten EQ band values. PreferenceStore keeps a map of them as JSON, written and
 * read back by Jackson through these two public fields.
 */
public class EQFavorite {

	public String eqFavoriteName;
	public int[] eqValue;

	public EQFavorite(String eqFavoriteName, int[] eqValue) {
		this.eqFavoriteName = eqFavoriteName;
		this.eqValue = eqValue;
	}

	/**
	 * The form PreferenceStore builds when it reads the JSON back: the band values come as a
	 * list of Integers.
	 */
	public EQFavorite(String eqFavoriteName, Integer[] eqValue) {
		this.eqFavoriteName = eqFavoriteName;
		this.eqValue = new int[eqValue.length];
		for (int i = 0; i < eqValue.length; i++) {
			this.eqValue[i] = eqValue[i];
		}
	}
}
