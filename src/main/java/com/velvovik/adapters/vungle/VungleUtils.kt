package com.velvovik.adapters.vungle

import com.cleversolutions.ads.AdError
import com.vungle.ads.VungleError

/**
 * Maps a Vungle error to the mediation error of its kind; any other code keeps the Vungle message.
 */
internal fun toAdError(error: VungleError): AdError {
    return when (error.code) {
        // NO_SERVE is treated as no fill.
        VungleError.NO_SERVE -> AdError.NO_FILL
        VungleError.NETWORK_ERROR -> AdError.NO_CONNECTION
        VungleError.NETWORK_TIMEOUT -> AdError.TIMEOUT
        // An invalid placement id maps to code 10 with Vungle's message.
        VungleError.INVALID_PLACEMENT_ID -> AdError(10, error.message)
        VungleError.AD_EXPIRED -> AdError.EXPIRED
        else -> AdError(0, "${error.message} (Vungle code ${error.code})")
    }
}
