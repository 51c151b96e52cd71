/*
 * Drives a Vungle full-screen ad, and loading starts as soon as an instance is constructed. The
 * secondary constructor wraps an InterstitialAd, while the primary one accepts any
 * BaseFullscreenAd. The load result settles the request once and then clears it. During display,
 * start maps to showed, end to dismissed and rewarded to earned reward on the mediation listener.
 * showScreen plays the ad in the activity supplied by that listener.
 */
package com.velvovik.adapters.vungle

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError

internal open class VungleFullscreenAd : MediationAdBase, RewardedAdListener, MediationScreenAd, MediationAdLoader {

    private val ad: BaseFullscreenAd
    private var adRequest: MediationScreenAdRequest?

    constructor(request: MediationScreenAdRequest) : this(
        InterstitialAd(request.context, request.unitId),
        request
    )

    constructor(ad: BaseFullscreenAd, request: MediationScreenAdRequest) : super() {
        this.ad = ad
        this.adRequest = request
        ad.adListener = this
        // The listener is attached before load so that no load callback is missed.
        ad.load(request.bidResponse)
    }

    override fun destroy() {
        super.destroy()
        // Only the listener is detached here; the Vungle ad object itself is not otherwise
        // released.
        ad.adListener = null
    }

    override fun onAdClicked(baseAd: BaseAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdEnd(baseAd: BaseAd) {
        listener?.onAdDismissed(this)
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        adRequest?.onFailure(toAdError(adError))
        adRequest = null
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        listener?.onAdFailedToShow(this, toAdError(adError))
    }

    override fun onAdImpression(baseAd: BaseAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        // Not Used
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        creativeId = baseAd.creativeId
        adRequest?.onSuccess(this)
        adRequest = null
    }

    override fun onAdRewarded(baseAd: BaseAd) {
        listener?.onUserEarnedReward(this)
    }

    override fun onAdStart(baseAd: BaseAd) {
        listener?.onAdShowed(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        // Passes whatever activity the listener's context service currently holds, which may be
        // null.
        ad.play(listener.contextService.activityOrNull)
    }
}
