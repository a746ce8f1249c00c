// Stand-in for the Facebook Audience Network ads SDK (an ad service, not served here): only the members this project calls.
package com.facebook.ads;

public interface RewardedVideoAdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
