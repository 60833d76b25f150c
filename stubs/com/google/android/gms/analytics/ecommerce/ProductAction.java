// Stand-in for Google Analytics v4's com.google.android.gms.analytics.ecommerce.ProductAction:
// the ecommerce action (e.g. a purchase) attached to a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
	private final String action;
	private String transactionId;

	public ProductAction(String action) {
		this.action = action;
	}

	public ProductAction setTransactionId(String transactionId) {
		this.transactionId = transactionId;
		return this;
	}

	public Map<String, String> build() {
		Map<String, String> out = new HashMap<String, String>();
		out.put("&pa", action);
		if (transactionId != null) {
			out.put("&ti", transactionId);
		}
		return out;
	}
}
