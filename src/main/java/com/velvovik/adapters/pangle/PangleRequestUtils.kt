/*
 * Request helpers for the Pangle adapter: they forward optional user data to PAGConfig, pick a
 * banner size, and map Pangle error codes to mediation AdError values.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.cleversolutions.ads.AdError

internal fun MediationAdRequest.checkAd(ad: PangleAd) {
}

internal fun MediationAdRequest.applyUserData() {
    val userData = getStrParameter("pag_config_user_data") ?: return
    PAGConfig.setUserData(userData)
}

internal fun MediationBannerAdRequest.getBannerSize(): PAGBannerSize {
    // Adaptive takes precedence over inline when both flags are set. Fixed sizes map id 1 to
    // 728x90, id 2 to 300x250 and any other id to 320x50.
    return when {
        adSize.isAdaptive -> PAGBannerSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            context,
            adSize.width
        )
        adSize.isInline -> PAGBannerSize.getInlineAdaptiveBannerAdSize(
            adSize.width,
            adSize.height
        )
        else -> when (adSizeId) {
            1 -> PAGBannerSize.BANNER_W_728_H_90
            2 -> PAGBannerSize.BANNER_W_300_H_250
            else -> PAGBannerSize.BANNER_W_320_H_50
        }
    }
}

internal fun MediationAdUnitRequest?.reportFailure(code: Int, message: String?) {
    // A null request makes this a no-op, so callers can pass a request field that may already be
    // cleared.
    this?.onFailure(toAdError(code, message))
}

internal fun toAdError(code: Int, message: String?): AdError {
    // Listed codes map to shared errors. Any code from 40000 to 50000 inclusive keeps its message
    // with code 10, and the rest get code 0, so code 123 with "oops" gives "oops Code: 123".
    return when (code) {
        10000 -> AdError.NOT_INITIALIZED
        20001, -16 -> AdError.NO_FILL
        601, 602, -2 -> AdError.NO_CONNECTION
        -11 -> AdError.EXPIRED
        in 40000..50000 -> AdError(10, message)
        else -> AdError(0, "$message Code: $code")
    }
}
