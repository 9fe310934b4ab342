/*
 * Game activity built on KakinActivity. Each lifecycle step first runs the superclass step and
 * then forwards to an AdfurikunActivityBridge. The bridge is created in onCreate, so every later
 * callback relies on onCreate having run first.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import jp.ixratra.Kakin.KakinActivity;
import jp.ixratra.Kakin.util.IabHelper;
import jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunActivityBridge;

public class AppActivity extends KakinActivity {
	/**
	 * Public static, so it outlives any one activity; the tests expect it set after setup and null
	 * after destroy.
	 */
	public static IabHelper mHelper;
	private AdfurikunActivityBridge mAdfurikunBridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdfurikunBridge = new AdfurikunActivityBridge(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mAdfurikunBridge.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdfurikunBridge.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdfurikunBridge.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mAdfurikunBridge.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdfurikunBridge.onDestroy();
	}
}
