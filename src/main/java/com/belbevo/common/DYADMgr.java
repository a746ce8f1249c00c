/*
 * Static ad entry for the game's script: init, canShow and show go to one shared handler, whose
 * reward, fail and close results come back through the on methods as script events.
 */
package com.belbevo.common;

import com.belbevo.open.dayu.DYADMixMgr;

public class DYADMgr {
	
	/**
	 * Fixed when the class loads, so the handler is the singleton mix manager for the whole
	 * process.
	 */
	private static DYADHandler mADHandler = DYADMixMgr.getInstance();
	
	public static void init(String params, int listener) {
		mADHandler.init(params, listener);
	}
	
	public static boolean canShow(String params) {
		return mADHandler.canShow(params);
	}
	
	public static void show(String params, int listener) {
		mADHandler.show(params, listener);
	}
	
	public static void onReward(String params, int listener) {
		DYCommon.notifyScriptListener("EVENT_AD_REWARD", params, listener);
	}
	
	public static void onFail(String params, int listener) {
		DYCommon.notifyScriptListener("EVENT_AD_FAIL", params, listener);
	}
	
	public static void onClose(String params, int listener) {
		DYCommon.notifyScriptListener("EVENT_AD_CLOSE", params, listener);
	}
	
	public interface DYADHandler {
		public void init(String params, int listener);
		public void show(String params, int listener);
		public void hide(String params);
		public boolean canShow(String params);
		public void showBanner(String params);
	}

}
