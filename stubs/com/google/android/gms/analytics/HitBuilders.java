// Stand-in for Google Analytics v4's com.google.android.gms.analytics.HitBuilders: builders that
// turn a hit into the measurement-protocol parameter map a Tracker sends.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In this stub, build copies the values given to set (null values are dropped), then adds each
 * product's fields under a 1-based prefix ("&pr1", "&pr2"), then the product action's fields.
 */
public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> params = new HashMap<String, String>();
		private final List<Product> products = new ArrayList<Product>();
		private ProductAction productAction;

		@SuppressWarnings("unchecked")
		public T set(String key, String value) {
			if (value != null) {
				params.put(key, value);
			}
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T addProduct(Product product) {
			if (product != null) {
				products.add(product);
			}
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T setProductAction(ProductAction action) {
			productAction = action;
			return (T) this;
		}

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>(params);
			for (int i = 0; i < products.size(); i++) {
				hit.putAll(products.get(i).build("&pr" + (i + 1)));
			}
			if (productAction != null) {
				hit.putAll(productAction.build());
			}
			return hit;
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}

		public EventBuilder setValue(long value) {
			return set("&ev", Long.toString(value));
		}
	}
}
