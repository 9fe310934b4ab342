/*
 * Connects native game code to a movie reward ad SDK. Native code calls the static methods with an
 * app ID, and ad events come back through the native callbacks tagged with that ID. One reward
 * object per app ID is kept in a static map. The bridge instance must be constructed first because
 * it sets the activity used for UI-thread work. The host then forwards its lifecycle calls to the
 * instance, which relays them to every reward object and records the latest state so objects
 * created later catch up.
 */
package jp.tjkapp.adfurikun.moviereward.cocos2dx;

import android.app.Activity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class AdfurikunActivityBridge {

	private static Activity mActivity = null;

	/**
	 * Starts at 0, which matches no constant below, so objects created before onStart are neither
	 * started nor resumed.
	 */
	private static int mActivityLifecycleState = 0;
	private static int LIFECYCLE_START = 1;
	private static int LIFECYCLE_RESUME = 2;
	private static int LIFECYCLE_PAUSE = 3;
	private static int LIFECYCLE_STOP = 4;
	private static int LIFECYCLE_DESTROY = 5;

	/**
	 * Keyed by app ID; initializing an ID again destroys and replaces its old object.
	 */
	private static HashMap <String, AdfurikunMovieReward> mRewardMap = new HashMap<String, AdfurikunMovieReward>();

	/**
	 * Relays SDK events to the native callbacks, adding the app ID so native code knows which
	 * reward object fired.
	 */
	private static class AdfurikunMovieRewardDelegate implements AdfurikunMovieRewardListener {

		private String mAppId = "";
		
		public AdfurikunMovieRewardDelegate(String appId) {
			mAppId = appId;
		}
		
		@Override
		public void onPrepareSuccess() {
			AdfurikunActivityBridge.onPrepareSuccess(mAppId);
		}

		@Override
		public void onStartPlaying(MovieRewardData movieRewardData) {
			// Also passes on the ad network key from the movie data.
			AdfurikunActivityBridge.onStartPlaying(mAppId, movieRewardData.adnetworkKey);
		}

		@Override
		public void onFinishedPlaying(MovieRewardData movieRewardData) {
			AdfurikunActivityBridge.onFinishedPlaying(mAppId);
		}

		@Override
		public void onFailedPlaying(MovieRewardData movieRewardData) {
			AdfurikunActivityBridge.onFailedPlaying(mAppId);
		}

		@Override
		public void onAdClose(MovieRewardData movieRewardData) {
			AdfurikunActivityBridge.onAdClose(mAppId);
		}
	}

	public static void initializeWithAppID(final String appId) {
		// Work is posted to the UI thread, so right after this returns, isPrepared and play may
		// not find the ID yet.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mRewardMap.containsKey(appId)) {
					AdfurikunMovieReward movieReward = mRewardMap.remove(appId);
					if (movieReward != null) {
						movieReward.onDestroy();
					}
				}
				
				AdfurikunMovieReward movieReward = new AdfurikunMovieReward(appId, mActivity);
				movieReward.setAdfurikunMovieRewardListener(new AdfurikunMovieRewardDelegate(appId));
				mRewardMap.put(appId, movieReward);
				
				// Brings the new object up to the activity's state: START calls onStart, RESUME
				// calls onStart then onResume, and PAUSE, STOP, DESTROY or 0 call neither.
				if ((mActivityLifecycleState == LIFECYCLE_START) || (mActivityLifecycleState == LIFECYCLE_RESUME)) {
					movieReward.onStart();
				}
				
				if (mActivityLifecycleState == LIFECYCLE_RESUME) {
					movieReward.onResume();
				}
			}
		});
	}

	public native static void onPrepareSuccess(String appId);
	public native static void onStartPlaying(String appId, String adnetworkKey);
	public native static void onFinishedPlaying(String appId);
	public native static void onFailedPlaying(String appId);
	public native static void onAdClose(String appId);
	
	/**
	 * Returns false for an app ID that has no reward object.
	 */
	public static boolean isPrepared(String appId) {
		boolean isPrepared = false;
		if (mRewardMap.containsKey(appId)) {
			AdfurikunMovieReward movieReward = mRewardMap.get(appId);
			isPrepared = movieReward.isPrepared();
		}
		return isPrepared;
	}

	public static void play(String appId) {
		// Unknown app IDs are ignored; known ones play on the UI thread.
		if (mRewardMap.containsKey(appId)) {
			final AdfurikunMovieReward movieReward = mRewardMap.get(appId);
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					movieReward.play();
				}
			});
		}
	}
	

	/**
	 * Sets the static activity, so a newer instance replaces it for every static call.
	 */
	public AdfurikunActivityBridge(final Activity activity) {
		mActivity = activity;
	}
	
	public void onStart() {
		mActivityLifecycleState = LIFECYCLE_START;
		if (!mRewardMap.isEmpty()) {
			Collection<AdfurikunMovieReward> movieRewardArray = mRewardMap.values();
			for (Iterator<AdfurikunMovieReward> iterator = movieRewardArray.iterator()
					; iterator.hasNext(); ) {
				AdfurikunMovieReward movieReward = iterator.next();
				movieReward.onStart();
			}
		}
	}
	
	public void onResume() {
		mActivityLifecycleState = LIFECYCLE_RESUME;
		if (!mRewardMap.isEmpty()) {
			Collection<AdfurikunMovieReward> movieRewardArray = mRewardMap.values();
			for (Iterator<AdfurikunMovieReward> iterator = movieRewardArray.iterator()
					; iterator.hasNext(); ) {
				AdfurikunMovieReward movieReward = iterator.next();
				movieReward.onResume();
			}
		}
	}
	
	public void onPause() {
		if (!mRewardMap.isEmpty()) {
			Collection<AdfurikunMovieReward> movieRewardArray = mRewardMap.values();
			for (Iterator<AdfurikunMovieReward> iterator = movieRewardArray.iterator()
					; iterator.hasNext(); ) {
				AdfurikunMovieReward movieReward = iterator.next();
				movieReward.onPause();
			}
		}
		// State is recorded after the objects are paused, unlike onStart and onResume, which
		// record it first.
		mActivityLifecycleState = LIFECYCLE_PAUSE;
	}
	
	public void onStop() {
		if (!mRewardMap.isEmpty()) {
			Collection<AdfurikunMovieReward> movieRewardArray = mRewardMap.values();
			for (Iterator<AdfurikunMovieReward> iterator = movieRewardArray.iterator()
					; iterator.hasNext(); ) {
				AdfurikunMovieReward movieReward = iterator.next();
				movieReward.onStop();
			}
		}

		mActivityLifecycleState = LIFECYCLE_STOP;
	}
	
	public void onDestroy() {
		if (!mRewardMap.isEmpty()) {
			Collection<AdfurikunMovieReward> movieRewardArray = mRewardMap.values();
			for (Iterator<AdfurikunMovieReward> iterator = movieRewardArray.iterator()
					; iterator.hasNext(); ) {
				AdfurikunMovieReward movieReward = iterator.next();
				movieReward.onDestroy();
			}
			// Emptied so a later initializeWithAppID builds a fresh object instead of reusing a
			// destroyed one.
			mRewardMap.clear();
		}
		mActivityLifecycleState = LIFECYCLE_DESTROY;
	}
}
