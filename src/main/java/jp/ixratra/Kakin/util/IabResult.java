/*
 * Holds one billing response code; only BILLING_RESPONSE_RESULT_OK (0) is success, and every other
 * code is failure.
 */
package jp.ixratra.Kakin.util;

/** 課金処理の結果 */
public class IabResult {
	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
