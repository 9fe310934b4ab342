/*
 * Connects the native game code to in-app billing. Native code calls the static entry points to
 * list product IDs, fetch prices and start purchases, and results go back through the native
 * methods declared here. onCreate stores the activity in a static field and creates the shared
 * billing helper in AppActivity.mHelper, so it must run before any billing call, and onDestroy
 * disposes the helper. requestProductPrice queries the listed IDs, reports each price, restores
 * owned non-consumables and consumes leftover consumables, while purchase results reach
 * mPurchaseFinishedListener, which grants and then consumes consumables. Every key event also
 * updates a static back-key flag.
 */
package jp.ixratra.Kakin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import jp.ixratra.Kakin.util.IabException;
import jp.ixratra.Kakin.util.IabHelper;
import jp.ixratra.Kakin.util.IabResult;
import jp.ixratra.Kakin.util.Inventory;
import jp.ixratra.Kakin.util.Purchase;
import jp.ixratra.Kakin.util.SkuDetails;
import jp.ixratra.tap.housecat.R;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/** 
 * ネイティブでの課金メソッドの呼出などを記述
 *
 */
public class KakinActivity extends Cocos2dxActivity {
	private static final String TAG = "KakinActivity";
	/**
	 * Request code given to launchPurchaseFlow to tag the activity result of the purchase flow.
	 */
	static final int RC_REQUEST = 10001; // 任意の値を設定する
	/**
	 * Set in onCreate; the static entry points called from native code reach the activity through
	 * it, so they need onCreate to have run.
	 */
	static KakinActivity me = null;
	/**
	 * Remembers the product of the purchase in progress; mPurchaseFinishedListener reads this
	 * rather than the returned Purchase to decide whether to consume or restore.
	 */
	static String productId = null;
	/**
	 * Filled by native code through clearSkuList and setSkuList and read by requestProductPrice;
	 * it is created in onCreate, so those calls must come after it.
	 */
	static List<String> skuList;
	private static Context sContext = null;

	static {
		// Loads the game library so the native methods below can bind to it.
		System.loadLibrary("cocos2dcpp");
	}

	private static native void setIsPurchase(boolean b);

	/**
	 * Native answer to whether a product is used up after purchase; it decides between consuming
	 * and restoring everywhere below.
	 */
	private static native boolean isConsumable(String productId);

	/**
	 * Native check that an order ID was already granted, used so a consume callback does not grant
	 * the same order twice.
	 */
	private static native boolean isGranted(String orderId);

	private static native void setResultProductIdPrice(String sku, String price);

	private static native void requestProductPriceCallback();

	private static native boolean reflectPurchase(String productId);

	/**
	 * Grants a consumable in native code; callers pass the order ID as the second argument.
	 */
	private static native boolean reflectPurchaseConsume(String sku,
			String respData);

    /**
     * Updated on each key event by dispatchKeyEvent and read by native code through
     * isBackKeySelected.
     */
    private static boolean backKeySelected;
	// Listener that's called when we finish querying the items and subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
			// The helper is null after onDestroy, so a callback arriving later stops here.
			if (AppActivity.mHelper == null)
				return;
			if (result.isFailure()) {
				return;
			} 
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("Kakin", "onCreateクリエイト");

		// Stored before setup starts so static calls from native code reach this instance.
		me = this;

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		AppActivity.mHelper = new IabHelper(this, base64EncodedPublicKey);

		AppActivity.mHelper.enableDebugLogging(true);

		// 販売商品リスト
		skuList =  new ArrayList<String>();
		


