package jp.tjkapp.adfurikun.moviereward.cocos2dx;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the game's C++ side (libcocos2dcpp) behind the ad bridge's natives: records each call in order. */
@Implements(AdfurikunActivityBridge.class)
public class ShadowAdfurikunActivityBridge {
	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void onPrepareSuccess(String appId) {
		calls.add("onPrepareSuccess " + appId);
	}

	@Implementation
	protected static void onStartPlaying(String appId, String adnetworkKey) {
		calls.add("onStartPlaying " + appId + " " + adnetworkKey);
	}

	@Implementation
	protected static void onFinishedPlaying(String appId) {
		calls.add("onFinishedPlaying " + appId);
	}

	@Implementation
	protected static void onFailedPlaying(String appId) {
		calls.add("onFailedPlaying " + appId);
	}

	@Implementation
	protected static void onAdClose(String appId) {
		calls.add("onAdClose " + appId);
	}
}
