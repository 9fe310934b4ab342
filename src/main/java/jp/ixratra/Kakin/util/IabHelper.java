/*
 * Wraps the static billing-service calls in listener-style methods that each report an IabResult.
 * startSetup marks the helper ready and answers OK at once. queryInventory needs that flag and
 * otherwise throws; dispose clears it. queryInventory builds an Inventory from owned purchases
 * and, when asked, the prices of listed SKUs. queryInventoryAsync and consumeAsync post their work
 * to a main-looper Handler, so their listeners run on the main thread once that looper runs the
 * message. startSetup and launchPurchaseFlow call their listener before returning.
 */
package jp.ixratra.Kakin.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.util.List;
import java.util.Map;

/**
 * 課金サービスとのやりとり
 * 非同期の結果はメインスレッドでリスナーに届ける
 */
public class IabHelper {
	/**
	 * IabResult treats only this code as success; any other code, including the error code below,
	 * is a failure.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	private static final String TAG = "IabHelper";

	private boolean mDebugLog = false;
	/**
	 * Gates queryInventory; set by startSetup and cleared by dispose, so a disposed helper throws
	 * again until setup is repeated.
	 */
	private boolean mSetupDone = false;
	/**
	 * Work posted here waits until the main looper runs it, so callers on the main thread see
	 * results only after their current message ends.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// 署名の検証はしないので鍵は使わない
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// The flag is set before the listener runs, so the listener may query inventory straight
		// away.
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
	}

	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		if (!mSetupDone) {
			throw new IabException("IAB helper is not set up.");
		}
		logDebug("Querying owned items.");
		Inventory inv = new Inventory();
		// Each owned entry maps a SKU to its order id and becomes a Purchase keyed by that SKU.
		for (Map.Entry<String, String> owned : InAppBillingService.getPurchases().entrySet()) {
			inv.mPurchaseMap.put(owned.getKey(), new Purchase(owned.getKey(), owned.getValue()));
		}
		// With no SKU list, or when querySkuDetails is false, the inventory holds purchases only
		// and getSkuDetails answers null for every SKU.
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				String price = InAppBillingService.getPrice(sku);
				// SKUs with no price are left out, so getSkuDetails gives null for them.
				if (price != null) {
					inv.mSkuMap.put(sku, new SkuDetails(price));
				}
			}
		}
		return inv;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					// Passing null for the SKU list means this inventory carries owned purchases
					// but no prices.
					Inventory inv = queryInventory(true, null);
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inv);
				} catch (IabException e) {
					// A query before setup becomes an error result with a null inventory rather
					// than an exception reaching the listener.
					logDebug(e.getMessage());
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR), null);
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Purchasing " + sku);
		// The buy call runs synchronously here. A null order id gives an error with a null
		// Purchase. Otherwise the Purchase pairs the SKU with the returned order id.
		String orderId = InAppBillingService.buy(sku);
		if (orderId == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Purchase(sku, orderId));
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				logDebug("Consuming " + purchase.getSku());
				// The consume result decides the response code; the same Purchase object is handed
				// back to the listener either way.
				boolean consumed = InAppBillingService.consume(purchase.getSku(), purchase.getOrderId());
				listener.onConsumeFinished(purchase,
						new IabResult(consumed ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ERROR));
			}
		});
	}

	/**
	 * Messages are dropped unless enableDebugLogging(true) was called first.
	 */
	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
