// Stand-in for the Bigo Ads SDK: only the members this project calls; no network traffic.
package sg.bigo.ads.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class AdError(val code: Int, val message: String) {
    companion object {
        /** The request has no slot id (an invalid request). */
        internal const val ERROR_CODE_INVALID_REQUEST = 1001
        internal const val ERROR_CODE_AD_EXPIRED = 2000
        internal const val ERROR_CODE_NO_ACTIVITY = 2001
    }
}

interface AdInteractionListener {
    fun onAdError(error: AdError)
    fun onAdImpression()
    fun onAdClicked()
    fun onAdOpened()
    fun onAdClosed()
}

interface RewardAdInteractionListener : AdInteractionListener {
    fun onAdRewarded()
}

interface SplashAdInteractionListener : AdInteractionListener {
    fun onAdSkipped()
    fun onAdFinished()
}

/** Answers a load: one of the two, posted to the main looper. */
interface AdLoadListener {
    fun onAdLoaded(ad: Ad)
    fun onError(error: AdError)
}

/** What every request builder fills: the slot and the bid response, if any. */
abstract class AdRequest {
    var slotId: String = ""
        internal set
    var bid: String? = null
        internal set
    /** The mediation's description that the loader was given ([AdLoader.Builder.withExt]). */
    var ext: String? = null
        internal set
}

/** A loaded ad. It expires [LIFETIME_MILLIS] after its load, by [SystemClock.elapsedRealtime]. */
abstract class Ad internal constructor(request: AdRequest) {
    val slotId = request.slotId
    val bid = request.bid
    private val expireTime = SystemClock.elapsedRealtime() + LIFETIME_MILLIS
    internal var interactionListener: AdInteractionListener? = null

    val isExpired: Boolean get() = SystemClock.elapsedRealtime() >= expireTime

    open fun destroy() {
        interactionListener = null
    }

    companion object {
        internal const val LIFETIME_MILLIS = 60 * 60 * 1000L
        internal val mainHandler = Handler(Looper.getMainLooper())
    }
}

/** A full-screen ad: a show posts opened, impression, the format's own events, then closed. */
abstract class FullScreenAd internal constructor(request: AdRequest) : Ad(request) {
    fun show(activity: Activity?) {
        mainHandler.post {
            val listener = interactionListener ?: return@post
            when {
                activity == null -> listener.onAdError(AdError(AdError.ERROR_CODE_NO_ACTIVITY, "No activity to show in"))
                isExpired -> listener.onAdError(AdError(AdError.ERROR_CODE_AD_EXPIRED, "The ad has expired"))
                else -> {
                    listener.onAdOpened()
                    listener.onAdImpression()
                    onShown(listener)
                    listener.onAdClosed()
                }
            }
        }
    }

    internal abstract fun onShown(listener: AdInteractionListener)
}

/** Starts a load; the answer is posted to the main looper, never given inside [loadAd]. */
abstract class AdLoader<R : AdRequest> internal constructor(private val listener: AdLoadListener?) {
    internal var ext: String? = null

    fun loadAd(request: R) {
        request.ext = ext
        lastRequest = request
        Ad.mainHandler.post {
            if (request.slotId.isEmpty()) {
                listener?.onError(AdError(AdError.ERROR_CODE_INVALID_REQUEST, "The slot id is empty"))
            } else {
                // Any non-empty slot id loads here; the real SDK can also answer with an error,
                // such as no fill.
                listener?.onAdLoaded(createAd(request))
            }
        }
    }

    internal abstract fun createAd(request: R): Ad

    open class Builder<L : AdLoader<*>> internal constructor(private val create: (AdLoadListener?) -> L) {
        private var listener: AdLoadListener? = null
        private var ext: String? = null

        fun withAdLoadListener(listener: AdLoadListener) = apply { this.listener = listener }

        /** The mediation's description; the stand-in only records it on the requests. */
        fun withExt(ext: String) = apply { this.ext = ext }

        fun build(): L = create(listener).also { it.ext = ext }
    }

    companion object {
        /** The request of the last load that was started, as the loader was asked. */
        @Volatile
        var lastRequest: AdRequest? = null
            private set
    }
}
