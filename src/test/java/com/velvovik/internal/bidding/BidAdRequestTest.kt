/*
 * Tests a server bid unit against a local MockWebServer. The server answers the bid path with
 * bidJson and every other path (win, bill and loss notices, and tracking) with an empty 200. Each
 * unit wraps a banner bid content request whose signal loader counts its calls and fails whenever
 * signalError is set. requestBid sends the auction id, floor and signal, and the callback records
 * the outcome. Later tests take the recorded request paths to check which notices were sent, in
 * what order and at what price. Global flags are reset after each test.
 */
package com.velvovik.internal.bidding

import android.os.Looper
import com.cleversolutions.ads.AdError
import com.velvovik.adapters.bigo.BigoBannerAd
import com.velvovik.adapters.bigo.BigoBannerAdapter
import com.velvovik.internal.bidding.source.SourceBidAdRequest
import com.velvovik.internal.content.BidContentRequest
import com.velvovik.internal.main.TrackingManager
import com.velvovik.internal.mediation.MediationConfig
import com.velvovik.internal.mediation.MediationData
import com.velvovik.internal.mediation.MediationSettings
import com.velvovik.internal.services.AppServices
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.AdFormat
import com.velvovik.testing.RecordingCallback
import com.velvovik.testing.RecordingListener
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import okhttp3.mockwebserver.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BidAdRequestTest {

    /**
     * Requests queue in the order they were sent, so takeRequest calls must consume earlier
     * requests before later notices can be seen.
     */
    private val server = MockWebServer()
    /**
     * The dispatcher reads this at request time, so replacing it changes the answer to the next
     * bid.
     */
    private lateinit var bidAnswer: MockResponse
    private val context get() = RuntimeEnvironment.getApplication()
    private var signalLoads = 0
    private var signalError: AdError? = null

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/bid") bidAnswer else MockResponse()
        }
        server.start()
        // Set after start, because bidJson builds its notice URLs from the server's own address.
        bidAnswer = MockResponse().setBody(bidJson(2.2, "USD"))
    }

    @After
    fun stop() {
        server.shutdown()
        AppServices.isTestMode = false
        TrackingManager.endpoint = ""
        MediationAdFactory.isDevLogsEnabled = false
    }

    private fun bidJson(price: Double, currency: String): String {
        val url = server.url("/").toString()
        // The markup and notice URLs keep the auction macros, so tests can see where each one is
        // replaced. The loss URL also carries a loss-reason macro.
        return """{"cur":"$currency","seatbid":[{"bid":[{"price":$price,"crid":"cr-7","adm":"ad:$PRICE:$MIN_TO_WIN",
            "nurl":"${url}win?p=$PRICE","burl":"${url}bill?p=$PRICE","lurl":"${url}loss?r=${'$'}{AUCTION_LOSS}&p=$PRICE"}]}]}"""
    }

    private fun newUnit(
        config: MediationConfig = MediationConfig(),
        endpoint: String = server.url("/bid").toString()
    ): Pair<SourceBidAdRequest, RecordingCallback> {
        // Each signal load increments signalLoads, so the first call sends "sig-1". A set
        // signalError turns the call into a failure instead.
        val request = BidContentRequest(context, AdFormat.BANNER, "unit-1", signalLoader = { callback ->
            signalLoads++
            signalError?.let { callback.onSignalAdFailure(it) } ?: callback.onSignalAdSuccess("sig-$signalLoads")
        })
        val callback = RecordingCallback()
        request.addLoadCallback(callback)
        return SourceBidAdRequest(MediationData(config), request, endpoint) to callback
    }

    private fun mainRequest(loader: (BidContentRequest) -> Unit = { BigoBannerAdapter(it) }) =
        BidContentRequest(context, AdFormat.BANNER, "bigo-slot", loader = loader)

    private fun bid(unit: SourceBidAdRequest, callback: RecordingCallback, price: Double = 0.5): List<String> {
        // The bid result arrives from another thread, so await polls until one is recorded.
        unit.requestBid(mainRequest(), "auction-1", price)
        return callback.await().events
    }

    /**
     * Waits up to 5 s for each request and throws if one never arrives, so count must match the
     * number of notices expected.
     */
    private fun takePaths(count: Int) = List(count) { server.takeRequest(5, TimeUnit.SECONDS)!!.path }

    /**
     * 200 ms of silence is taken to mean that no further request was sent.
     */
    private fun assertNoMoreRequests() = assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS))

    /** A unit holding a bid, its bid request taken from the endpoint. */
    private fun biddenUnit(config: MediationConfig = MediationConfig()): SourceBidAdRequest {
        val (unit, callback) = newUnit(config)
        bid(unit, callback)
        // Consumes the bid request, so the next takeRequest sees only notices.
        server.takeRequest()
        return unit
    }

    @Test
    fun fetchesBidFromEndpoint() {
        val (unit, callback) = newUnit()
        assertEquals(listOf("success"), bid(unit, callback, 2.3))
        val body = JSONObject(server.takeRequest().body.readUtf8())
        val imp = body.getJSONArray("imp").getJSONObject(0)
        // The body carries the auction id, the 2.3 floor and the signal from the first signal
        // load.
        assertEquals("auction-1 2.3 sig-1", "${body["id"]} ${imp["bidfloor"]} ${imp.getJSONObject("ext")["signal"]}")
        assertTrue(callback.ads[0] === unit)
        // The stored markup keeps its macros unreplaced until a win.
        assertEquals("ad:$PRICE:$MIN_TO_WIN", unit.bidResponse)
        // The 2.2 bid price replaces the request price.
        assertEquals(2.2, unit.adRequest.price, 0.0)
        assertEquals("cr-7", unit.creativeId)
        assertTrue(unit.isAdCached)
    }

    @Test
    fun fetchErrorsFailTheLoad() {
        // Each case pairs an answer with the expected failure. When a loss notice is also
        // expected, its path follows after a space, and the assertion appends the taken path to
        // match.
        val cases = listOf(
            MockResponse().setResponseCode(204) to "failure:3",
            MockResponse().setResponseCode(404).setBody("bad unit") to "failure:10",
            MockResponse().setResponseCode(500) to "failure:0",
            MockResponse().setBody("[1]") to "failure:0",
            MockResponse().setBody(bidJson(0.0, "USD")) to "failure:0 /loss?r=9&p=0.00",
            MockResponse().setBody(bidJson(2.2, "EUR")) to "failure:0 /loss?r=10&p=0.00"
        )
        val (unit, callback) = newUnit()
        bid(unit, callback) // a held bid: the failed re-requests below leave none
        server.takeRequest()
        for ((answer, expected) in cases) {
            bidAnswer = answer
            val events = bid(unit, callback.apply { events.clear() })
            server.takeRequest()
            assertEquals(expected, events.single() + if (expected.contains(' ')) " " + takePaths(1)[0] else "")
            // Every failure drops the previously held bid.
            assertFalse(unit.isAdCached)
            if (answer.status.contains("404")) assertTrue(callback.errors.last().message.contains("bad unit"))
        }
        AppServices.isTestMode = true
        bidAnswer = MockResponse().setBody(bidJson(0.0, "USD"))
        val (testUnit, testCallback) = newUnit()
        // In test mode a zero-priced bid is accepted and priced at 1.0.
        assertEquals(listOf("success"), bid(testUnit, testCallback))
        assertEquals(1.0, testUnit.adRequest.price, 0.0)

        val (noEndpoint, noEndpointCallback) = newUnit(endpoint = "")
        // An empty endpoint fails with code 10 and the message "Endpoint not set".
        assertEquals(listOf("failure:10"), bid(noEndpoint, noEndpointCallback))
        assertEquals("Endpoint not set", noEndpointCallback.errors[0].message)

        // Starting and then shutting down a server leaves an address that refuses connections, and
        // the bid fails with code 9.
        val closedUrl = MockWebServer().run { start(); shutdown(); url("/bid").toString() }
        val (offline, offlineCallback) = newUnit(endpoint = closedUrl)
        assertEquals(listOf("failure:9"), bid(offline, offlineCallback))
    }

    @Test
    fun signalFailuresAndCache() {
        signalError = AdError(0)
        val (strict, strictCallback) = newUnit()
        // Without a lenient setting, a failed signal fails the bid with code 0.
        assertEquals(listOf("failure:0"), bid(strict, strictCallback))
        // Either the empty_signals flag or a config built with 15 lets the bid go ahead with an
        // empty signal string.
        for (config in listOf(MediationConfig(0, mapOf("empty_signals" to 1)), MediationConfig(15))) {
            val (lenient, callback) = newUnit(config)
            assertEquals(listOf("success"), bid(lenient, callback))
            assertTrue(server.takeRequest().body.readUtf8().contains(""""ext":{"signal":""}"""))
        }
        signalError = null
        // With cache_signals on, the second requestBid reuses the signal, so signalLoads stays the
        // same.
        val (cached, callback) = newUnit(MediationConfig(0, mapOf("cache_signals" to 1)))
        bid(cached, callback)
        val loads = signalLoads
        cached.requestBid(mainRequest(), "auction-2", 0.5)
        // Waits for two results in total, the first of which is already recorded.
        callback.await(2)
        assertEquals(loads, signalLoads)
        assertEquals(listOf("success", "success"), callback.events)
    }

    @Test
    fun winLoadsTheContentThenBills() {
        val unit = biddenUnit()
        val main = mainRequest()
        val mainCallback = RecordingCallback()
        main.addLoadCallback(mainCallback)
        // Winning sends the win notice at once, priced 1.76 against the 2.2 bid. It also writes
        // the markup into the main request, with the price macro as 2.20 and the min-to-win macro
        // as 0.00.
        unit.loadAdContent(main, 0.0, 1)
        assertEquals(listOf("/win?p=1.76"), takePaths(1))
        assertEquals("ad:2.20:0.00", main.bidResponse)
        // The bill notice waits until the content has loaded.
        assertNoMoreRequests()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(mainCallback.ads.single() is BigoBannerAd)
        // Once the Bigo banner loads on the main looper, the bill notice is sent and the unit
        // gives up its bid.
        assertEquals(listOf("/bill?p=1.76"), takePaths(1))
        assertNull(unit.bid)
        assertFalse(unit.isAdCached)

        // This loader does nothing, so only the load timeout can end the request.
        val silent = mainRequest { }
        val silentCallback = RecordingCallback()
        silent.addLoadCallback(silentCallback)
        biddenUnit(MediationConfig(0, mapOf("load_timeout" to 1))).loadAdContent(silent, 2.0, 1)
        // With load_timeout 1 the request fails at exactly 1000 ms: nothing is recorded at 999 ms,
        // and code 8 appears one millisecond later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertEquals(emptyList<String>(), silentCallback.events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf("failure:8"), silentCallback.events)
    }

    @Test
    fun lossAndExpiryNoticesAreSentOnce() {
        val unit = biddenUnit()
        unit.noticeLoss(102, 3.0, 0)
        // The repeated loss notice is sent only once.
        unit.noticeLoss(102, 3.0, 0)
        assertEquals(listOf("/loss?r=102&p=3.00"), takePaths(1))
        assertNoMoreRequests()

        val expiring = biddenUnit()
        val listener = RecordingListener()
        expiring.setListener(listener)
        assertFalse(expiring.isExpired())
        // Setting an expiry time in the past is enough. The next isAdCached check reports not
        // cached, tells the listener "expired", and sends a loss notice with r=2 and price 0.00.
        expiring.expireTime = System.currentTimeMillis() - 1
        assertFalse(expiring.isAdCached)
        assertEquals(listOf("expired"), listener.events)
        assertEquals(listOf("/loss?r=2&p=0.00"), takePaths(1))
        assertTrue(expiring.isExpired())
    }

    @Test
    fun bidFloorRules() {
        val unit = newUnit().first
        unit.adRequest.price = 0.4567
        // The floor is cut down to whole cents, not rounded, so 0.4567 gives 0.45.
        assertEquals(0.45, unit.getBidFloor(), 0.0)
        unit.adRequest.price = 0.0
        // A zero price gets a 0.01 floor, except in test mode, where it is 0.0.
        assertEquals(0.01, unit.getBidFloor(), 0.0)
        AppServices.isTestMode = true
        assertEquals(0.0, unit.getBidFloor(), 0.0)
        unit.adapter = MediationSettings(MediationConfig(0, mapOf("bid_floor" to 125)))
        // A bid_floor setting is given in hundredths and overrides even test mode: 125 gives 1.25.
        assertEquals(1.25, unit.getBidFloor(), 0.0)
    }

    @Test
    fun auctionNoticesOfBiddingUnit() {
        val unit = BiddingUnit().apply { bid = biddenUnit().bid }
        // Reason 0 sends the win at the given price, and any other reason sends a loss. Both
        // argument orders send the same loss.
        BidNotice(unit, 2.0, 0).run()
        BidNotice(unit, 3.0, 102).run()
        BidNotice(102, 3.0, 1, unit).run()
        assertEquals(listOf("/win?p=2.00", "/loss?r=102&p=3.00", "/loss?r=102&p=3.00"), takePaths(3))
        // A unit holding no bid sends nothing.
        BidNotice(BiddingUnit(), 2.0, 0).run()
        assertNoMoreRequests()
        MediationAdFactory.isDevLogsEnabled = true
        val closedUrl = MockWebServer().run { start(); shutdown(); url("/win").toString() }
        BidNotice(BiddingUnit().apply { bid = BidResponse("a", 1.0, "", "", "", closedUrl, "", "") }, 2.0, 0).run()
        // With dev logs on, a failed notice is logged as a JSON body that holds the exception and
        // code 0.
        assertTrue(ShadowLog.getLogs().any { it.msg.matches(Regex("""Notice response: \{"error":"java.net.ConnectException.*","code":0}""")) })
    }

    @Test
    fun bidTrackingEvents() {
        TrackingManager.endpoint = server.url("/track").toString()
        for (track in listOf(0, 1)) {
            val (unit, callback) = newUnit()
            // bid_track switches tracking; with 0 no tracking request is sent.
            unit.adapter = MediationSettings(MediationConfig(0, mapOf("bid_track" to track)))
            bid(unit, callback)
            unit.loadAdContent(mainRequest { }, 2.0, 1)
            bid(unit, callback.apply { events.clear() })
            unit.noticeLoss(102, 3.0, 0)
            // Tracking posts are sent from other threads, so the test waits before draining the
            // server.
            Thread.sleep(300)
            val bodies = generateSequence { server.takeRequest(100, TimeUnit.MILLISECONDS) }
                .filter { it.path == "/track" }.map { JSONObject(it.body.readUtf8()) }.toList()
            if (track == 0) assertEquals(emptyList<Int>(), bodies)
            else {
                // The events are compared sorted, so their arrival order does not matter. Each
                // event 18 must carry a latency.
                assertEquals(listOf(17, 17, 18, 18, 19, 20), bodies.map { it.getInt("event") }.sorted())
                assertTrue(bodies.filter { it.getInt("event") == 18 }.all { it.has("latency") })
            }
        }
    }

    private companion object {
        /**
         * Raw macro text; the dollar sign is escaped so Kotlin does not read it as a string
         * template.
         */
        const val PRICE = "\${AUCTION_PRICE}"
        const val MIN_TO_WIN = "\${AUCTION_MIN_TO_WIN}"
    }
}
