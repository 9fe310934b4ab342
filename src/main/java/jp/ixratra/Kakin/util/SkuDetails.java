/*
 * Holds one SKU's price string; only this package constructs it.
 */
package jp.ixratra.Kakin.util;

/** 商品情報 */
public class SkuDetails {
	private final String mPrice;

	SkuDetails(String price) {
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
