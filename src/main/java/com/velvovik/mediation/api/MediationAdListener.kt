package com.velvovik.mediation.api

import android.app.Activity
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.MediationLogger
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat

/**
 * Receives the events of a loaded ad.
 */
interface MediationAdListener : MediationLogger {
    val format: AdFormat
    val contextService: ContextService

    /**
     * Each event names the ad it comes from, so a listener can tell apart ads it gets in turn.
     */
    fun onAdShowed(ad: MediationAd)
    fun onAdImpression(ad: MediationAd)
    fun onAdClicked(ad: MediationAd)
    fun onAdDismissed(ad: MediationAd)
    fun onAdExpired(ad: MediationAd)
    fun onAdFailedToShow(ad: MediationAd, error: AdError)
    fun onUserEarnedReward(ad: MediationAd)

    /**
     * The activity to show in, or null after a show failure was reported.
     */
    fun requireUIContext(ad: MediationAd): Activity?
}
