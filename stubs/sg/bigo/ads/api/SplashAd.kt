// Stand-in for the Bigo Ads SDK: only the members this project calls; no network traffic.
package sg.bigo.ads.api

class SplashAdRequest internal constructor() : AdRequest() {
    var appLogo = 0
        internal set
    var appName: String? = null
        internal set

    class Builder {
        private val request = SplashAdRequest()

        fun withSlotId(slotId: String) = apply { request.slotId = slotId }
        fun withBid(bid: String?) = apply { request.bid = bid }
        /** The app's logo and name, which a real splash shows; the stand-in only records them. */
        fun withAppLogo(logo: Int) = apply { request.appLogo = logo }
        fun withAppName(name: String?) = apply { request.appName = name }
        fun build() = request
    }
}

class SplashAdLoader private constructor(listener: AdLoadListener?) : AdLoader<SplashAdRequest>(listener) {
    override fun createAd(request: SplashAdRequest): Ad = SplashAd(request)

    class Builder : AdLoader.Builder<SplashAdLoader>(::SplashAdLoader)
}

/** A show posts opened, impression, skipped (the user leaves the splash), closed. */
class SplashAd internal constructor(request: SplashAdRequest) : FullScreenAd(request) {
    fun setAdInteractionListener(listener: SplashAdInteractionListener?) {
        interactionListener = listener
    }

    /**
     * Never calls onAdFinished here, unlike the real splash when it runs out.
     */
    override fun onShown(listener: AdInteractionListener) {
        (listener as? SplashAdInteractionListener)?.onAdSkipped()
    }
}
