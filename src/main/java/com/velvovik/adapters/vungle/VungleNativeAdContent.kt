/*
 * Presents a loaded Vungle NativeAd as mediation native content. init copies the text, rating,
 * icon URI and media flags into base-class fields, turning empty strings into null. On the first
 * render it builds a media view and a 20 dp AdChoices container and registers them with the native
 * ad; later renders only re-route clicks. Click, impression and failure events are forwarded to
 * the listener, and destroy drops the views and unregisters the ad.
 */
package com.velvovik.adapters.vungle

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.NativeAd
import com.vungle.ads.VungleError
import com.vungle.ads.internal.ui.view.MediaView
import kotlin.math.roundToInt

internal class VungleNativeAdContent(
    private val nativeAd: NativeAd
) : MediationNativeAdContent(), BaseAdListener {

    private var mediaView: MediaView? = null
    private var adChoicesView: FrameLayout? = null
    private var viewRegistered = false

    init {
        headline = nativeAd.adTitle.ifEmpty { null }
        body = nativeAd.adBodyText.ifEmpty { null }
        if (nativeAd.hasCallToAction()) {
            // When hasCallToAction is false, callToAction keeps the base-class value.
            callToAction = nativeAd.adCallToActionText.ifEmpty { null }
        }
        starRating = nativeAd.adStarRating
        advertiser = nativeAd.adSponsoredText.ifEmpty { null }
        // An empty icon string yields null; any other string is parsed into a Uri.
        iconUri = nativeAd.appIcon.ifEmpty { null }?.let { Uri.parse(it) }
        mediaContentAspectRatio = nativeAd.getMediaAspectRatio()
        // Media is always reported as present, because a MediaView can always be created on
        // demand. No minimum media height is required.
        hasMediaContent = true
        hasVideoContent = nativeAd.hasVideoContent()
        mediaContentHeightRequired = 0
    }

    override fun destroy() {
        super.destroy()
        icon = null
        mediaImage = null
        mediaView = null
        adChoicesView = null
        // The unregister call is handed to CASHandler.main after the local view references are
        // dropped.
        CASHandler.main { nativeAd.unregisterView() }
    }

    override fun onClick(view: View?) {
        nativeAd.performCTA()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        // A load failure that arrives after handoff from the loader is reported as a show failure.
        onAdFailedToPlay(baseAd, adError)
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        listener?.onAdFailedToShow(this, toAdError(adError))
    }

    override fun onAdEnd(baseAd: BaseAd) {
        // Not Used
    }

    override fun onAdImpression(baseAd: BaseAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
    }

    override fun onAdLoaded(baseAd: BaseAd) {
    }

    override fun onAdStart(baseAd: BaseAd) {
        // Not Used
    }

    override fun createMediaContentView(context: Context): MediaView {
        // The media view is cached after the first call, and the aspect ratio is refreshed only
        // when it is first created.
        return mediaView ?: MediaView(context).also {
            mediaContentAspectRatio = nativeAd.getMediaAspectRatio()
            mediaView = it
        }
    }

    override fun createAdChoicesContentView(context: Context): FrameLayout {
        adChoicesView?.let { return it }
        val container = FrameLayout(context)
        // The container is a 20 dp square rounded to pixels. For example, a density of 2.75 gives
        // 55 px per side.
        val size = (context.resources.displayMetrics.density * 20f).roundToInt()
        container.layoutParams = ViewGroup.LayoutParams(size, size)
        adChoicesView = container
        return container
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        val mediaView = createMediaContentView(view.context)
        // The media view is appended to the asset list itself, so taps on media are treated as
        // clicks.
        val clickableViews = assets.clickableViews.apply { add(mediaView) }
        // After the first registration, later renders call overrideClickHandling on the views and
        // do not register them with the native ad again.
        if (viewRegistered) {
            overrideClickHandling(clickableViews)
            return
        }

        nativeAd.registerViewForInteraction(
            createAdChoicesContentView(view.context),
            mediaView,
            assets.iconView,
            clickableViews
        )
        viewRegistered = true
    }
}
