/*
 * Relays CAS rewarded ad events to a MaxRewardedAdapterListener. onUserEarnedReward only sets a
 * flag. On dismiss the flag decides whether MAX gets onUserRewarded, always just before
 * onRewardedAdHidden.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat

internal class RewardedBridge(floor: Double) : BaseAdBridge(AdFormat.REWARDED, floor) {

    private var listener: MaxRewardedAdapterListener? = null
    /**
     * Cleared on each load, so a reward from an earlier ad does not carry over.
     */
    private var rewardEarned = false

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        super.onAdLoadSuccess(request, ad)
        rewardEarned = false
        listener?.onRewardedAdLoaded(createBundle(ad))
    }

    override fun onAdClicked(ad: MediationAd) {
        listener?.onRewardedAdClicked()
    }

    override fun onAdImpression(ad: MediationAd) {
        listener?.onRewardedAdDisplayed(createBundle(ad))
    }

    override fun onUserEarnedReward(ad: MediationAd) {
        rewardEarned = true
    }

    /**
     * With no listener it returns early, so neither the reward nor the hide event is sent.
     */
    override fun onAdDismissed(ad: MediationAd) {
        val listener = listener ?: return

        if (rewardEarned) {
            // The MAX reward is built from the reward held in AppLovinSdkHolder.
            listener.onUserRewarded(AppLovinSdkHolder.reward.createMaxReward())
        }
        listener.onRewardedAdHidden()
    }

    fun setListener(listener: MaxRewardedAdapterListener?) {
        this.listener = listener
    }

    /**
     * Clears the listener after the base reset has destroyed the ad.
     */
    override fun reset() {
        super.reset()
        listener = null
    }

    // region Bridging calls

    override fun notifyLoadFailed(error: MaxAdapterError) {
        listener?.onRewardedAdLoadFailed(error)
    }

    override fun notifyDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) {
        listener?.onRewardedAdDisplayFailed(error, extraInfo)
    }

    // endregion
}
