// Stand-in for the Vungle (Liftoff Monetize) SDK: only the members this project calls; no network traffic.
package com.vungle.ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * A banner view. Its events name the ad it holds; it reports an impression once per loaded ad when
 * attached to a window and a click when clicked, until finishAd.
 */
class VungleBannerView(context: Context, placementId: String, val adSize: VungleAdSize) : FrameLayout(context) {

    private val ad = BaseAd(context, placementId)
    private var impressionReported = false

    var adListener: BannerAdListener? = null
        set(value) {
            field = value
            ad.adListener = value
        }

    init {
        setOnClickListener {
            if (ad.isLoaded) adListener?.onAdClicked(ad)
        }
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = reportImpression()
            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    fun load(adMarkup: String?) {
        impressionReported = false
        ad.load(adMarkup)
        // Reported after the load answer, if the view is on screen by then.
        postMain { if (isAttachedToWindow) reportImpression() }
    }

    fun finishAd() {
        ad.isLoaded = false
        adListener = null
    }

    private fun reportImpression() {
        if (!ad.isLoaded || impressionReported) return
        impressionReported = true
        adListener?.onAdImpression(ad)
    }
}
