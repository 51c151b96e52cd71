/*
 * Holds what an adapter needs for one ad unit load of any format: context, format, unit id, size,
 * targeting and free-form parameters. Adapters report through onSuccess or onFailure, and each
 * registered load callback then receives the result in the order it was added.
 */
package com.velvovik.internal.content

import android.content.Context
import android.view.ViewGroup
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.core.AdTargeting
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdSize
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt

/**
 * A request for one ad unit of any format; the load result goes to the callbacks added with
 * addLoadCallback.
 */
open class AdUnitRequest(
    override val context: Context,
    override val format: AdFormat,
    override val unitId: String,
    override val adSize: AdSize = AdSize(320, 50)
) : MediationBannerAdRequest, MediationScreenAdRequest, MediationNativeAdRequest {

    private val parameters = HashMap<String, Any?>()
    /**
     * This list is copy-on-write, so a callback may register others during delivery; the loop
     * keeps the snapshot taken when it began.
     */
    private val loadCallbacks = CopyOnWriteArrayList<MediationAdLoadCallback>()

    @Volatile
    override var bidResponse: String? = null
    override val targeting = AdTargeting()
    override var uiContext: Context? = null
    override var adChoicesPlacement = 1
    override var isStartVideoMuted = true

    /**
     * For example, 728x90 gives 1, 300x250 gives 2, and the default 320x50 or any other size gives
     * 0.
     */
    override val adSizeId: Int
        get() = when {
            adSize.width == 728 && adSize.height == 90 -> 1
            adSize.width == 300 && adSize.height == 250 -> 2
            else -> 0
        }

    override fun getParameter(key: String): Any? = parameters[key]

    /**
     * Returns null when the key is absent or holds null; any other value becomes its toString.
     */
    override fun getStrParameter(key: String): String? = parameters[key]?.toString()

    open fun setParameter(key: String, value: Any?) {
        parameters[key] = value
    }

    fun addLoadCallback(callback: MediationAdLoadCallback) {
        // Adding the same callback twice keeps one entry, so it is told only once.
        loadCallbacks.addIfAbsent(callback)
    }

    override fun onSuccess(ad: MediationAd) {
        for (callback in loadCallbacks) callback.onAdLoadSuccess(this, ad)
    }

    override fun onFailure(error: AdError) {
        for (callback in loadCallbacks) callback.onAdLoadFailure(this, error)
    }

    override fun forBannerAd(): MediationBannerAdRequest = this

    override fun forScreenAd(): MediationScreenAdRequest = this

    override fun forNativeAd(): MediationNativeAdRequest = this

    override fun createAdLayout(): ViewGroup.LayoutParams {
        // Sizes are in dp and are converted to pixels: 320x50 at density 2.75 gives 880x138, as
        // 137.5 rounds up.
        val density = context.resources.displayMetrics.density
        return ViewGroup.LayoutParams(
            (adSize.width * density).roundToInt(),
            (adSize.height * density).roundToInt()
        )
    }

    override fun createAdaptiveAdLayout(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
