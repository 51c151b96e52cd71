/*
 * Runs one bidder's auction round over HTTP. requestBid records the auction price and id, then
 * reuses a cached signal or starts a signal load. The signal callback posts fetchBid to the IO
 * thread, which builds a body through the subclass's createRequestBody, sends it and hands the
 * reply to handleResponse. A priced bid with markup and an empty or USD currency is stored in bid
 * and adRequest, given a five-minute expiry and reported through notifyBidLoaded. A win then goes
 * through loadAdContent and a loss through noticeLoss; both end in reset, which clears this shared
 * bid state.
 */
package com.velvovik.internal.bidding

import android.util.Log

import com.velvovik.internal.CASUtils
import com.velvovik.internal.content.BidContentRequest
import com.velvovik.internal.content.BidFetchException
import com.velvovik.internal.http.HttpCallTask
import com.velvovik.internal.http.HttpUtils
import com.velvovik.internal.http.setBody
import com.velvovik.internal.main.TrackingManager
import com.velvovik.internal.mediation.BidReason
import com.velvovik.internal.mediation.MediationData
import com.velvovik.internal.bidding.source.SourceBidAdRequest
import com.velvovik.internal.services.AppServices
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLException

import kotlin.math.floor

import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http2.ConnectionShutdownException

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

abstract class BidAdRequest(
    data: MediationData,
    request: BidContentRequest,
    @JvmField val endpoint: String
) : BaseBidRequest(data, request), MediationAdSignalCallback {

    /**
     * Parsed bid from the last successful handleResponse. It is null after reset and while
     * requestBid starts a new round; creativeId and the win, billing and loss URLs are all read
     * from it.
     */
    @JvmField
    var bid: BidResponse? = null
    @JvmField
    var auctionId = ""
    /**
     * Signal from the last signal load, which requestBid may reuse when cache_signals is 1.
     */
    @JvmField
    var cachedSignal = ""

    /**
     * Writes are ignored, so the value always follows the current bid.
     */
    override var creativeId: String?
        get() = bid?.creativeID
        set(_) {}

    final override val isAdCached: Boolean
        get() {
            // Cached means bidResponse is set, notices are not blocked, and the expiry is 0 or
            // still in the future. Note that isExpired treats an expiry of 0 the other way.
            if (bidResponse == null || isNoticeBlocked) return false
            val expireTime = expireTime
            if (expireTime == 0L || expireTime > System.currentTimeMillis()) return true
            // A listener error is only logged, so the loss notice and its reset still happen.
            try {
                listener?.onAdExpired(this)
            } catch (e: Throwable) {
                debug("Expire ${Log.getStackTraceString(e)}", Log.ERROR)
            }
            noticeLoss(2, 0.0, 33)
            return false
        }

    final override fun isExpired(): Boolean {
        return bidResponse == null || expireTime == 0L || expireTime < System.currentTimeMillis()
    }

    /**
     * The clearing price is the higher of this bid's own bidPrice and the competing value, with
     * bidLevel following whichever set it. If it stays below 0.0001 it becomes 80% of the bid
     * price: a 2.50 bid with no competitor clears at 2.00.
     */
    override fun loadAdContent(request: MediationAdContentRequest, value: Double, enemyLevel: Int) {
        if (bidPrice < value) {
            bidPrice = value
            bidLevel = enemyLevel
        }
        priority = 10
        if (bidPrice < 0.0001) bidPrice = adRequest.price * 0.8
        if (isDebugLogEnabled(Log.DEBUG)) {
            debug(
                "Won notice \$${AppServices.priceFormat.format(adRequest.price)}, " +
                        "clearing price \$${AppServices.priceFormat.format(bidPrice)} " +
                        "from ${BidReason.forLevel(bidLevel).label}",
                Log.DEBUG
            )
        }
        bid?.run {
            createWinNoticeUrl(bidPrice)?.also {
                HttpCallTask(createRequestBuilder(it), this@BidAdRequest).run()
            }
            createBillingUrl(bidPrice)?.also {
                debug("Create billing url: $it", Log.VERBOSE)
                // The billing call is not run here; its task is stored on the content request,
                // with 2000 as its third argument.
                request.setParameter("cas_bid_bill", HttpCallTask(createRequestBuilder(it), this@BidAdRequest, 2000))
            }
            request.setParameter("cas_bid_crid", creativeId)
            // Macros are filled with the bid price and the competing value, and the result is
            // copied onto the content request before reset clears adRequest's markup.
            bidResponse?.let {
                (request as BidContentRequest).adMarkup = applyMacros(it, adRequest.price, value, "")
            }
        }
        request.setParameter("cas_bid_auction_id", auctionId)
        if (isBidTrackEnabled()) {
            TrackingManager.createEvent(
                19,
                adRequest.trackingID
            )?.run {
                attach(adRequest)
                CASHandler.work(this)
            }
        }

        val content = request as BidContentRequest
        content.serviceRef = data
        // load_timeout is in seconds, so the default of 50 gives 50000 ms; any earlier timeout job
        // is cancelled before the new one is posted.
        val timeoutMillis = data.contentManager.config
            .getIntParameter("load_timeout", 50) * 1000
        content.cancelJob()
        CASHandler.post(timeoutMillis, content)

        request.loadAdContent()
        // reset runs only after the content load has started, because it clears the bid, price and
        // markup that the steps above read.
        reset()
    }

    /**
     * Does nothing without a bid. When notices are blocked it returns before reset, so the bid
     * stays in place.
     */
    override fun noticeLoss(reason: Int, value: Double, enemyLevel: Int) {
        val bid = bid ?: return
        if (isNoticeBlocked) {
            debug("Operation Notice Loss not applied", Log.DEBUG)
            return
        }
        if (isDebugLogEnabled(Log.DEBUG)) {
            debug(
                "Loss notice reason $reason, " +
                        "won ${BidReason.forLevel(enemyLevel).label}:\$${AppServices.priceFormat.format(value)}",
                Log.DEBUG
            )
        }
        bid.createLossNoticeUrl(reason, value)?.also {
            HttpCallTask(createRequestBuilder(it), this).run()
        }
        if (isBidTrackEnabled()) {
            TrackingManager.createEvent(
                20,
                adRequest.trackingID
            )?.run {
                attach(adRequest)
                CASHandler.work(this)
            }
        }
        reset()
    }

    final override fun onAdLoadSuccess(
        request: MediationAdUnitRequest,
        ad: MediationAd
    ) {
        if (isBidTrackEnabled()) {
            TrackingManager.createEvent(
                18,
                adRequest.trackingID
            )?.run {
                attach(adRequest)
                // Latency is measured from adRequest's own timer, which onSignalAdSuccess stamps
                // just before the fetch.
                val latency = adRequest.elapsedTime()
                writer.name("latency")
                writer.value(latency)
                CASHandler.work(this)
            }
        }
        super.onAdLoadSuccess(request, ad)
        // Cleared after super.onAdLoadSuccess so that super still sees the job.
        loadJob = null
    }

    final override fun onSignalAdFailure(error: AdError) {
        // Only code 0 can be turned into an empty signal. empty_signals defaults to 1 when the
        // config priority is 15 or 25, and to 0 otherwise.
        if (error.code == 0) {
            val config = data.contentManager.config
            if (config.getIntParameter(
                    "empty_signals",
                    if (config.priority == 15 || config.priority == 25) 1 else 0
                ) == 1
            ) {
                debug("Apply empty signal data", Log.VERBOSE)
                onSignalAdSuccess("")
                return
            }
        }
        onAdLoadFailure(adRequest, error)
    }

    /**
     * Stamps the request time and registers this object for load callbacks before the fetch is
     * posted. The network call then runs on the IO thread rather than the caller's.
     */
    override fun onSignalAdSuccess(signalData: String) {
        cachedSignal = signalData
        adRequest.addLoadCallback(this)
        adRequest.requestTime = System.currentTimeMillis()
        CASHandler.postIO {
            fetchBid(this)
        }
    }

    fun isBidTrackEnabled(): Boolean {
        // Without an adapter, tracking is off.
        return adapter?.let {
            it.config.getIntParameter("bid_track", 0) > 0
        } ?: false
    }

    final override fun reset() {
        expireTime = 0L
        auctionId = ""
        cachedSignal = ""
        bid = null
        adRequest.adMarkup = null
        adRequest.price = 0.0
        // Subclass state is cleared before the base class resets its own.
        super.reset()
    }

    fun getBidFloor(): Double {
        adapter?.let {
            // bid_floor is in hundredths, so 150 gives 1.50; a negative value or no adapter falls
            // through to the auction price.
            val priceMinor = it.config.getIntParameter("bid_floor", -1)
            if (priceMinor >= 0) {
                return priceMinor / 100.0
            }
        }
        val requestPrice = adRequest.price
        return when {
            requestPrice > 0.01 -> {
                // Rounds down to whole cents; the small epsilon keeps a price such as 1.23, stored
                // just below that value, from dropping to 1.22.
                floor(requestPrice * 100.0 + 1e-9) / 100.0
            }
            AppServices.isTestMode -> {
                0.0
            }
            else -> 0.01
        }
    }

    final override fun requestBid(mainRequest: BidContentRequest, auctionId: String, price: Double) {
        // Stale results and the old bid are cleared first, so a failed round cannot report them.
        lastResult = null
        bid = null
        priority = 10
        // An empty endpoint fails before the price or auction id are stored.
        if (endpoint.isEmpty()) {
            onAdLoadFailure(adRequest, AdError(10, "Endpoint not set"))
            return
        }
        adRequest.price = price
        this.auctionId = auctionId
        adRequest.setMainRequest(mainRequest)
        if (isBidTrackEnabled()) {
            TrackingManager.createEvent(
                17,
                adRequest.trackingID
            )?.run {
                attach(adRequest)
                // This event is run directly instead of being handed to CASHandler.work like the
                // other tracking events.
                run()
            }
        }
        // The cached signal is reused only when it is non-empty and cache_signals is 1; otherwise
        // it is cleared and a fresh signal load reports back to this object.
        if (cachedSignal.isNotEmpty() && data.contentManager.config
                .getIntParameter("cache_signals", 0) == 1
        ) {
            debug("Apply signal data from cache", Log.VERBOSE)
            onSignalAdSuccess(cachedSignal)
        } else {
            cachedSignal = ""
            adRequest.setSignalCallback(this)
            adRequest.startSignalLoad()
        }
    }

    open fun getAdMarkup(bid: BidResponse): String? {
        // An empty adm becomes null, which handleResponse treats as a failure.
        return bid.adm.ifEmpty { null }
    }

    /**
     * Lets subclasses take markup from the raw body; by default the body is ignored.
     */
    open fun getAdMarkup(bid: BidResponse, bidResponseBody: String): String? {
        return getAdMarkup(bid)
    }

    /**
     * Used both for the bid endpoint and for notice URLs; the device user agent and country code
     * headers are added only when known.
     */
    open fun createRequestBuilder(url: String): Request.Builder {
        val builder = Request.Builder().url(url)
            .header("User-Agent", "AdsSDK/4.5 (+https://sdk.example/mediation)")
        AppServices.deviceInfo.userAgent?.let { ua ->
            // User-Agent of the device
            builder.addHeader("X-Device-User-Agent", ua)
        }
        AppServices.geo.countryCode?.let { countryCode ->
            // Country code
            builder.addHeader("X-Country-Code", countryCode)
        }
        return builder
    }

    @Throws(JSONException::class)
    abstract fun createRequestBody(): String

    fun handleError(error: Throwable) {
        // Stack traces are logged only for IOExceptions, and only with network debugging on.
        if (AppServices.isDebugNetworkEnabled && error is IOException) {
            debug("(D) Network error " + Log.getStackTraceString(error), Log.DEBUG)
        }
        // Connection loss and timeouts map to NO_CONNECTION. SSL and no-route errors give code 0
        // with just the class name, other IOExceptions give code 0 with their text, and anything
        // else is wrapped in a BidFetchException.
        val adError = when (error) {
            is UnknownHostException, is ConnectException, is ConnectionShutdownException,
            is InterruptedIOException, is TimeoutException -> {
                AdError.NO_CONNECTION
            }
            is SSLException, is NoRouteToHostException -> {
                AdError(0, error.javaClass.simpleName)
            }
            is IOException -> AdError(0, error.toString())
            else -> BidFetchException("Fetch bid failed", error)
        }
        adRequest.onFailure(adError)
    }

    open fun handleResponse(response: Response) {
        try {
            // The body is read before the status check so that it can go into the error message.
            val bidResponseBody = HttpUtils.readBody(response)
            val code = response.code
            if (code == 204) {
                adRequest.onFailure(AdError.NO_FILL)
                return
            }
            if (code != 200) {
                adRequest.onFailure(
                    AdError(
                        if (code in 400 until 500) 10 else 0,
                        "Invalid Bid request $code $bidResponseBody"
                    )
                )
                return
            }
            if (bidResponseBody.isNullOrEmpty()) {
                debug("Bid Response with empty json body", Log.VERBOSE)
                adRequest.onFailure(AdError.NO_FILL)
                return
            }
            CASUtils.debugLog(this, "Response", bidResponseBody)

            // A reply that is not a JSON object, such as an array, throws here and reaches
            // handleError.
            val responseJson = JSONTokener(bidResponseBody).nextValue() as JSONObject
            val bid = CASUtils.parseBidResponse(responseJson, auctionId)

            // When no bid parses, the failure carries the message taken from the JSON.
            if (bid == null) {
                adRequest.onFailure(
                    AdError(0, CASUtils.getErrorMessage(responseJson))
                )
                return
            }

            this.bid = bid
            adRequest.price = bid.price
            if (bid.price < 0.001) {
                // In test mode a near-zero price is replaced with 1.0 so that the bid can still
                // win.
                if (AppServices.isTestMode) {
                    adRequest.price = 1.0
                } else {
                    failWithCode(9)
                    return
                }
            }
            adRequest.adMarkup = getAdMarkup(bid, bidResponseBody)
            if (bidResponse.isNullOrEmpty()) {
                failWithCode(7)
                return
            }
            // An empty currency is accepted as USD.
            if (bid.currency.isNotEmpty() && bid.currency != "USD") {
                failWithCode(10)
                return
            }

            expireTime = System.currentTimeMillis() + 300000L // 5 minutes
            adRequest.notifyBidLoaded(this, null)
        } catch (e: Throwable) {
            handleError(e)
            return
        }
    }

    /**
     * Passed to setBody; SourceBidAdRequest subclasses are not treated as standard bids.
     */
    open fun isStandardBid() = this !is SourceBidAdRequest

    /**
     * Fixed at 1; writes are ignored.
     */
    final override var revenuePrecision: Int
        get() = 1
        set(_) {}

    companion object {

        /**
         * Runs on the IO thread posted by onSignalAdSuccess. Errors from building the body or
         * sending it are reported through adRequest.onFailure instead of escaping.
         */
        fun fetchBid(bidRequest: BidAdRequest) {
            try {
                bidRequest.debug("Fetch bid", Log.DEBUG)
                val bodyString = bidRequest.createRequestBody()
                val builder = bidRequest.createRequestBuilder(bidRequest.endpoint)
                builder.setBody(bodyString, bidRequest.isStandardBid())
                val response = HttpUtils.send(builder, bidRequest)
                bidRequest.handleResponse(response)
            } catch (e: Throwable) {
                bidRequest.handleError(e)
            }
        }

    }
}
