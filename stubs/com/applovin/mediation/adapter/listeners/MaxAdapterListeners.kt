// Stand-in for the AppLovin MAX SDK: only the members this project calls; no network traffic.
package com.applovin.mediation.adapter.listeners

import android.os.Bundle
import android.view.View
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.nativeAds.MaxNativeAd

interface MaxAdViewAdapterListener {
    fun onAdViewAdLoaded(view: View, extraInfo: Bundle?)
    fun onAdViewAdLoadFailed(error: MaxAdapterError)
    fun onAdViewAdDisplayed()
    fun onAdViewAdClicked()
    fun onAdViewAdDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?)
}

interface MaxAppOpenAdapterListener {
    fun onAppOpenAdLoaded(extraInfo: Bundle?)
    fun onAppOpenAdLoadFailed(error: MaxAdapterError)
    fun onAppOpenAdDisplayed(extraInfo: Bundle?)
    fun onAppOpenAdClicked()
    fun onAppOpenAdHidden()
    fun onAppOpenAdDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?)
}

interface MaxRewardedAdapterListener {
    fun onRewardedAdLoaded(extraInfo: Bundle?)
    fun onRewardedAdLoadFailed(error: MaxAdapterError)
    fun onRewardedAdDisplayed(extraInfo: Bundle?)
    fun onRewardedAdClicked()
    fun onUserRewarded(reward: MaxReward)
    fun onRewardedAdHidden()
    fun onRewardedAdDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?)
}

interface MaxNativeAdAdapterListener {
    fun onNativeAdLoaded(ad: MaxNativeAd, extraInfo: Bundle?)
    fun onNativeAdLoadFailed(error: MaxAdapterError)
    fun onNativeAdDisplayed(extraInfo: Bundle?)
    fun onNativeAdClicked()
}
