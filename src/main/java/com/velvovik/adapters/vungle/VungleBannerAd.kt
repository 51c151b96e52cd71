/*
 * Wraps a Vungle banner view for the mediation layer. loadAdUI picks a size and layout, builds the
 * view, sets itself as the view's listener and starts loading the bid response. The load callbacks
 * settle the pending banner request once and then clear it. Later click, impression and
 * play-failure events go to the mediation listener. createView returns the view that loadAdUI
 * built, so loadAdUI must run first, and destroy detaches and finishes that view.
 */
package com.velvovik.adapters.vungle

import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.base.CASHandler
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

internal class VungleBannerAd : MediationAdBase(), BannerAdListener, MediationBannerAd, MediationAdLoaderUI {

    private var bannerView: VungleBannerView? = null
    private var adRequest: MediationBannerAdRequest? = null

    /**
     * The field and the listener are cleared before finishAd is handed to CASHandler.main. A
     * second destroy then finds bannerView null and does nothing, and no Vungle callback reaches
     * this object afterwards.
     */
    override fun destroy() {
        super.destroy()
        bannerView?.let {
            bannerView = null
            it.adListener = null
            CASHandler.main {
                it.finishAd()
            }
        }
    }

    override fun onAdClicked(baseAd: BaseAd) {
        listener?.onAdClicked(this)
    }

    /**
     * Reports the failure to the pending request, then drops it, so any later load callback no
     * longer reaches a request.
     */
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

    override fun onAdEnd(baseAd: BaseAd) {
        // Not Used
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        // Not Used
    }

    /**
     * creativeId is filled in before onSuccess, so it is already set when the request receives
     * this ad.
     */
    override fun onAdLoaded(baseAd: BaseAd) {
        creativeId = baseAd.creativeId
        adRequest?.onSuccess(this)
        adRequest = null
    }

    override fun onAdStart(baseAd: BaseAd) {
        // Not Used
    }

    override fun loadAdUI(request: MediationAdUnitRequest) {
        val bannerRequest = request.forBannerAd()
        adRequest = bannerRequest
        val bannerSize = bannerRequest.adSize
        val params: ViewGroup.LayoutParams
        val vungleSize: VungleAdSize
        // Both conditions must hold. For example, an adaptive request on a unit that VungleAds
        // does not report as inline takes the fixed-size branch, keyed by adSizeId.
        if ((bannerSize.isAdaptive || bannerSize.isInline) && VungleAds.isInline(request.unitId)) {
            params = bannerRequest.createAdaptiveAdLayout()
            // The custom Vungle size uses exactly the requested width and height.
            vungleSize = VungleAdSize.getAdSizeWithWidthAndHeight(bannerSize.width, bannerSize.height)
        } else {
            params = bannerRequest.createAdLayout()
            // Size ids: 0 - BANNER, 1 - LEADERBOARD, 2 - MREC; any other id falls back to the
            // standard banner.
            vungleSize = when (bannerRequest.adSizeId) {
                1 -> VungleAdSize.BANNER_LEADERBOARD
                2 -> VungleAdSize.MREC
                else -> VungleAdSize.BANNER
            }
        }

        // The view is stored before load starts, so a load callback can already reach it.
        val banner = VungleBannerView(request.context, request.unitId, vungleSize)
        banner.adListener = this
        banner.layoutParams = params
        bannerView = banner
        banner.load(request.bidResponse)
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // Throws if loadAdUI has not built a view yet or destroy has already cleared it.
        return bannerView!!
    }
}
