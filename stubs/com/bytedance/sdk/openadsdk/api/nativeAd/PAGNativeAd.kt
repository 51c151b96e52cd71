// Stand-in for the Pangle SDK: only the members this project calls; no network traffic.
package com.bytedance.sdk.openadsdk.api.nativeAd

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PAGRequest
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.loadPangleAd
import com.bytedance.sdk.openadsdk.api.whenShown

interface PAGNativeAdInteractionListener : PAGAdInteractionListener

class PAGImageItem(val imageUrl: String?)

/** The assets; vars, so a test can set them before the ad is wrapped. */
class PAGNativeAdData(
    var title: String?,
    var description: String? = null,
    var buttonText: String? = null,
    var icon: PAGImageItem? = null,
    var mediaType: PAGNativeMediaType = PAGNativeMediaType.PAGNativeMediaTypeImage,
    var mediaView: View? = null,
    var adLogoView: View? = null
) {
    enum class PAGNativeMediaType { PAGNativeMediaTypeImage, PAGNativeMediaTypeVideo }
}

class PAGNativeRequest(context: Context) : PAGRequest(context)

/** Titled with its slot id, with an image media view and a logo view. */
class PAGNativeAd(slotId: String, request: PAGNativeRequest) : PangleAd(slotId, request) {
    val nativeAdData = PAGNativeAdData(
        title = slotId,
        mediaView = View(request.context),
        adLogoView = View(request.context)
    )

    /** Shown once the container is attached to a window; a click on any given view is a click; the dislike view dismisses. */
    fun registerViewForInteraction(
        container: ViewGroup,
        clickViews: List<View>,
        creativeViews: List<View>,
        dislikeView: View?,
        listener: PAGNativeAdInteractionListener
    ) {
        (clickViews + creativeViews).forEach { it.setOnClickListener { listener.onAdClicked() } }
        dislikeView?.setOnClickListener { listener.onAdDismissed() }
        container.whenShown { listener.onAdShowed() }
    }

    companion object {
        @JvmStatic
        fun loadAd(slotId: String, request: PAGNativeRequest, listener: PAGLoadListener) =
            loadPangleAd(slotId, listener) { PAGNativeAd(slotId, request) }
    }
}
