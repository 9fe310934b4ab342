/*
 * Robolectric tests that drive AppActivity through its lifecycle and check billing, back-key and
 * ad behaviour. They work through the static InAppBillingService catalogue and the call lists that
 * ShadowKakinActivity and ShadowAdfurikunActivityBridge record in order. Asynchronous billing
 * results show up only after idle() runs the main looper.
 */
package org.cocos2dx.cpp;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import jp.ixratra.Kakin.KakinActivity;
import jp.ixratra.Kakin.ShadowKakinActivity;
import jp.ixratra.Kakin.util.IabException;
import jp.ixratra.Kakin.util.IabHelper;
import jp.ixratra.Kakin.util.IabResult;
import jp.ixratra.Kakin.util.Purchase;
import jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunActivityBridge;
import jp.tjkapp.adfurikun.moviereward.cocos2dx.ShadowAdfurikunActivityBridge;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	/**
	 * All of this state is static, so it is reset before each test. The catalogue sells coin and
	 * noads, and only coin counts as consumable. setup() creates, starts and resumes the activity.
	 * Ad calls recorded during setup are then cleared.
	 */
	@Before
	public void start() {
		InAppBillingService.reset();
		InAppBillingService.addProduct("coin", "¥120");
		InAppBillingService.addProduct("noads", "¥360");
		ShadowKakinActivity.reset();
		ShadowKakinActivity.consumables.add("coin");
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		ShadowAdfurikunActivityBridge.calls.clear();
	}

	@After
	public void stop() {
		// Some tests destroy the activity themselves, and destroy must not run twice on the same
		// one.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private static void idle() {
		// Runs the runnables that queryInventoryAsync and consumeAsync posted; without this their
		// listeners never fire.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startSetsUpBillingQueriesAndShowsEngineView() {
		assertNotNull(AppActivity.mHelper);
		// This log line appears only if debug logging was turned on during startup.
		assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(l -> l.msg.equals("Querying owned items.")));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertFalse(KakinActivity.isBackKeySelected());
	}

	@Test
	public void appNameAndContext() {
		assertEquals("Game", KakinActivity.getAppName());
		assertSame(activity, KakinActivity.getContext());
	}

	@Test
	public void backKeySetsFlagAndOtherKeyClearsIt() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(KakinActivity.isBackKeySelected());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertFalse(KakinActivity.isBackKeySelected());
	}

	@Test
	public void shutdownDisposesBillingAndDestroysAds() {
		AdfurikunActivityBridge.initializeWithAppID("ad1");
		controller.pause().stop().destroy();
		assertNull(AppActivity.mHelper);
		ShadowAdfurikunActivityBridge.calls.clear();
		AdfurikunActivityBridge.play("ad1");
		assertEquals(Collections.emptyList(), ShadowAdfurikunActivityBridge.calls);
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		assertFalse(AdfurikunActivityBridge.isPrepared("ad1"));
	}

	@Test
	public void pricesReachGameOwnedItemsRestoredOrConsumedOnce() throws Exception {
		// The trace below shows the rules this test pins down. clearSkuList drops the first coin.
		// The list keeps insertion order, noads then coin. unlisted has no price and records
		// nothing. Owned noads, not consumable, is reflected. Consumable coin is consumed once,
		// after the price callback, and leaves only noads owned.
		InAppBillingService.setPaid(true);
		String order = InAppBillingService.buy("coin");
		InAppBillingService.buy("noads");
		KakinActivity.setSkuList("coin");
		KakinActivity.clearSkuList();
		KakinActivity.setSkuList("noads");
		KakinActivity.setSkuList("coin");
		KakinActivity.setSkuList("unlisted");
		KakinActivity.requestProductPrice();
		idle();
		assertEquals(asList("price noads ¥360", "reflectPurchase noads", "price coin ¥120",
				"requestProductPriceCallback", "reflectPurchaseConsume coin " + order), ShadowKakinActivity.calls);
		assertEquals(asList("noads"), asList(InAppBillingService.getPurchases().keySet().toArray()));
	}

	@Test
	public void purchaseUnpaidFailsPaidIsGrantedOnce() {
		KakinActivity.requestPurchasing("coin");
		// An unpaid purchase fails and records only setIsPurchase false.
		assertEquals(asList("setIsPurchase false"), ShadowKakinActivity.calls);
		InAppBillingService.setPaid(true);
		KakinActivity.requestPurchasing("coin");
		// The order id is read before idle() lets the posted consume remove coin from the owned
		// purchases.
		String order = InAppBillingService.getPurchases().get("coin");
		KakinActivity.requestPurchasing("noads");
		idle();
		// Every request records setIsPurchase false, whether it fails or succeeds. Then paid coin
		// is consumed and granted, and noads is reflected.
		assertEquals(asList("setIsPurchase false", "setIsPurchase false", "reflectPurchaseConsume coin " + order,
				"setIsPurchase false", "reflectPurchase noads"), ShadowKakinActivity.calls);
		assertFalse(InAppBillingService.getPurchases().containsKey("coin"));
	}

	@Test
	public void queryBeforeSetupThrowsAndConsumingUnownedFails() {
		IabHelper helper = new IabHelper(activity, "key");
		// A fresh helper has not run startSetup, so querying throws.
		assertThrows(IabException.class, () -> helper.queryInventory(true, null));
		IabResult[] consumed = new IabResult[1];
		// coin was never bought, so the consume fails, and the listener sees that only after
		// idle().
		AppActivity.mHelper.consumeAsync(new Purchase("coin", "order.0"), (purchase, result) -> consumed[0] = result);
		idle();
		assertTrue(consumed[0].isFailure());
	}

	@Test
	public void adPreparesOnResumedActivityAndPlays() {
		AdfurikunActivityBridge.initializeWithAppID("ad1");
		assertTrue(AdfurikunActivityBridge.isPrepared("ad1"));
		assertFalse(AdfurikunActivityBridge.isPrepared("ad2"));
		AdfurikunActivityBridge.play("ad1");
		// ad2 was never initialized, so playing it records nothing.
		AdfurikunActivityBridge.play("ad2");
		assertEquals(asList("onPrepareSuccess ad1", "onStartPlaying ad1 stand-in", "onFinishedPlaying ad1",
				"onAdClose ad1"), ShadowAdfurikunActivityBridge.calls);
	}

	@Test
	public void adFollowsLifecycleAndNewInitReplacesOld() throws Exception {
		AdfurikunActivityBridge.initializeWithAppID("ad1");
		// Pausing unprepares ad1, so play records onFailedPlaying. Resuming prepares it again,
		// which is the second onPrepareSuccess.
		controller.pause();
		AdfurikunActivityBridge.play("ad1");
		controller.resume();
		// The reward map is private and static, so reflection is the only way to read it.
		Field field = AdfurikunActivityBridge.class.getDeclaredField("mRewardMap");
		field.setAccessible(true);
		Map<?, ?> rewards = (Map<?, ?>) field.get(null);
		AdfurikunMovieReward old = (AdfurikunMovieReward) rewards.get("ad1");
		// Re-initializing replaces the stored reward for ad1. The old one is no longer prepared,
		// and the new one adds the third onPrepareSuccess.
		AdfurikunActivityBridge.initializeWithAppID("ad1");
		assertNotSame(old, rewards.get("ad1"));
		assertFalse(old.isPrepared());
		assertEquals(asList("onPrepareSuccess ad1", "onFailedPlaying ad1", "onPrepareSuccess ad1",
				"onPrepareSuccess ad1"), ShadowAdfurikunActivityBridge.calls);
	}
}
