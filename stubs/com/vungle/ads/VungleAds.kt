// Stand-in for the Vungle (Liftoff Monetize) SDK: only the members this project calls; no network traffic.
package com.vungle.ads

import android.os.Handler
import android.os.Looper

object VungleAds {
    /** The placements set up as inline (any banner size) on the Vungle dashboard, declared by the app. */
    val inlinePlacements: MutableSet<String> = mutableSetOf()

    fun isInline(placementId: String): Boolean = placementId in inlinePlacements
}

class VungleAdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = VungleAdSize(320, 50)
        val BANNER_LEADERBOARD = VungleAdSize(728, 90)
        val MREC = VungleAdSize(300, 250)

        fun getAdSizeWithWidthAndHeight(width: Int, height: Int) = VungleAdSize(width, height)
    }
}

/** The stand-in's own codes, one per kind of failure. */
class VungleError(val code: Int, val message: String) {
    companion object {
        const val AD_EXPIRED = 1
        const val AD_NOT_LOADED = 2
        const val NETWORK_ERROR = 3
        const val NETWORK_TIMEOUT = 4
        const val NO_SERVE = 5
        const val INVALID_PLACEMENT_ID = 6
    }
}

interface BaseAdListener {
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    fun onAdStart(baseAd: BaseAd)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdClicked(baseAd: BaseAd)
    fun onAdLeftApplication(baseAd: BaseAd)
    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
    fun onAdEnd(baseAd: BaseAd)
}

interface BannerAdListener : BaseAdListener

interface RewardedAdListener : BaseAdListener {
    fun onAdRewarded(baseAd: BaseAd)
}

/** SDK answers always come later, from the main looper. */
internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
