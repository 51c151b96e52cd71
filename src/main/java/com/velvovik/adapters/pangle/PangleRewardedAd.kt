/*
 * Wraps a loaded Pangle rewarded ad: showScreen registers this object as the SDK listener and
 * shows the ad. After that, clicks, impressions, dismissal and earned rewards are forwarded to the
 * mediation listener.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd

internal class PangleRewardedAd(ad: PAGRewardedAd) : MediationAdBase(),
    MediationScreenAd, PAGRewardedAdInteractionListener {

    private val rewardedAd = ad

    override fun showScreen(listener: MediationAdListener) {
        rewardedAd.setAdInteractionListener(this)
        // The activity may be null here and is passed to the SDK as is.
        rewardedAd.show(listener.contextService.activityOrNull)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }

    override fun onAdShowed() {
        listener?.onAdImpression(this)
    }

    override fun onUserEarnedRewardFail(code: Int, message: String?) {
        // Nothing to do
    }

    /**
     * The reward is reported whatever the item holds, including a null item.
     */
    override fun onUserEarnedReward(item: PAGRewardItem?) {
        listener?.onUserEarnedReward(this)
    }
}
