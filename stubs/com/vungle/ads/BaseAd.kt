// Stand-in for the Vungle (Liftoff Monetize) SDK: only the members this project calls; no network traffic.
package com.vungle.ads

import android.content.Context

/**
 * One ad of a placement. A load with an empty placement id fails with INVALID_PLACEMENT_ID; any
 * other load succeeds with a creative named after the placement.
 */
open class BaseAd(val context: Context, val placementId: String) {
    var adListener: BaseAdListener? = null
    var creativeId: String? = null
        private set
    internal var isLoaded = false

    /** [adMarkup] is the bid markup in bidding, null in a waterfall. */
    fun load(adMarkup: String?) = postMain {
        if (placementId.isEmpty()) {
            adListener?.onAdFailedToLoad(this, VungleError(VungleError.INVALID_PLACEMENT_ID, "Invalid placement id"))
        } else {
            creativeId = "creative-$placementId"
            isLoaded = true
            onLoaded()
            adListener?.onAdLoaded(this)
        }
    }

    /** Builds the rest of the creative from the placement, before the load is reported. */
    protected open fun onLoaded() {}
}

/**
 * A full-screen ad, shown once per load: start, impression, the reward (rewarded ads), end.
 * Playing without a loaded ad fails with AD_NOT_LOADED. No activity is needed.
 */
abstract class BaseFullscreenAd(context: Context, placementId: String) : BaseAd(context, placementId) {
    fun play(context: Context?) = postMain {
        val listener = adListener
        if (!isLoaded) {
            listener?.onAdFailedToPlay(this, VungleError(VungleError.AD_NOT_LOADED, "Ad not loaded"))
            return@postMain
        }
        isLoaded = false
        listener?.onAdStart(this)
        listener?.onAdImpression(this)
        // Every play rewards here; the real SDK rewards only when enough of the video is watched.
        if (this is RewardedAd && listener is RewardedAdListener) listener.onAdRewarded(this)
        listener?.onAdEnd(this)
    }
}

class InterstitialAd(context: Context, placementId: String) : BaseFullscreenAd(context, placementId)

class RewardedAd(context: Context, placementId: String) : BaseFullscreenAd(context, placementId)
