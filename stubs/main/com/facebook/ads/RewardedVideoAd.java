// Stand-in for the Facebook Audience Network ads SDK (an ad service, not served here): only the members this project calls.
// A rewarded video that loads at once, and when shown is watched to the end: impression, reward,
// close, each reported through the listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private boolean mLoaded = false;
    private boolean mDestroyed = false;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mHandler.post(() -> {
            if (!mDestroyed) {
                mLoaded = true;
                mListener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean isAdInvalidated() {
        return mDestroyed;
    }

    public boolean show() {
        if (!mLoaded || mDestroyed) {
            return false;
        }
        mLoaded = false;
        mHandler.post(() -> {
            mListener.onLoggingImpression(this);
            mListener.onRewardedVideoCompleted();
            mListener.onRewardedVideoClosed();
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
    }
}
