// Stand-in for the Pangle SDK: only the members this project calls; no network traffic.
package com.bytedance.sdk.openadsdk.api.interstitial

import android.content.Context
import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.PAGFullScreenAd
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PAGRequest
import com.bytedance.sdk.openadsdk.api.loadPangleAd

interface PAGInterstitialAdInteractionListener : PAGAdInteractionListener

class PAGInterstitialRequest(context: Context) : PAGRequest(context)

class PAGInterstitialAd(slotId: String, request: PAGInterstitialRequest) :
    PAGFullScreenAd<PAGInterstitialAdInteractionListener>(slotId, request) {
    companion object {
        /**
         * Pangle types this listener as PAGInterstitialAdLoadListener; here it is the untyped
         * PAGLoadListener.
         */
        @JvmStatic
        fun loadAd(slotId: String, request: PAGInterstitialRequest, listener: PAGLoadListener) =
            loadPangleAd(slotId, listener) { PAGInterstitialAd(slotId, request) }
    }
}
