package jp.tjkapp.adfurikunsdk.moviereward;

/** Stand-in for the ad SDK's data of one played ad. */
public class MovieRewardData {
	public String adnetworkKey;
}
