/*
 * Adapts a loaded Bigo BannerAd to the mediation banner interface. createView takes the view Bigo
 * provides and sizes it in pixels from the banner's dp dimensions. It then subscribes this object
 * to interaction events, which are relayed as click, impression and show-failure callbacks. Expiry
 * combines the base check with Bigo's own flag.
 */
package com.velvovik.adapters.bigo

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdSize
import sg.bigo.ads.api.BannerAd

internal class BigoBannerAd(
	private val bannerAd: BannerAd
) : MediationAdBase(), AdInteractionListener, MediationBannerAd {

	override fun isExpired(): Boolean = super.isExpired() || bannerAd.isExpired

	override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
		// Throws NullPointerException if Bigo supplies no view.
		val view = bannerAd.adView()!!
		val layoutParams = request.createAdaptiveAdLayout().apply {
			// Width and height come from the loaded banner, not from the requested size, converted
			// from dp using the request's context.
			width = AdSize.dp2px(request.context, bannerAd.width)
			height = AdSize.dp2px(request.context, bannerAd.height)
		}
		view.layoutParams = layoutParams
		bannerAd.setAdInteractionListener(this)
		return view
	}

	override fun destroy() {
		super.destroy()
		bannerAd.destroy()
	}

	override fun onAdClicked() {
		listener?.onAdClicked(this)
	}

	/**
	 * Open and close events are not reported.
	 */
	override fun onAdClosed() {
	}

	override fun onAdError(error: AdError) {
		listener?.onAdFailedToShow(this, error.toCASError())
	}

	override fun onAdImpression() {
		listener?.onAdImpression(this)
	}

	override fun onAdOpened() {
	}
}
