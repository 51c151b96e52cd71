// Stand-in for the InMobi Ads SDK: only the members this project calls; no network traffic.
package com.inmobi.ads

import android.content.Context
import com.inmobi.ads.listeners.InterstitialAdEventListener

/**
 * A full-screen ad. A placement listed in [rewardedPlacements] is a rewarded one (InMobi decides
 * that per placement): its show unlocks the rewards before the ad is dismissed.
 */
class InMobiInterstitial(
    val context: Context,
    private val placementId: Long,
    private val listener: InterstitialAdEventListener
) {
    private var fetched: AdMetaInfo? = null
    private var loaded: AdMetaInfo? = null
    private val preloadManager = PreloadManager({ fetch(preloadOnly = true) }, ::loadPreloaded)

    fun setExtras(extras: Map<String, String>) {}

    fun getPreloadManager(): PreloadManager = preloadManager

    fun load() = fetch(preloadOnly = false)

    /**
     * The bid bytes are ignored: this fetches for the placement like load(), while InMobi loads
     * the ad from the given response.
     */
    fun load(bid: ByteArray) = fetch(preloadOnly = false)

    /**
     * Shows the loaded ad once: displayed, impression, rewards (rewarded placements), dismissed.
     * Without a loaded ad the display fails.
     */
    fun show() = postMain {
        val info = loaded
        if (info == null) {
            listener.onAdDisplayFailed(this)
            return@postMain
        }
        loaded = null
        listener.onAdDisplayed(this, info)
        listener.onAdImpression(this)
        if (placementId in rewardedPlacements) listener.onRewardsUnlocked(this, mutableMapOf())
        listener.onAdDismissed(this)
    }

    private fun fetch(preloadOnly: Boolean) = postMain {
        val failure = checkPlacement(placementId)
        if (failure != null) {
            if (preloadOnly) listener.onAdFetchFailed(this, failure) else listener.onAdLoadFailed(this, failure)
            return@postMain
        }
        val info = fetchedInfo(placementId)
        fetched = info
        listener.onAdFetchSuccessful(this, info)
        if (!preloadOnly) loadFetched(info)
    }

    private fun loadPreloaded() = postMain {
        val info = fetched
        if (info == null) listener.onAdLoadFailed(this, notPreloaded(placementId)) else loadFetched(info)
    }

    private fun loadFetched(info: AdMetaInfo) {
        fetched = null
        loaded = info
        listener.onAdLoadSucceeded(this, info)
    }

    companion object {
        /** The placements set up as rewarded, declared by the app (or a test). */
        @JvmStatic
        val rewardedPlacements: MutableSet<Long> = mutableSetOf()
    }
}
