/*
 * Declares the requests an ad load receives: a base with parameter lookup, and a unit request that
 * carries context, unit id, format, bid markup and targeting, reports its result through onSuccess
 * or onFailure, and gives views of itself for banner, screen and native ads. Bid requests add a
 * floor price, and content requests let parameters be set before loadAdContent is called.
 */
package com.velvovik.mediation.core

import android.content.Context
import android.view.ViewGroup
import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdSize

interface MediationAdRequest {
    fun getParameter(key: String): Any?
    fun getStrParameter(key: String): String?
}

class AdTargeting {
    /**
     * The Bigo splash request takes its app name from here, as the tests check with My App.
     */
    var appName: String? = null
}

interface MediationAdUnitRequest : MediationAdRequest {
    val context: Context
    val unitId: String
    val format: AdFormat
    val bidResponse: String?
    val targeting: AdTargeting

    fun onSuccess(ad: MediationAd)
    fun onFailure(error: AdError)
    fun forBannerAd(): MediationBannerAdRequest
    fun forScreenAd(): MediationScreenAdRequest
    fun forNativeAd(): MediationNativeAdRequest
}

interface MediationBannerAdRequest : MediationAdUnitRequest {
    val adSize: AdSize

    /**
     * 0 banner 320x50, 1 leaderboard 728x90, 2 MREC 300x250.
     */
    val adSizeId: Int

    /**
     * Layout params of the ad size in px.
     */
    fun createAdLayout(): ViewGroup.LayoutParams

    /**
     * Layout params that let the view take the width of its parent and its own height.
     */
    fun createAdaptiveAdLayout(): ViewGroup.LayoutParams
}

interface MediationScreenAdRequest : MediationAdUnitRequest

interface MediationNativeAdRequest : MediationAdUnitRequest {
    val uiContext: Context?
    val adChoicesPlacement: Int
    val isStartVideoMuted: Boolean
}

interface MediationAdBidRequest : MediationAdUnitRequest {
    val floor: Double
}

interface MediationAdContentRequest : MediationAdUnitRequest {
    fun setParameter(key: String, value: Any?)
    fun loadAdContent()
}
