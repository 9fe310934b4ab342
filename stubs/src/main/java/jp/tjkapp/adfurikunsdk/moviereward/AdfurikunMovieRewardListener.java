package jp.tjkapp.adfurikunsdk.moviereward;

/** Stand-in for the ad SDK's listener of a movie reward. */
public interface AdfurikunMovieRewardListener {
	void onPrepareSuccess();

	void onStartPlaying(MovieRewardData movieRewardData);

	void onFinishedPlaying(MovieRewardData movieRewardData);

	void onFailedPlaying(MovieRewardData movieRewardData);

	void onAdClose(MovieRewardData movieRewardData);
}
