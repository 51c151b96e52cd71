/*
 * Bridges CAS banner-format ads to a MaxAdViewAdapterListener. On a successful load it builds the
 * ad's view on the main thread and hands it to MAX along with its size in dp and the creative id.
 * Failures while building the view are reported as load failures, and the ad is destroyed.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import android.util.Log
import android.view.View
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.sdk.AppLovinSdkUtils
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler

internal class BannerBridge(
    format: AdFormat,
    floor: Double
) : BaseAdBridge(format, floor) {

    private var listener: MaxAdViewAdapterListener? = null

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // Without a listener the ad is neither stored nor subscribed.
        val loadListener = listener ?: return
        val bannerRequest = request.forBannerAd()
        super.onAdLoadSuccess(request, ad)

        // The view is built on the main thread as Android requires. The captured loadListener gets
        // the result even if setListener changes later.
        CASHandler.main {
            createAdView(this, ad, bannerRequest, loadListener)
        }
    }

    override fun onAdImpression(ad: MediationAd) {
        listener?.onAdViewAdDisplayed()
    }

    override fun onAdClicked(ad: MediationAd) {
        listener?.onAdViewAdClicked()
    }

    fun setListener(listener: MaxAdViewAdapterListener?) {
        this.listener = listener
    }

    // region Bridging calls

    override fun notifyLoadFailed(error: MaxAdapterError) {
        listener?.onAdViewAdLoadFailed(error)
    }

    override fun notifyDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) {
        listener?.onAdViewAdDisplayFailed(error, extraInfo)
    }

    // endregion

    private companion object {

        /**
         * The cast throws when the ad is not a MediationBannerAd; that failure lands in the catch
         * below like any other error.
         */
        fun createAdView(
            bridge: BannerBridge,
            ad: MediationAd,
            request: MediationBannerAdRequest,
            listener: MaxAdViewAdapterListener
        ) {
            try {
                val view = (ad as MediationBannerAd).createView(request, bridge)

                val layout = view.layoutParams
                val width: Int
                val height: Int
                // Uses the view's own size in dp only when both dimensions are positive.
                // MATCH_PARENT (-1) or WRAP_CONTENT (-2) fall back to the requested ad size.
                if (layout != null && layout.width > 0 && layout.height > 0) {
                    width = AppLovinSdkUtils.pxToDp(view.context, layout.width)
                    height = AppLovinSdkUtils.pxToDp(view.context, layout.height)
                } else {
                    width = request.adSize.width
                    height = request.adSize.height
                }
                // Forces the view visible before handing it to MAX.
                if (view.visibility != View.VISIBLE) {
                    view.visibility = View.VISIBLE
                }

                val bundle = Bundle(3)
                bundle.putInt("ad_width", width)
                bundle.putInt("ad_height", height)
                ad.creativeId?.let {
                    bundle.putString("creative_id", it)
                }

                listener.onAdViewAdLoaded(view, bundle)
            } catch (e: Throwable) {
                // The failure goes through bridge.notifyLoadFailed, i.e. the bridge's current
                // listener, not the captured one, and then the ad is destroyed.
                if (bridge.isDebugLogEnabled(Log.ERROR)) {
                    bridge.debug(ad.sourceName + ": Create ad view failed " + Log.getStackTraceString(e), Log.ERROR)
                }
                bridge.notifyLoadFailed(MaxAdapterError.INTERNAL_ERROR)
                ad.destroy()
            }
        }
    }
}
