package com.dalnovan.planktone.billing;

/**
 * One store item (SKU): its listing (price, description) and whether the user owns it.
 */
public class Entitlement {

	/**
	 * Put in front of the description of an item whose purchase record does not belong to this
	 * application or item; the store page looks for it.
	 */
	private static final String CRACK_MARKER = "[unverified purchase]";

	private final String sku;
	private final String price;
	private final String description;
	private final boolean available;
	private final boolean owned;
	private final boolean tampered;

	Entitlement(String sku, String price, String description, boolean available, boolean owned, boolean tampered) {
		this.sku = sku;
		this.price = price;
		this.description = description;
		this.available = available;
		this.owned = owned;
		this.tampered = tampered;
	}

	/** Owned, with a purchase record that checks out. */
	public boolean isPurchased() {
		return owned && !tampered;
	}

	/** Owned according to the store, but its purchase record does not check out. */
	public boolean isTampered() {
		return tampered;
	}

	/** The store lists this item for sale. */
	public boolean isAvailable() {
		return available;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return tampered ? CRACK_MARKER + " " + description : description;
	}

	public String getCrackMarker() {
		return CRACK_MARKER;
	}

	@Override
	public String toString() {
		return "Entitlement{" + sku + ", price=" + price + ", available=" + available + ", purchased=" + isPurchased()
				+ ", tampered=" + tampered + "}";
	}
}
