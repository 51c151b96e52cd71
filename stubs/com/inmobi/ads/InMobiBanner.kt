// Stand-in for the InMobi Ads SDK: only the members this project calls; no network traffic.
package com.inmobi.ads

import android.content.Context
import android.view.View
import com.inmobi.ads.listeners.BannerAdEventListener

/**
 * A banner view. It reports an impression once per loaded ad when it is attached to a window,
 * and a click when clicked. It never refreshes and never animates, so those options are ignored.
 */
class InMobiBanner(context: Context, private val placementId: Long) : View(context) {

    enum class AnimationType { ANIMATION_OFF }

    private var listener: BannerAdEventListener? = null
    private var fetched: AdMetaInfo? = null
    private var loaded: AdMetaInfo? = null
    private var impressionReported = false
    private val preloadManager = PreloadManager({ fetch(preloadOnly = true) }, ::loadPreloaded)

    init {
        setOnClickListener {
            if (loaded != null) listener?.onAdClicked(this, mutableMapOf())
        }
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = reportImpression()
            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    fun setExtras(extras: Map<String, String>) {}

    fun setEnableAutoRefresh(enabled: Boolean) {}

    fun setAnimationType(type: AnimationType) {}

    fun setListener(listener: BannerAdEventListener) {
        this.listener = listener
    }

    fun getPreloadManager(): PreloadManager = preloadManager

    fun load() = fetch(preloadOnly = false)

    /**
     * The bid bytes are ignored: this fetches for the placement like load(), while InMobi loads
     * the ad from the given response.
     */
    fun load(bid: ByteArray) = fetch(preloadOnly = false)

    private fun fetch(preloadOnly: Boolean) = postMain {
        val failure = checkPlacement(placementId)
        if (failure != null) {
            if (preloadOnly) listener?.onAdFetchFailed(this, failure) else listener?.onAdLoadFailed(this, failure)
            return@postMain
        }
        val info = fetchedInfo(placementId)
        fetched = info
        listener?.onAdFetchSuccessful(this, info)
        if (!preloadOnly) loadFetched(info)
    }

    private fun loadPreloaded() = postMain {
        val info = fetched
        if (info == null) listener?.onAdLoadFailed(this, notPreloaded(placementId)) else loadFetched(info)
    }

    private fun loadFetched(info: AdMetaInfo) {
        fetched = null
        loaded = info
        impressionReported = false
        listener?.onAdLoadSucceeded(this, info)
        if (isAttachedToWindow) reportImpression()
    }

    private fun reportImpression() {
        if (loaded == null || impressionReported) return
        impressionReported = true
        listener?.onAdImpression(this)
    }
}
