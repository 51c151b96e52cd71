// Stand-in for the InMobi Ads SDK: only the members this project calls; no network traffic.
package com.inmobi.ads.listeners

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial

abstract class BannerAdEventListener {
    open fun onAdFetchSuccessful(view: InMobiBanner, info: AdMetaInfo) {}
    open fun onAdFetchFailed(view: InMobiBanner, error: InMobiAdRequestStatus) {}
    open fun onAdLoadSucceeded(view: InMobiBanner, info: AdMetaInfo) {}
    open fun onAdLoadFailed(view: InMobiBanner, error: InMobiAdRequestStatus) {}
    open fun onAdDisplayed(view: InMobiBanner) {}
    open fun onAdDismissed(view: InMobiBanner) {}
    open fun onAdImpression(view: InMobiBanner) {}
    open fun onAdClicked(view: InMobiBanner, clickInfo: MutableMap<Any?, Any?>) {}
}

abstract class InterstitialAdEventListener {
    open fun onAdFetchSuccessful(view: InMobiInterstitial, info: AdMetaInfo) {}
    open fun onAdFetchFailed(view: InMobiInterstitial, error: InMobiAdRequestStatus) {}
    open fun onAdLoadSucceeded(view: InMobiInterstitial, info: AdMetaInfo) {}
    open fun onAdLoadFailed(view: InMobiInterstitial, error: InMobiAdRequestStatus) {}
    open fun onAdDisplayed(view: InMobiInterstitial, info: AdMetaInfo) {}
    open fun onAdDisplayFailed(view: InMobiInterstitial) {}
    open fun onAdDismissed(view: InMobiInterstitial) {}
    open fun onAdImpression(view: InMobiInterstitial) {}
    open fun onAdClicked(view: InMobiInterstitial, clickInfo: MutableMap<Any?, Any?>) {}
    open fun onRewardsUnlocked(view: InMobiInterstitial, rewards: MutableMap<Any?, Any?>) {}
}
