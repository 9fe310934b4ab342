package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play billing service: sells only what is put in its catalogue,
 * and answers unpaid unless a test calls setPaid(true). No store, no network.
 */
public class InAppBillingService {
	private static final Map<String, String> sCatalogue = new HashMap<String, String>();
	private static final Map<String, String> sOwned = new HashMap<String, String>();
	private static boolean sPaid = false;
	private static int sOrders = 0;

	public static void reset() {
		sCatalogue.clear();
		sOwned.clear();
		sPaid = false;
	}

	public static void addProduct(String sku, String price) {
		sCatalogue.put(sku, price);
	}

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static String getPrice(String sku) {
		return sCatalogue.get(sku);
	}

	/** sku -> order id of each purchase owned and not consumed */
	public static Map<String, String> getPurchases() {
		return new HashMap<String, String>(sOwned);
	}

	/** @return the new order id, or null when unpaid, not sold or already owned */
	public static String buy(String sku) {
		if (!sPaid || !sCatalogue.containsKey(sku) || sOwned.containsKey(sku)) {
			return null;
		}
		String orderId = "order." + (++sOrders);
		sOwned.put(sku, orderId);
		return orderId;
	}

	public static boolean consume(String sku, String orderId) {
		return sOwned.remove(sku, orderId);
	}
}
