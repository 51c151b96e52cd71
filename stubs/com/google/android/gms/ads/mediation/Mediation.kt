// Stand-in for the Google Mobile Ads SDK: only the members this project calls; no network traffic.
package com.google.android.gms.ads.mediation

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdError

/** The events a mediated ad reports back to Google Mobile Ads. */
interface MediationAdCallback {
    fun reportAdClicked()
    fun reportAdImpression()
    fun onAdOpened()
    fun onAdClosed()
}

interface MediationAppOpenAdCallback : MediationAdCallback {
    fun onAdFailedToShow(error: AdError)
}

interface MediationInterstitialAdCallback : MediationAdCallback {
    fun onAdFailedToShow(error: AdError)
}

interface MediationRewardedAdCallback : MediationAdCallback {
    fun onAdFailedToShow(error: AdError)
    fun onVideoStart()
    fun onVideoComplete()
    fun onUserEarnedReward()
}

interface MediationBannerAd {
    fun getView(): View
}

interface MediationInterstitialAd {
    fun showAd(context: Context)
}

interface MediationRewardedAd {
    fun showAd(context: Context)
}

interface MediationAppOpenAd {
    fun showAd(context: Context)
}
