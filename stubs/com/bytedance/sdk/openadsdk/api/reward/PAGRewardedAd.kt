// Stand-in for the Pangle SDK: only the members this project calls; no network traffic.
package com.bytedance.sdk.openadsdk.api.reward

import android.content.Context
import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.PAGFullScreenAd
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PAGRequest
import com.bytedance.sdk.openadsdk.api.loadPangleAd
import com.bytedance.sdk.openadsdk.api.mainHandler

class PAGRewardItem

interface PAGRewardedAdInteractionListener : PAGAdInteractionListener {
    fun onUserEarnedReward(item: PAGRewardItem?)
    fun onUserEarnedRewardFail(code: Int, message: String?)
}

class PAGRewardedRequest(context: Context) : PAGRequest(context)

/** Showing posts shown, the reward, then dismissed. */
class PAGRewardedAd(slotId: String, request: PAGRewardedRequest) :
    PAGFullScreenAd<PAGRewardedAdInteractionListener>(slotId, request) {
    /**
     * Each show posts the reward and never onUserEarnedRewardFail; Pangle rewards only once the
     * user meets the reward condition.
     */
    override fun onShowing() {
        mainHandler.post { listener?.onUserEarnedReward(PAGRewardItem()) }
    }

    companion object {
        @JvmStatic
        fun loadAd(slotId: String, request: PAGRewardedRequest, listener: PAGLoadListener) =
            loadPangleAd(slotId, listener) { PAGRewardedAd(slotId, request) }
    }
}
