/*
 * Manages two Facebook rewarded video ad slots, indexed 0 and 1, each with a state code in
 * mIsAdState. loadAd marks a slot as loading and moves the work to the UI thread, where doLoadAd
 * creates a fresh ad object and attaches a listener. That listener updates the slot's state and
 * forwards errors, rewards and closes to DYADMixMgr. canShow answers from the state codes and
 * starts a load when a slot is not ready. A closed video reloads its own slot.
 */
package com.belbevo.open.facebook;

import android.os.Handler;
import android.os.Message;

import com.belbevo.common.DYADMgr;
import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYThreadHelper;
import com.belbevo.open.dayu.DYADMixMgr;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DYADHandlerFB implements DYADMgr.DYADHandler {
	private static DYADHandlerFB mInstance = null;
	/**
	 * Static, so the static onDestroy can reach the ads without an instance.
	 */
	private static RewardedVideoAd[] mVideoAds = new RewardedVideoAd[2];
	private int[] mIsAdState = new int[2]; // 0:none, 1:ready, 2:loading
	private int mBannerListener = -1;
	private int mAdIndex = 0;
	
	public static DYADHandlerFB getInstance(){
		if(mInstance == null){
			mInstance = new DYADHandlerFB();
		}
		return mInstance;
	}
	
	@Override
	public void init(String _json, int _listener) {
		// Each slot is reset to 0 first so that loadAd's guard against state 2 cannot skip it.
		for(int idx = 0; idx < 2 ; ++idx){
			mIsAdState[idx] = 0;
			loadAd(idx);
		}
	}

	@Override
	public void show(String _json, int _listener) {
		// The json is the slot index as a decimal string; text that is not a number makes valueOf
		// throw, and an index of 2 or more goes out of the arrays' bounds.
		int index = Integer.valueOf(_json);
		// Readiness here comes from the ad object's own flags, not from mIsAdState.
		if(mVideoAds[ index ] == null || !mVideoAds[ index ].isAdLoaded() || mVideoAds[index].isAdInvalidated()){
			DYADMixMgr.getInstance().onAdFailed("ad not inited - " + _json);
		}else{
			mAdIndex = index;
			mVideoAds[ index ].show();
		}
	}

	@Override
	public void hide(String _json) {
	}
	
	@Override
	public boolean canShow(String _ids){
		// An empty id means any slot may be used.
		if(_ids.equals("")){
			return anyCanShow();
		}

		int index = Integer.valueOf(_ids);
		if(mVideoAds[ index ] == null){
			return false;
		}
		if(mIsAdState[index] == 1){
			return true;
		}else{
			// Polling a slot that is not ready starts a load; because loadAd skips slots already
			// in state 2, repeated calls do not stack loads.
			loadAd(index);
			return false;
		}
	}
	
	public boolean anyCanShow(){
		boolean can = false;

		for(int idx = 0 ; idx < 2 ; ++idx){
			if(mVideoAds[idx] == null) continue;

			if(mIsAdState[idx] == 1){
				can = true;
				break;
			}
		}

		// When no slot is ready, only slot 0 is reloaded.
		if(!can){
			loadAd(0);
		}
		return can;
	}
	
	public void loadAd(int _idx){
		// State 2 blocks a second load of the same slot until onError, a completed video or a
		// close resets it.
		if(mVideoAds.length > _idx && mIsAdState[_idx] != 2){
			mIsAdState[_idx] = 2;
			DYThreadHelper.runOnUIThread(mInstance, "doLoadAd", _idx + "" );
		}
	}
	
	public void doLoadAd(String json){
		final int codeIndex = Integer.valueOf(json);
		// Index 1 takes the first placement constant; every other index takes the second.
		final String adUnitId = (codeIndex == 1) ? "YOUR_FB_PLACEMENT_ID_1" : "YOUR_FB_PLACEMENT_ID_0";
		// Each load puts a new ad object in the slot, destroying the one it replaces.
		if(mVideoAds[ codeIndex ] != null){
			mVideoAds[ codeIndex ].destroy();
		}
		// The new object replaces the old one in the slot, so show and canShow then see the fresh
		// ad.
		mVideoAds[ codeIndex ] = new RewardedVideoAd(BelbeVo.theActivity, adUnitId );
		
		// Create listeners for the Rewarded Video Ad
		RewardedVideoAdListener listener = new RewardedVideoAdListener() {
		    @Override
		    public void onError(Ad ad, AdError error) {
		    	// Resetting to 0 lets the next canShow or loadAd call retry the slot.
		    	mIsAdState[ codeIndex ] = 0;
				DYADMixMgr.getInstance().onAdFailed(codeIndex + "ad error - " + error.getErrorCode());
		    }

		    @Override
		    public void onAdLoaded(Ad ad) {
		    	mIsAdState[ codeIndex ] = 1;
		    }

		    @Override
		    public void onAdClicked(Ad ad) {
		        // Ad clicked callback
		    }

		    @Override
		    public void onLoggingImpression(Ad ad) {
		        // Ad impression logged callback
		    }
		    @Override
		    public void onRewardedVideoCompleted() {
		    	mIsAdState[ codeIndex ] = 0;
		    	// The reward is reported with the slot index as a string, for example "1".
		    	DYADMixMgr.getInstance().onAdRewarded(codeIndex + "");
		    }
		    @Override
		    public void onRewardedVideoClosed() {
		    	mIsAdState[ codeIndex ] = 0;
		    	DYADMixMgr.getInstance().onAdClose();
		   		// The slot was set to 0 just above, so this reload passes loadAd's guard.
		   		loadAd(codeIndex);
		    }
		};
		mVideoAds[ codeIndex ].setAdListener(listener);

		// Load a new rewarded video ad
		mVideoAds[ codeIndex ].loadAd();
	}
	
	public static void onDestroy(){
		for(int idx = 0; idx < 2 ; ++idx){
			if(mVideoAds[idx] != null){
				// The ads are destroyed but stay in the array.
				mVideoAds[idx].destroy();
			}
		}
	}
	
	public void initBanner(){
	}

	@Override
	public void showBanner(String _json) {
		
	}

	private void afterBanner(final String _result){
		// The Handler binds to the calling thread's looper and reports the result about 100 ms
		// later.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject json = new JSONObject();
				try {
					json.put("result", _result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DYADMgr.onReward(json.toString(), mBannerListener);
			}
		}.sendEmptyMessageDelayed(0, 100);
	}
}
