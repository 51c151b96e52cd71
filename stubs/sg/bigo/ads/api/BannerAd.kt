// Stand-in for the Bigo Ads SDK: only the members this project calls; no network traffic.
package sg.bigo.ads.api

import android.app.ActivityThread
import android.content.Context
import android.view.View
import android.widget.FrameLayout

/** A banner size in dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)

        /** The given width (at most the screen's) with a height in proportion, 50 to 90 dp. */
        @JvmStatic
        fun getAdaptiveAdSize(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            val screenWidth = (metrics.widthPixels / metrics.density).toInt()
            val adWidth = if (width in 1..screenWidth) width else screenWidth
            return AdSize(adWidth, (adWidth * 50 / 320).coerceIn(50, 90))
        }

        @JvmStatic
        fun dp2px(context: Context, dp: Int): Int =
            (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}

class BannerAdRequest internal constructor() : AdRequest() {
    internal var adSizes: List<AdSize> = emptyList()

    class Builder {
        private val request = BannerAdRequest()

        fun withSlotId(slotId: String) = apply { request.slotId = slotId }
        fun withBid(bid: String?) = apply { request.bid = bid }
        fun withAdSizes(vararg sizes: AdSize) = apply { request.adSizes = sizes.toList() }
        fun build() = request
    }
}

class BannerAdLoader private constructor(listener: AdLoadListener?) : AdLoader<BannerAdRequest>(listener) {
    override fun createAd(request: BannerAdRequest): Ad = BannerAd(request)

    class Builder : AdLoader.Builder<BannerAdLoader>(::BannerAdLoader)
}

/**
 * A banner of the first requested size (a standard banner if none was asked for). Its view reports
 * an impression the first time it is attached to a window, and a click each time it is clicked.
 */
class BannerAd internal constructor(request: BannerAdRequest) : Ad(request) {
    private val size = request.adSizes.firstOrNull() ?: AdSize.BANNER
    val width: Int get() = size.width
    val height: Int get() = size.height
    private var view: View? = null
    private var impressed = false

    fun setAdInteractionListener(listener: AdInteractionListener?) {
        interactionListener = listener
    }

    /** Null while no application is running to make the view with. */
    fun adView(): View? {
        val context = ActivityThread.currentApplication() ?: return null
        return view ?: FrameLayout(context).also { view ->
            view.setOnClickListener { interactionListener?.onAdClicked() }
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    if (!impressed) {
                        impressed = true
                        interactionListener?.onAdImpression()
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
            this.view = view
        }
    }

    override fun destroy() {
        super.destroy()
        view = null
    }
}
