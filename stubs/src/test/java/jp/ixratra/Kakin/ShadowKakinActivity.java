package jp.ixratra.Kakin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the game's C++ side (libcocos2dcpp) behind KakinActivity's natives: records each call
 * in order. isConsumable answers from consumables; isGranted from the orders reflectPurchaseConsume granted.
 */
@Implements(KakinActivity.class)
public class ShadowKakinActivity extends ShadowActivity {
	public static final List<String> calls = new ArrayList<String>();
	public static final Set<String> consumables = new HashSet<String>();
	private static final Set<String> granted = new HashSet<String>();

	public static void reset() {
		calls.clear();
		consumables.clear();
		granted.clear();
	}

	@Implementation
	protected static void setIsPurchase(boolean b) {
		calls.add("setIsPurchase " + b);
	}

	@Implementation
	protected static boolean isConsumable(String productId) {
		return consumables.contains(productId);
	}

	@Implementation
	protected static boolean isGranted(String orderId) {
		return granted.contains(orderId);
	}

	@Implementation
	protected static void setResultProductIdPrice(String sku, String price) {
		calls.add("price " + sku + " " + price);
	}

	@Implementation
	protected static void requestProductPriceCallback() {
		calls.add("requestProductPriceCallback");
	}

	@Implementation
	protected static boolean reflectPurchase(String productId) {
		calls.add("reflectPurchase " + productId);
		return true;
	}

	@Implementation
	protected static boolean reflectPurchaseConsume(String sku, String orderId) {
		granted.add(orderId);
		calls.add("reflectPurchaseConsume " + sku + " " + orderId);
		return true;
	}
}
