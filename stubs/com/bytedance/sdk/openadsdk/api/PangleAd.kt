// Stand-in for the Pangle SDK: only the members this project calls; no network traffic.
package com.bytedance.sdk.openadsdk.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

/** The stand-in runs no auction: an ad loaded without markup bids this one plain CPM. */
const val STAND_IN_CPM = 2.0

/** Load result of every Pangle format; the ad comes untyped. */
interface PAGLoadListener {
    fun onAdLoaded(ad: Any?)
    fun onError(code: Int, message: String?)
}

interface PAGClientBidding {
    fun win(price: Double)
    fun loss(price: Double, reason: String, bidder: String)
}

interface PAGAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
}

/** Base of the load requests: the context for the ad's views and the bid markup. */
open class PAGRequest(val context: Context) {
    var adMarkup: String? = null
}

/** A loaded ad; it keeps what win and loss were told so a test can read it. */
abstract class PangleAd(val slotId: String, val request: PAGRequest) : PAGClientBidding {
    var winPrice: Double? = null
        private set
    var lossPrice: Double? = null
        private set
    var lossReason: String? = null
        private set
    var lossBidder: String? = null
        private set

    /** Loaded without markup, the ad reports its bid: [STAND_IN_CPM] as "price", a "tag_id" built from the slot id. */
    private val extraInfo =
        if (request.adMarkup == null) mapOf("price" to STAND_IN_CPM, "tag_id" to "tag-$slotId") else emptyMap()

    fun getExtraInfo(key: String): Any? = extraInfo[key]

    override fun win(price: Double) {
        winPrice = price
    }

    override fun loss(price: Double, reason: String, bidder: String) {
        lossPrice = price
        lossReason = reason
        lossBidder = bidder
    }
}

/** Showing posts shown, [onShowing]'s extra callbacks, then dismissed; the activity is not used. */
abstract class PAGFullScreenAd<L : PAGAdInteractionListener>(slotId: String, request: PAGRequest) :
    PangleAd(slotId, request) {
    protected var listener: L? = null

    fun setAdInteractionListener(listener: L?) {
        this.listener = listener
    }

    fun show(activity: Activity?) {
        mainHandler.post { listener?.onAdShowed() }
        onShowing()
        mainHandler.post { listener?.onAdDismissed() }
    }

    protected open fun onShowing() {}
}

internal val mainHandler = Handler(Looper.getMainLooper())

/** In the invalid-request range (40000..50000) of Pangle's error codes. */
internal const val INVALID_REQUEST = 40000

/** Answers later on the main looper: an empty slot id fails, any other gives [create]'s ad. */
internal fun loadPangleAd(slotId: String, listener: PAGLoadListener, create: () -> PangleAd) {
    mainHandler.post {
        if (slotId.isEmpty()) listener.onError(INVALID_REQUEST, "Invalid slot id")
        else listener.onAdLoaded(create())
    }
}

/** Runs [shown] once, when the view is (or next gets) attached to a window. */
internal fun View.whenShown(shown: () -> Unit) {
    if (isAttachedToWindow) {
        mainHandler.post(shown)
        return
    }
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            shown()
        }

        override fun onViewDetachedFromWindow(v: View) {}
    })
}
