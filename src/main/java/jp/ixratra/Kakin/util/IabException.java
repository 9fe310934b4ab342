/*
 * Checked exception with a message, thrown by IabHelper.queryInventory before setup.
 */
package jp.ixratra.Kakin.util;

/** 課金処理の例外 */
public class IabException extends Exception {
	public IabException(String message) {
		super(message);
	}
}
