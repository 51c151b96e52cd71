/*
 * Runs the flow end to end against a MockWebServer that serves its two queued replies in request
 * order: first the OpenRTB bid, then an empty answer for the win notice. The bid round reports
 * through unitRequest, whose callback is awaited before the price is printed. Content for main is
 * then loaded by the Bigo banner adapter and handed to the bridge, whose MAX listener prints what
 * it receives. Nothing is asserted.
 */
package com.velvovik

import android.os.Bundle
import android.os.Looper
import android.view.View
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.velvovik.adapters.applovin.core.BannerBridge
import com.velvovik.adapters.bigo.BigoBannerAdapter
import com.velvovik.internal.bidding.source.SourceBidAdRequest
import com.velvovik.internal.content.BidContentRequest
import com.velvovik.internal.mediation.MediationConfig
import com.velvovik.internal.mediation.MediationData
import com.velvovik.sdk.AdFormat
import com.velvovik.testing.RecordingCallback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the SDK that drives this library: a bid round, its win, and the banner handed to MAX. */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun bidWinAndShowThroughMax() {
        val endpoint = MockWebServer()
        // Appended after url() has built the string, so the macro text goes into the bid reply
        // unchanged.
        val win = endpoint.url("/win?price=").toString() + "\${AUCTION_PRICE}"
        endpoint.enqueue(MockResponse().setBody("""{"cur":"USD","seatbid":[{"bid":[{"price":2.5,
            "adm":"bigo-markup","crid":"creative-1","nurl":"$win"}]}]}"""))
        // Answers the win notice, which is the second request the server sees.
        endpoint.enqueue(MockResponse())
        val context = RuntimeEnvironment.getApplication()

        val unitRequest = BidContentRequest(context, AdFormat.BANNER, "bidder-unit")
        val unitResult = RecordingCallback()
        unitRequest.addLoadCallback(unitResult)
        val bidder = SourceBidAdRequest(MediationData(MediationConfig()), unitRequest, endpoint.url("/bid").toString())
        // The request that the won bid's content loads into, with a BigoBannerAdapter built as its
        // loader.
        val main = BidContentRequest(context, AdFormat.BANNER, "bigo-slot", loader = { BigoBannerAdapter(it) })
        bidder.requestBid(main, "auction-1", 0.5)
        // Blocks until the bid round has delivered its result to unitRequest.
        unitResult.await()
        println("Bid price: ${unitRequest.price}")

        val bridge = BannerBridge(AdFormat.BANNER, 0.5)
        bridge.setListener(object : MaxAdViewAdapterListener {
            override fun onAdViewAdLoaded(view: View, extraInfo: Bundle?) = println(
                "MAX banner: width ${extraInfo?.getInt("ad_width")}, height ${extraInfo?.getInt("ad_height")}, " +
                    "creative ${extraInfo?.getString("creative_id")}")
            override fun onAdViewAdLoadFailed(error: MaxAdapterError) = println("MAX load failed: $error")
            override fun onAdViewAdDisplayed() {}
            override fun onAdViewAdClicked() {}
            override fun onAdViewAdDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) {}
        })
        val mainResult = RecordingCallback()
        main.addLoadCallback(mainResult)
        bidder.loadAdContent(main, 0.0, 1)
        // Takes the bid request off the server's queue, so the next request taken is the win
        // notice.
        endpoint.takeRequest()
        println("Win URL: ${endpoint.takeRequest().path}")
        // Runs queued main-thread work so that the loaded banner reaches mainResult.
        shadowOf(Looper.getMainLooper()).idle()
        bridge.onAdLoadSuccess(main, mainResult.ads.single())
        // Lets the bridge deliver the load to the MAX listener, which prints the banner's size and
        // creative.
        shadowOf(Looper.getMainLooper()).idle()
        endpoint.shutdown()
    }
}
