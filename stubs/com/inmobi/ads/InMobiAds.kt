// Stand-in for the InMobi Ads SDK: only the members this project calls; no network traffic.
package com.inmobi.ads

import android.os.Handler
import android.os.Looper

/**
 * What InMobi tells about a fetched ad. The stand-in runs no auction, so its bid is 0.
 */
class AdMetaInfo(val creativeID: String?, val bid: Double)

class InMobiAdRequestStatus(val statusCode: StatusCode, val message: String = statusCode.name) {
    enum class StatusCode { NO_FILL, NETWORK_UNREACHABLE, REQUEST_TIMED_OUT, REQUEST_INVALID, INTERNAL_ERROR }
}

/**
 * Splits a load in two: preload fetches the ad (and its bid), load then makes the fetched ad ready.
 */
class PreloadManager internal constructor(private val onPreload: () -> Unit, private val onLoad: () -> Unit) {
    fun preload() = onPreload()
    fun load() = onLoad()
}

/** SDK answers always come later, from the main looper. */
internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** The failure of a fetch for this placement, or null when the placement id is valid. */
internal fun checkPlacement(placementId: Long): InMobiAdRequestStatus? =
    if (placementId > 0) null
    else InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "Invalid placement id $placementId")

/** A fetched ad: its creative is named after the placement. */
internal fun fetchedInfo(placementId: Long): AdMetaInfo = AdMetaInfo("creative-$placementId", 0.0)

/** The failure of a preload manager load that has no fetched ad to make ready. */
internal fun notPreloaded(placementId: Long): InMobiAdRequestStatus = checkPlacement(placementId)
    ?: InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR, "Nothing was preloaded")
