/*
 * Keeps the listener of the latest show because the three ad callbacks carry none; init's listener
 * is only passed on, never stored, so results before any show go to -1 and notifyScriptListener
 * drops them.
 */
package com.belbevo.open.dayu;

import com.belbevo.common.DYADMgr;
import com.belbevo.open.facebook.DYADHandlerFB;

/**
 * The ad handler DYADMgr uses: hands on to the Facebook handler and reports its results to the
 * listener of the last show.
 */
public class DYADMixMgr implements DYADMgr.DYADHandler {
	private static DYADMixMgr mInstance = null;
	private DYADMgr.DYADHandler mHandler = DYADHandlerFB.getInstance();
	private int mListener = -1;
	
	public static DYADMixMgr getInstance(){
		if(mInstance == null){
			mInstance = new DYADMixMgr();
		}
		return mInstance;
	}

	@Override
	public void init(String _json, int _listener) {
		mHandler.init(_json, _listener);
	}

	@Override
	public void show(String _json, int _listener) {
		// Stored before forwarding, so a callback fired during show already reaches this listener;
		// a later show replaces it.
		mListener = _listener;
		mHandler.show(_json, _listener);
	}

	@Override
	public void hide(String _json) {
		mHandler.hide(_json);
	}

	@Override
	public boolean canShow(String _json) {
		return mHandler.canShow(_json);
	}

	@Override
	public void showBanner(String _json) {
		mHandler.showBanner(_json);
	}

	public void onAdRewarded(String _json){
		DYADMgr.onReward(_json, mListener);
	}

	public void onAdFailed(String _msg){
		DYADMgr.onFail(_msg, mListener);
	}

	public void onAdClose(){
		DYADMgr.onClose("", mListener);
	}
}
