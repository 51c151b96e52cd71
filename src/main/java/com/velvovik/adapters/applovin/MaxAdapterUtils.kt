/*
 * Converts errors between MAX and CAS in both directions, reads per-format extra-key lists from a
 * request, and turns a loaded MaxAd into an integer network code. toAdError and toMaxAdapterError
 * share numeric codes. For example, a -5603 error becomes CAS code 10, and code 10 maps back to
 * INVALID_CONFIGURATION. networkCode finds an adapter class name, trims it to a short network name
 * and looks that name up in a fixed table.
 */
package com.velvovik.adapters.applovin

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.adapter.MaxAdapterError
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

/**
 * Reads the parameter named by the format's field plus a suffix and splits it on semicolons,
 * returning null when the parameter is absent.
 */
fun MediationAdUnitRequest.parseExtraKeysTrue(): List<String>? {
    val keys = getStrParameter(format.field + "_extra_keys_true")
    return keys?.split(";")
}

fun MediationAdUnitRequest.parseExtraKeysFalse(): List<String>? {
    val keys = getStrParameter(format.field + "_extra_keys_false")
    return keys?.split(";")
}

// Maps a MAX error code to the matching CAS error.
fun MaxError.toAdError(): AdError {
    return when (code) {
        -1 -> {
            // A -1 error whose message starts with "Disabled ad format" gets code 10, so
            // toMaxAdapterError later reports it as INVALID_CONFIGURATION.
            AdError(
                if (message.startsWith("Disabled ad format")) 10 else 0,
                mediatedNetworkErrorMessage.ifEmpty { message }
            )
        }
        -1000 -> AdError.NO_CONNECTION
        -1001 -> AdError.TIMEOUT
        -1009 -> AdError.NO_CONNECTION
        -23 -> AdError(12)
        -24, -5205, -5213 -> AdError.NOT_READY

        -5001 -> {
            // Only -5001 errors whose message starts with "MAX" count as no fill; other -5001
            // errors keep their raw message under code 0.
            if (message.startsWith("MAX")) {
                AdError.NO_FILL
            } else {
                AdError(
                    0,
                    message
                )
            }
        }
        -5602 -> AdError(1, message)
        -5603 -> AdError(10, "Ad Unit ID is invalid or disabled")

        204 -> AdError.NO_FILL

        -5214 -> AdError.REACHED_CAP

        else -> AdError(
            0,
            mediatedNetworkErrorMessage.ifEmpty { message }
        )
    }
}

/**
 * Any code not listed becomes INTERNAL_ERROR, with the CAS code and message kept as the mediated
 * fields. For example, AdError(12) from a -23 error ends up here.
 */
fun AdError.toMaxAdapterError(): MaxAdapterError {
    return when (code) {
        9 -> MaxAdapterError.NO_CONNECTION
        8 -> MaxAdapterError.TIMEOUT
        3 -> MaxAdapterError.NO_FILL
        1 -> MaxAdapterError.AD_EXPIRED
        10 -> MaxAdapterError(
            MaxAdapterError.INVALID_CONFIGURATION,
            code,
            message
        )
        else -> MaxAdapterError(
            MaxAdapterError.INTERNAL_ERROR,
            code,
            message
        )
    }
}

val MaxAd.networkCode: Int
    get() {
        // Tries AdNetworkResolver first, then the first waterfall response in AD_LOADED state; if
        // neither yields a class name, it logs and returns 5 from the getter.
        val adapterClass = AdNetworkResolver.resolveAdapter(this)?.let {
            AdNetworkResolver.adapterClassName(it)
        } ?: waterfall?.networkResponses?.firstOrNull {
            it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED
        }?.mediatedNetwork?.adapterClassName ?: let {
            if (MediationAdFactory.isDevLogsEnabled) Log.w("CAS.AI_C", "(D) Not found adapter for loaded ad: $networkName")
            return 5
        }

        // Strip the package and the "MediationAdapter" suffix from the adapter class name
        val adapterName = adapterClass.let {
            // Assumes the name ends in the 16-character "MediationAdapter" suffix, e.g.
            // "x.y.GoogleMediationAdapter" becomes "Google".
            it.substring(it.lastIndexOf('.') + 1, it.length - 16)
        }

        if (MediationAdFactory.isDevLogsEnabled) Log.d("CAS.AI_C", "(D) Found network: $adapterName")

        return when (adapterName) {
            "AppLovin" -> 5
            "Google" -> 0
            "GoogleAdManager" -> 30
            "Vungle" -> 1
            "UnityAds" -> 4
            "Chartboost" -> 3
            "HyprMX" -> 16
            "IronSource" -> 14
            "Facebook" -> 9
            "Yandex" -> 15
            "Pangle", "ByteDance" -> 24
            "StartApp" -> 7
            "Mintegral" -> 23
            "PubMatic" -> 33
            "InMobi" -> 10
            "Inneractive" -> 11
            "MyTarget" -> 12
            "Smaato" -> 18
            "Madex" -> 21
            "MDBigoAds", "BigoAds" -> 19
            "Ogury", "OguryPresage" -> 20
            "Maticoo" -> 27
            "YsoNetwork", "ALYsoNetwork" -> 25
            "Verve" -> 29
            else -> {
                // This warning is logged even when dev logs are off.
                Log.w("CAS.AI_C", "Loaded custom network: ${adapterName}")
                32
            }
        }
    }

fun MaxAdWaterfallInfo.validateWaterfall(request: MediationAdUnitRequest) {
}
