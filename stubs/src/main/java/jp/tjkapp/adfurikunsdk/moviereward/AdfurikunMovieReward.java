package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * Stand-in for the movie-reward ad SDK: no ad network. An ad is ready while the reward is resumed;
 * play on a ready ad runs start, finish and close, otherwise it fails. A destroyed reward calls back no more.
 */
public class AdfurikunMovieReward {
	private AdfurikunMovieRewardListener mListener;
	private boolean mPrepared = false;

	public AdfurikunMovieReward(String appId, Activity activity) {
	}

	public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
		mListener = listener;
	}

	public void onStart() {
	}

	public void onResume() {
		mPrepared = true;
		if (mListener != null) {
			mListener.onPrepareSuccess();
		}
	}

	public void onPause() {
		mPrepared = false;
	}

	public void onStop() {
	}

	public void onDestroy() {
		mPrepared = false;
		mListener = null;
	}

	public boolean isPrepared() {
		return mPrepared;
	}

	public void play() {
		if (mListener == null) {
			return;
		}
		MovieRewardData data = new MovieRewardData();
		data.adnetworkKey = "stand-in";
		if (mPrepared) {
			mListener.onStartPlaying(data);
			mListener.onFinishedPlaying(data);
			mListener.onAdClose(data);
		} else {
			mListener.onFailedPlaying(data);
		}
	}
}
