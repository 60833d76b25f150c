// Stand-in for Google Analytics v4's com.google.android.gms.analytics.ecommerce.Product: the
// product data attached to an ecommerce hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
	private final Map<String, String> fields = new HashMap<String, String>();

	public Product setName(String name) {
		fields.put("nm", name);
		return this;
	}

	public Product setPrice(double price) {
		fields.put("pr", Double.toString(price));
		return this;
	}

	/** The fields under the given hit prefix, e.g. "&pr1nm". */
	public Map<String, String> build(String prefix) {
		Map<String, String> out = new HashMap<String, String>();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (e.getValue() != null) {
				out.put(prefix + e.getKey(), e.getValue());
			}
		}
		return out;
	}
}