		// Setup finishes asynchronously; on success it starts the async inventory query, on
		// failure nothing further happens.
		AppActivity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {

						if (AppActivity.mHelper == null)
							return;

						if (result.isFailure()) {
						} else {
							AppActivity.mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}
				});

		// コンテキスト保持
		sContext = this;
		
		// bootバックキーフラグ状態
	    setBackKeySelected(false);
	}

	/* 購入フロー起動 関数 */
	protected void requestBilling(String productID) {
		Log.d("AppActivity", productID);
		// Kept for mPurchaseFinishedListener, which receives only the result and Purchase.
		productId = productID;
		// The outcome arrives later on mPurchaseFinishedListener with this request code and
		// payload string.
		AppActivity.mHelper.launchPurchaseFlow(this, productID, RC_REQUEST,mPurchaseFinishedListener, "YOUR_DEVELOPER_PAYLOAD");

	}

	// 購入フロー起動 関数 インターフェース
	public static void requestPurchasing(String productID) {
		Log.d("Kakin", "requestPurchasing");
		// Static entry for native code; hands the request to the instance stored in onCreate.
		me.requestBilling(productID);
	}

	// 配列初期化 関数 (インターフェース)
	public static void clearSkuList() {
		// Native code clears the list, adds each product with setSkuList, then calls
		// requestProductPrice; duplicates are kept.
		skuList.clear();
	}

	// 配列に要素を追加　関数　(インターフェース)
	public static void setSkuList(String productId) {
		skuList.add(productId);
	}

	/* 商品情報取得(価格) 関数 インターフェース */
	public static void requestProductPrice() throws IabException {
		// Blocks the calling thread on a synchronous inventory query for skuList. Example with IDs
		// A (consumable, owned) and B (non-consumable, owned): both prices go to native code, B is
		// restored with reflectPurchase, and A is consumed on the UI thread. An exception stops
		// the loop at that ID and is dropped.
		Log.d(TAG, "requestProductPriceジャバ");
		for(int i = 0;i<skuList.size();i++){
			Log.d(TAG, "skuList"+skuList.get(i));
		}
		try{
			// 商品情報をサーバより取得
		Inventory inventory = AppActivity.mHelper.queryInventory(true, skuList);
		for (int idx = 0; idx < skuList.size(); idx++) {
			SkuDetails details = inventory.getSkuDetails(skuList.get(idx));
			String price = details.getPrice();
			Log.d(TAG, "商品価格" + skuList.get(idx) + " ：　" + price);

			// 商品価格反映
			setResultProductIdPrice(skuList.get(idx), price);
			// 処理をしていないものは処理をする
			if (inventory.hasPurchase(skuList.get(idx))) {

				// 非消費型
				if (!isConsumable(skuList.get(idx))) {
					// 購入済みならリストア
					Log.d(TAG, "購入済なのでリストア" + skuList.get(idx));
					reflectPurchase(skuList.get(idx));
				} else {
					// 消費型:まだ消費していないので消費する
					final Purchase purchaseToConsume = inventory.getPurchase(skuList.get(idx));
					Log.d(TAG,"消費してなかったので消費:オーダーID:"+ purchaseToConsume.getOrderId());

					// Consumption is posted to the UI thread; its result arrives at
					// mConsumeFinishedListener.
					me.runOnUiThread(new Runnable() {
						public void run() {
							// 消費処理
							AppActivity.mHelper.consumeAsync(purchaseToConsume,mConsumeFinishedListener);
						}
					});
				}
			}
		}
		}catch(Exception e){
			
		}

		// Runs whether or not the loop threw, so native code always learns the price request has
		// ended.
		requestProductPriceCallback();
	}

	// 消費処理 リスナー
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		// On success it grants only when isGranted reports the order as new, so an order granted
		// at purchase time is not granted again after consumption.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {

				Log.d(TAG, "消費成功");
				Log.d(TAG,"オーダーID:" + purchase.getOrderId() + " Sku:"+ purchase.getSku());

				// 消費済
				if (isGranted(purchase.getOrderId())) {
				}else{
					reflectPurchaseConsume(purchase.getSku(),
							purchase.getOrderId());
					}

			} else {
				Log.d(TAG, "消費失敗");
			}// end else

		}// end OnConsumeFinished
	};// end mConsumeFinishedListener

	// 購入フロー起動 リスナ
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// 購入後に呼び出される
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// 初期化されているか
			if (AppActivity.mHelper != null) {
				// Cleared before the result is examined, so it happens on failure and success
				// alike.
				setIsPurchase(false);
				// 購入失敗
				if (result.isFailure()) {
					Log.d(TAG, "課金失敗:productId:" + productId);
					return;

					// 購入成功
				} else {
					// 消費型課金であった場合、消費する
				
					if(isConsumable(productId)){
						Log.d(TAG, "消費型課金　消費処理 アイテム付与");
						// Granted before consumption starts; mConsumeFinishedListener then checks
						// isGranted with the same order ID before granting again.
						reflectPurchaseConsume(productId, purchase.getOrderId());
						AppActivity.mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} else {
						Log.d(TAG, "非消費型課金　反映");
						// 非消費型課金であった場合、ただ反映する
						reflectPurchase(productId);
					}
				}
			}
		}
	};

	/* OpenGLView作成 */
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(
				this);
		// Asks for RGB565 color with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}// end OpenGLView作成

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "課金デストロイ");
		super.onDestroy();
		if (AppActivity.mHelper != null) {
			// The helper is disposed and nulled so later billing callbacks, which test for null,
			// return early.
			AppActivity.mHelper.dispose();
			AppActivity.mHelper = null;
		}
	}
	
	/**
	 * アプリ名を取得します。
	 * 
	 * @return アプリ名
	 */
	public static String getAppName() {
		// Needs the activity stored by onCreate.
		return me.getResources().getString(R.string.app_name);
	}

	/**
	 * アプリケーションのコンテキストを取得します。
	 * 
	 * @return コンテキスト
	 */
	public static Context getContext() {
		return sContext;
	}
	
    /**
     * 現在の状態を取得
     * @return boolean　backKeySelected　
     */
	public static boolean isBackKeySelected (){
		return backKeySelected;
	}

    /**
     * 現在の状態を更新
     * @param backKeySelected　
     */
	public static void setBackKeySelected (boolean backKeySelected){
		KakinActivity.backKeySelected = backKeySelected;
	}

    /**
     * cocos2dxのdispatchKeyEventをオーバーライド
     */
	@Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	      // A Back press or release sets the flag and any other key or action clears it, so it
	      // reflects only the latest event.
	      if (event.getAction() == KeyEvent.ACTION_DOWN ) {
	          if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    		  setBackKeySelected(true);
	          } else {
	    		  setBackKeySelected(false);
	          }
	      } else if (event.getAction() == KeyEvent.ACTION_UP ) {
	          if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    		  setBackKeySelected(true);
	          } else {
	    		  setBackKeySelected(false);
	          }
	      } else{
	    	  setBackKeySelected(false);
	      }
	      // The event still goes to the base class; the flag only records it.
	      return super.dispatchKeyEvent(event);
	    }
}
