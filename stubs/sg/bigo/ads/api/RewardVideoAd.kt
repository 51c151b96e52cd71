// Stand-in for the Bigo Ads SDK: only the members this project calls; no network traffic.
package sg.bigo.ads.api

class RewardVideoAdRequest internal constructor() : AdRequest() {
    class Builder {
        private val request = RewardVideoAdRequest()

        fun withSlotId(slotId: String) = apply { request.slotId = slotId }
        fun withBid(bid: String?) = apply { request.bid = bid }
        fun build() = request
    }
}

class RewardVideoAdLoader private constructor(listener: AdLoadListener?) : AdLoader<RewardVideoAdRequest>(listener) {
    override fun createAd(request: RewardVideoAdRequest): Ad = RewardVideoAd(request)

    class Builder : AdLoader.Builder<RewardVideoAdLoader>(::RewardVideoAdLoader)
}

/** A show posts opened, impression, rewarded, closed. */
class RewardVideoAd internal constructor(request: RewardVideoAdRequest) : FullScreenAd(request) {
    fun setAdInteractionListener(listener: RewardAdInteractionListener?) {
        interactionListener = listener
    }

    /**
     * Every show rewards here; the real ad needs the video watched.
     */
    override fun onShown(listener: AdInteractionListener) {
        (listener as? RewardAdInteractionListener)?.onAdRewarded()
    }
}
