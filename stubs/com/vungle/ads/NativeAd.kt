// Stand-in for the Vungle (Liftoff Monetize) SDK: only the members this project calls; no network traffic.
package com.vungle.ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.vungle.ads.internal.ui.view.MediaView

/**
 * A native ad. The stand-in's creative has no media; its assets are built from the placement id on load.
 * Once registered it reports an impression when its media or AdChoices view is attached to a
 * window, and a click when a clickable view is clicked or performCTA is called.
 */
class NativeAd(context: Context, placementId: String) : BaseAd(context, placementId) {

    class VideoOptions {
        var startMuted = true
    }

    var adTitle = ""
    var adBodyText = ""
    var adCallToActionText = ""
    var adSponsoredText = ""
    var adStarRating: Double? = null
    var appIcon = ""
    var adOptionsPosition = 0
    val videoOptions = VideoOptions()

    private var watchedViews: List<View> = emptyList()
    private var clickableViews: List<View> = emptyList()
    private var impressionReported = false
    private val attachWatcher = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = reportImpression()
        override fun onViewDetachedFromWindow(v: View) {}
    }

    override fun onLoaded() {
        adTitle = "Title of $placementId"
        adBodyText = "Body of $placementId"
        adCallToActionText = "Install"
        adSponsoredText = "Sponsor of $placementId"
        adStarRating = 4.5
        appIcon = "https://icons.example/$placementId.png"
    }

    fun hasCallToAction(): Boolean = adCallToActionText.isNotEmpty()

    /**
     * Fixed at 0 here; the real SDK gives the aspect ratio of the creative's media.
     */
    fun getMediaAspectRatio(): Float = 0f

    fun hasVideoContent(): Boolean = false

    fun performCTA() {
        if (isLoaded) adListener?.onAdClicked(this)
    }

    fun registerViewForInteraction(
        rootView: FrameLayout,
        mediaView: MediaView,
        iconImageView: View?,
        clickableViews: Collection<View>?
    ) {
        unregisterView()
        watchedViews = listOf(rootView, mediaView)
        this.clickableViews = clickableViews?.toList() ?: emptyList()
        this.clickableViews.forEach { it.setOnClickListener { performCTA() } }
        watchedViews.forEach { it.addOnAttachStateChangeListener(attachWatcher) }
        if (watchedViews.any { it.isAttachedToWindow }) reportImpression()
    }

    fun unregisterView() {
        watchedViews.forEach { it.removeOnAttachStateChangeListener(attachWatcher) }
        clickableViews.forEach { it.setOnClickListener(null) }
        watchedViews = emptyList()
        clickableViews = emptyList()
    }

    private fun reportImpression() {
        if (!isLoaded || impressionReported) return
        impressionReported = true
        adListener?.onAdImpression(this)
    }
}
