package com.velvovik.adapters.inmobi

import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.inmobi.ads.InMobiBanner

/**
 * A loaded InMobi banner; its events reach this ad through the banner listener.
 */
internal class InMobiBannerWrapper(private val banner: InMobiBanner) : MediationAdBase(), MediationBannerAd {

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // The banner leaves the container it was loaded in, so the caller can add it to its layout.
        (banner.parent as? ViewGroup)?.removeView(banner)
        // Sized in pixels from the request's size, replacing any layout params from the load.
        banner.layoutParams = request.createAdLayout()
        return banner
    }
}
