/*
 * Base class for a Pangle bid. The Pangle load result arrives through onAdLoaded or onError, and
 * handleBidResult settles the pending bid request once. A priced ad is then kept in pangleAd until
 * the auction calls loadAdContent on a win or noticeLoss on a loss; while pangleAd is null, the
 * bid counts as expired and both calls return early. deliverAd turns the SDK ad into the matching
 * banner, screen or native wrapper, which carries this bid's price data.
 */
package com.velvovik.adapters.pangle

import android.util.Log
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import java.util.Locale

internal abstract class PangleBidAd(bidRequest: MediationAdBidRequest?) : MediationAdBase(),
    PAGLoadListener, MediationAdBid {

    /**
     * Cleared on the first result so the request is answered at most once; later callbacks find
     * null and do nothing.
     */
    private var bidRequest: MediationAdBidRequest? = bidRequest
    private var pangleAd: PangleAd? = null

    final override val bidResponse: String
        get() = "Not used"

    override fun destroy() {
        super.destroy()
        pangleAd = null
    }

    final override fun isExpired(): Boolean {
        return super.isExpired() || pangleAd == null
    }

    final override fun loadAdContent(
        request: MediationAdContentRequest,
        price: Double,
        index: Int
    ) {
        val ad = pangleAd
        if (ad == null) {
            request.onFailure(AdError(0, "Bid client is null"))
            return
        }

        // The winning price goes to Pangle before the ad is handed over, so loadAdContent(req,
        // 2.5, 0) calls win(2.5) and then delivers.
        ad.win(price)
        deliverAd(request, ad)
    }

    final override fun noticeLoss(
        lossReason: Int,
        externalWinPriceUSDCents: Double,
        externalAdNetworkId: Int
    ) {
        val ad = pangleAd
        if (ad == null) {
            Log.e("CAS.AI", "Bigo Bid client is null")
            return
        }

        // A few network ids map to fixed bidder names; any other id uses its display name,
        // lowercased with English locale rules.
        val bidder = when (externalAdNetworkId) {
            0 -> "admob"
            9 -> "fan"
            14 -> "is"
            5 -> "applovin"
            else -> AdNetwork.getDisplayName(externalAdNetworkId).lowercase(Locale.ENGLISH)
        }
        // Loss reasons collapse to Pangle reason strings: 2 and 100 pass through, 102 and 103 both
        // become "102", and any other value, such as 7, becomes "1".
        val reason = when (lossReason) {
            2 -> {
                "2"
            }
            100 -> {
                "100"
            }
            102, 103 -> {
                "102"
            }
            else -> "1"
        }
        ad.loss(externalWinPriceUSDCents, reason, bidder)
    }


    override fun onAdLoaded(ad: Any?) {
        handleBidResult(ad as PangleAd?)
    }

    final override fun onError(code: Int, message: String?) {
        bidRequest.reportFailure(code, message)
        // Nulled after reporting so that a later onAdLoaded is ignored by handleBidResult.
        bidRequest = null
    }

    fun handleBidResult(ad: PangleAd?) {
        val request = bidRequest ?: return
        bidRequest = null

        if (ad == null) {
            request.onFailure(AdError.NO_FILL)
            return
        }
        request.checkAd(ad)

        // A non-null bid response means the ad is priced at the request floor and delivered at
        // once instead of entering the auction, so pangleAd is not set on this path.
        val bidToken = request.bidResponse
        if (bidToken != null) {
            costPerMille = request.floor
            revenuePrecision = 1
            deliverAd(request, ad)
            return
        }

        // Otherwise the price is read from the ad's "price" extra: a Number such as an Int 3 is
        // widened to 3.0, and a missing or non-numeric value falls through to the failure below.
        val price = (ad.getExtraInfo("price") as? Number)?.toDouble()
        if (price != null) {
            costPerMille = price
            revenuePrecision = 1
            pangleAd = ad
            creativeId = ad.getExtraInfo("tag_id")?.toString()
            request.onSuccess(this)
            return
        }

        request.onFailure(AdError(10, "Not bidding placement"))
    }

    /**
     * Each wrapper copies creativeId, revenuePrecision and costPerMille from this bid so it
     * reports revenue at the bid's price; an ad of any other type fails the request with code 10
     * and its class name.
     */
    private fun deliverAd(request: MediationAdUnitRequest, ad: PangleAd) {
        if (ad is PAGBannerAd) {
            request.forBannerAd().onSuccess(PangleBannerAd(ad).also {
                it.creativeId = creativeId
                it.revenuePrecision = revenuePrecision
                it.costPerMille = costPerMille
            })
        } else if (ad is PAGInterstitialAd) {
            request.forScreenAd().onSuccess(PangleInterstitialAd(ad).also {
                it.creativeId = creativeId
                it.revenuePrecision = revenuePrecision
                it.costPerMille = costPerMille
            })
        } else if (ad is PAGRewardedAd) {
            request.forScreenAd().onSuccess(PangleRewardedAd(ad).also {
                it.creativeId = creativeId
                it.revenuePrecision = revenuePrecision
                it.costPerMille = costPerMille
            })
        } else if (ad is PAGAppOpenAd) {
            request.forScreenAd().onSuccess(PangleAppOpenAd(ad).also {
                it.creativeId = creativeId
                it.revenuePrecision = revenuePrecision
                it.costPerMille = costPerMille
            })
        } else if (ad is PAGNativeAd) {
            request.forNativeAd().onSuccess(PangleNativeAdContent(ad).also {
                it.creativeId = creativeId
                it.revenuePrecision = revenuePrecision
                it.costPerMille = costPerMille
            })
        } else {
            request.onFailure(AdError(10, "Loaded not supported ad type " + ad.javaClass))
        }
    }
}
