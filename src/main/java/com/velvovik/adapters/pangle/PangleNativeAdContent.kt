/*
 * Adapts a Pangle native ad to the mediation native content model. The constructor copies the
 * text, icon and media flags once from the SDK's ad data. onRenderedInView later registers the
 * rendered views with this object as the SDK listener, so SDK clicks and shows come back as
 * mediation clicks and impressions.
 */
package com.velvovik.adapters.pangle

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAdAssetViews
import kotlin.math.roundToInt

internal class PangleNativeAdContent(private val nativeAd: PAGNativeAd) : MediationNativeAdContent(),
    PAGNativeAdInteractionListener {

    init {
        val nativeAdData = nativeAd.nativeAdData
        headline = nativeAdData.title
        body = nativeAdData.description
        callToAction = nativeAdData.buttonText
        // The icon URI stays null when the ad has no icon or the icon has no image URL.
        iconUri = nativeAdData.icon?.imageUrl?.let { Uri.parse(it) }
        adLabel = null
        hasVideoContent = nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo
        mediaContentHeightRequired = 0
        hasMediaContent = nativeAdData.mediaView != null
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdShowed() {
        listener?.onAdImpression(this)
    }

    override fun onAdDismissed() {
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        val creativeViews = ArrayList<View>()
        assets.callToActionView?.let { creativeViews.add(it) }
        // Only the call-to-action view is passed as a creative view; the asset's clickable views
        // are registered as plain clickable views.
        nativeAd.registerViewForInteraction(view, assets.clickableViews, creativeViews, null, this)
    }

    override fun createMediaContentView(context: Context): View? {
        return nativeAd.nativeAdData?.mediaView
    }

    override fun createAdChoicesContentView(context: Context): View? {
        val logoView = nativeAd.nativeAdData?.adLogoView ?: return null
        val density = context.resources.displayMetrics.density
        // Sizes the SDK logo to 25 by 15 density-independent pixels: at density 2.75,
        // 25*2.75=68.75 rounds to 69 and 15*2.75=41.25 rounds to 41 pixels.
        logoView.layoutParams = FrameLayout.LayoutParams(
            (25 * density).roundToInt(),
            (15 * density).roundToInt()
        )
        return logoView
    }
}
