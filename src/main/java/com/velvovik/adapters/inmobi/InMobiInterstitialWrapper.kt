package com.velvovik.adapters.inmobi

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd
import com.inmobi.ads.InMobiInterstitial

/**
 * A loaded InMobi interstitial; its events reach this ad through the interstitial listener.
 */
internal class InMobiInterstitialWrapper(private val interstitial: InMobiInterstitial) : MediationAdBase(), MediationScreenAd {

    override fun showScreen(listener: MediationAdListener) {
        // Show events arrive through the interstitial listener, not the one passed here.
        interstitial.show()
    }
}
