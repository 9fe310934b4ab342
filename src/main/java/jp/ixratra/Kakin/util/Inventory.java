/*
 * Result of queryInventory: prices and owned purchases, each keyed by SKU. The maps are
 * package-private so IabHelper fills them directly, and the getters return null for SKUs with no
 * entry.
 */
package jp.ixratra.Kakin.util;

import java.util.HashMap;
import java.util.Map;

/** 商品情報と所有している購入 */
public class Inventory {
	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
