// Stand-in for the Pangle SDK: only the members this project calls; no network traffic.
package com.bytedance.sdk.openadsdk.api.banner

import android.content.Context
import android.view.View
import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PAGRequest
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.loadPangleAd
import com.bytedance.sdk.openadsdk.api.whenShown

interface PAGBannerAdInteractionListener : PAGAdInteractionListener

/** Banner size in dp. */
class PAGBannerSize(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER_W_320_H_50 = PAGBannerSize(320, 50)
        @JvmField val BANNER_W_728_H_90 = PAGBannerSize(728, 90)
        @JvmField val BANNER_W_300_H_250 = PAGBannerSize(300, 250)

        /** Leaderboard height from 728 dp wide, banner height below. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            PAGBannerSize(width, if (width >= 728) 90 else 50)

        @JvmStatic
        fun getInlineAdaptiveBannerAdSize(width: Int, maxHeight: Int) = PAGBannerSize(width, maxHeight)
    }
}

class PAGBannerRequest(context: Context, val size: PAGBannerSize) : PAGRequest(context)

/** Its view reports shown when attached to a window and a click when clicked. */
class PAGBannerAd(slotId: String, request: PAGBannerRequest) : PangleAd(slotId, request) {
    val size = request.size
    var isDestroyed = false
        private set
    private var listener: PAGBannerAdInteractionListener? = null

    val bannerView: View = View(request.context).apply {
        setOnClickListener { listener?.onAdClicked() }
        whenShown { listener?.onAdShowed() }
    }

    fun setAdInteractionListener(listener: PAGBannerAdInteractionListener?) {
        this.listener = listener
    }

    fun destroy() {
        isDestroyed = true
        listener = null
    }

    companion object {
        /**
         * Pangle types this listener as PAGBannerAdLoadListener and can fail with no fill; here
         * any non-empty slot id loads, reported to an untyped PAGLoadListener.
         */
        @JvmStatic
        fun loadAd(slotId: String, request: PAGBannerRequest, listener: PAGLoadListener) =
            loadPangleAd(slotId, listener) { PAGBannerAd(slotId, request) }
    }
}
