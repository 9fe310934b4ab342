/*
 * Immutable SKU and order id pair; consumeAsync passes both to the billing consume call.
 */
package jp.ixratra.Kakin.util;

/** 購入 */
public class Purchase {
	private final String mSku;
	private final String mOrderId;

	public Purchase(String sku, String orderId) {
		mSku = sku;
		mOrderId = orderId;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}
}
