// Stand-in for the AppLovin SDK: only the members this project calls; no network traffic.
package com.applovin.adview

import android.view.View
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk

/**
 * Shows the rendered ad: reports it displayed once it is attached to a window, and clicked when
 * the view is clicked. Its context is the one of the last AppLovinSdk instance.
 */
class AppLovinAdView(val size: AppLovinAdSize) : View(AppLovinSdk.requireInstance().context),
    View.OnAttachStateChangeListener {

    var ad: AppLovinAd? = null
        private set
    private var displayed = false
    private var clickListener: AppLovinAdClickListener? = null
    private var displayListener: AppLovinAdDisplayListener? = null

    init {
        addOnAttachStateChangeListener(this)
        setOnClickListener { ad?.let { clickListener?.adClicked(it) } }
    }

    fun setAdClickListener(listener: AppLovinAdClickListener?) {
        clickListener = listener
    }

    fun setAdDisplayListener(listener: AppLovinAdDisplayListener?) {
        displayListener = listener
    }

    /** The stand-in never expands to full screen nor leaves the app: it has no view events. */
    fun setAdViewEventListener(listener: AppLovinAdViewEventListener?) {
    }

    fun renderAd(ad: AppLovinAd?) {
        this.ad = ad
        displayed = false
        if (isAttachedToWindow) reportDisplayed()
    }

    fun destroy() {
        ad = null
        clickListener = null
        displayListener = null
        removeOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(v: View) = reportDisplayed()

    override fun onViewDetachedFromWindow(v: View) {
    }

    private fun reportDisplayed() {
        val ad = ad ?: return
        if (displayed) return
        displayed = true
        displayListener?.adDisplayed(ad)
    }
}

interface AppLovinAdViewEventListener {
    fun adOpenedFullscreen(ad: AppLovinAd, view: AppLovinAdView)
    fun adClosedFullscreen(ad: AppLovinAd, view: AppLovinAdView)
    fun adLeftApplication(ad: AppLovinAd, view: AppLovinAdView)
    fun adFailedToDisplay(ad: AppLovinAd, view: AppLovinAdView, code: AppLovinAdViewDisplayErrorCode)
}

enum class AppLovinAdViewDisplayErrorCode
