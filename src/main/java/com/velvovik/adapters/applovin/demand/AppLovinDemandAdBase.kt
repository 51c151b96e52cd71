package com.velvovik.adapters.applovin.demand

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinErrorCodes
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

/**
 * An ad loaded straight from the AppLovin SDK: the request's unit id is the AppLovin zone id.
 * Subclasses complete the request in adReceived; failures, displays and clicks are handled here.
 */
internal abstract class AppLovinDemandAdBase : MediationAdBase(), MediationAdLoaderUI,
	AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

	protected var ad: AppLovinAd? = null

	/**
	 * The pending request; cleared once it has an answer.
	 */
	protected var request: MediationAdUnitRequest? = null

	override fun loadAdUI(request: MediationAdUnitRequest) {
		this.request = request
		// Uses the SDK instance for the request's context. The request's unit id is the zone id,
		// and this object receives the result.
		AppLovinSdk.getInstance(request.context).adService.loadNextAdForZoneId(request.unitId, this)
	}

	/**
	 * Only a pending request is failed. A second call, or one after destroy, finds it null and
	 * reports nothing.
	 */
	override fun failedToReceiveAd(errorCode: Int) {
		request?.onFailure(
			when (errorCode) {
				AppLovinErrorCodes.NO_FILL -> AdError.NO_FILL
				// Code 10 carries the mediation's invalid configuration meaning.
				AppLovinErrorCodes.INVALID_ZONE -> AdError(10, "Invalid zone id")
				else -> AdError(0, "AppLovin error $errorCode")
			}
		)
		// Cleared so the request is answered once.
		request = null
	}

	override fun adDisplayed(ad: AppLovinAd) {
		listener?.onAdImpression(this)
	}

	override fun adClicked(ad: AppLovinAd) {
		listener?.onAdClicked(this)
	}

	/**
	 * A load still pending after destroy is not reported.
	 */
	override fun destroy() {
		super.destroy()
		request = null
	}
}
