package com.velvovik.adapters.applovin.core

import com.applovin.mediation.MaxReward
import com.applovin.sdk.AppLovinSdk

/**
 * Holds the AppLovin SDK instance MAX runs on, handed over by the caller once MAX is created.
 */
class AppLovinSdkHolder {

	/** Null until the caller sets it; the settings appliers do nothing before. */
	@Volatile
	var sdk: AppLovinSdk? = null

	/** True once the mediation set-up has finished; until then the fallback settings are applied too. */
	@Volatile
	var isSetUp = false

	/**
	 * The reward granted to MAX when a rewarded ad is earned: the label and amount of the ad unit.
	 */
	class Reward(var label: String = "", var amount: Int = 0) {
		/**
		 * Each call builds a new MaxReward from the label and amount at that moment.
		 */
		fun createMaxReward(): MaxReward = MaxReward(label, amount)
	}

	companion object {
		/**
		 * These are process-wide. The Reward fields are plain vars, so set them before a reward is
		 * granted.
		 */
		val instance = AppLovinSdkHolder()
		val reward = Reward()
	}
}
