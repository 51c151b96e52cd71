/*
 * Wraps a loaded AppLovin ad as a mediation banner. adReceived stores the ad and completes the
 * pending banner request. createView later renders that stored ad into a new AppLovinAdView sized
 * from the request. Click, display and event listeners on the view all point back at this object,
 * so fullscreen open and close become onAdShowed and onAdDismissed. destroy releases the view at
 * most once.
 */
package com.velvovik.adapters.applovin.demand

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdSize
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest

internal class AppLovinBannerAd : AppLovinDemandAdBase(), MediationBannerAd, AppLovinAdViewEventListener {

	private var adView: AppLovinAdView? = null

	override fun adClosedFullscreen(ad: AppLovinAd, view: AppLovinAdView) {
		listener?.onAdDismissed(this)
	}

	override fun adOpenedFullscreen(ad: AppLovinAd, view: AppLovinAdView) {
		listener?.onAdShowed(this)
	}

	override fun adReceived(ad: AppLovinAd) {
		this.ad = ad
		request?.forBannerAd()?.onSuccess(this)
		// Cleared so a repeated adReceived stores the new ad but cannot call onSuccess a second
		// time.
		request = null
	}

	/**
	 * Display failures, hides and leaving the app are not reported to the mediation listener.
	 */
	override fun adFailedToDisplay(
		ad: AppLovinAd, view: AppLovinAdView,
		code: AppLovinAdViewDisplayErrorCode) {
	}

	override fun adHidden(ad: AppLovinAd) {
	}

	override fun adLeftApplication(ad: AppLovinAd, view: AppLovinAdView) {
	}

	override fun createView(
		request: MediationBannerAdRequest,
		listener: MediationAdListener
	): View {
		// Example: adSizeId 2 gives MREC; any id outside 0 to 2 throws before a view is created.
		val size = when (request.adSizeId) {
			0 -> AppLovinAdSize.BANNER
			1 -> AppLovinAdSize.LEADER
			2 -> AppLovinAdSize.MREC
			else -> throw Exception("Not supported size")
		}
		val view = AppLovinAdView(size)

		view.setAdClickListener(this)
		view.setAdDisplayListener(this)
		view.setAdViewEventListener(this)

		view.setLayoutParams(request.createAdLayout())
		// Renders the ad stored by adReceived, so this is expected after loading completes.
		view.renderAd(ad)
		adView = view
		return view
	}

	override fun destroy() {
		super.destroy()
		// The base destroy runs on every call, but the view is destroyed only on the first call.
		val view = adView ?: return
		adView = null
		view.destroy()
	}
}
