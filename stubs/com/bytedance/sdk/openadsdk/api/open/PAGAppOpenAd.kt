// Stand-in for the Pangle SDK: only the members this project calls; no network traffic.
package com.bytedance.sdk.openadsdk.api.open

import android.content.Context
import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.PAGFullScreenAd
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PAGRequest
import com.bytedance.sdk.openadsdk.api.loadPangleAd

interface PAGAppOpenAdInteractionListener : PAGAdInteractionListener

class PAGAppOpenRequest(context: Context) : PAGRequest(context)

class PAGAppOpenAd(slotId: String, request: PAGAppOpenRequest) :
    PAGFullScreenAd<PAGAppOpenAdInteractionListener>(slotId, request) {
    companion object {
        /**
         * Pangle types this listener as PAGAppOpenAdLoadListener; here it is the untyped
         * PAGLoadListener.
         */
        @JvmStatic
        fun loadAd(slotId: String, request: PAGAppOpenRequest, listener: PAGLoadListener) =
            loadPangleAd(slotId, listener) { PAGAppOpenAd(slotId, request) }
    }
}
