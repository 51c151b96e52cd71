/*
 * Exercises Pangle bidding in two ways. The first is a client bid loader that delivers itself as
 * the bid, fails, or passes its ad on to a content request. The second is a token path, where a
 * bid's markup loads each format's wrapper at the bid price. Loss notices are traced through a
 * private field read by reflection, because the mapped bidder and reason are stored on the inner
 * Pangle ad. The last test covers banner size selection and the mapping of Pangle error codes.
 */
package com.velvovik.adapters.pangle

import android.app.Activity
import android.os.Looper
import android.view.*
import com.bytedance.sdk.openadsdk.api.*
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.velvovik.internal.content.*
import com.velvovik.mediation.core.*
import com.velvovik.sdk.*
import com.velvovik.sdk.AdFormat.*
import com.velvovik.sdk.nativead.*
import com.velvovik.testing.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class PangleAdsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Pairs each bid request with a recorder attached before any loader runs, so results posted
     * later are still caught.
     */
    private fun request(f: AdFormat, unit: String = "slot") = BidContentRequest(activity, f, unit).let { it to RecordingCallback().also(it::addLoadCallback) }

    @Test
    fun clientBidWinsWithItsWrapperNamesTheWinnerOrFails() {
        val (bid, bidRec) = request(REWARDED)
        // The user-data parameter is passed on to the Pangle SDK config, which is checked further
        // down.
        val loader = PangleBidLoader(bid.apply { setParameter("pag_config_user_data", "[u]") })
        val recs = listOf(request(NATIVE, ""), request(NATIVE), request(NATIVE))
        PangleBidLoader(recs[0].first)
        // The loader for the second request is fed a null ad and fails it with No fill. Its
        // loadAdContent into the third request then fails because the bid client is missing.
        PangleBidLoader(recs[1].first).apply { onAdLoaded(null) }.loadAdContent(recs[2].first, 1.0, 0)
        idle()
        assertEquals(listOf("10 Invalid slot id", "3 No fill", "0 Bid client is null"),
            recs.map { it.second.errors.single().run { "$code $message" } })
        assertEquals("[u]", PAGConfig.getUserData())
        assertSame(loader, bidRec.ads.single())
        val ad = PangleBidAd::class.java.getDeclaredField("pangleAd").apply { isAccessible = true }.get(loader) as PangleAd
        val (content, rec) = request(REWARDED)
        loader.loadAdContent(content, 3.0, 0)
        // Loading content at 3.0 sets the inner Pangle ad's win price to that same 3.0.
        assertEquals(3.0, ad.winPrice)
        for (a in listOf(loader, rec.ads.single() as PangleRewardedAd))
            assertEquals(listOf(STAND_IN_CPM, 1, "tag-slot"), listOf(a.costPerMille, a.revenuePrecision, a.creativeId))

        // Each entry pairs a network with a loss reason passed to noticeLoss. Most keep their
        // reason. Network 5 with reason 103 is reported as applovin 102, and network 24 with
        // reason 7 as pangle 1.
        val losses = mapOf(0 to 2, 9 to 100, 14 to 102, 5 to 103, 24 to 7).map { (network, reason) ->
            loader.noticeLoss(reason, 4.0, network)
            "${ad.lossBidder} ${ad.lossReason}"
        }
        assertEquals(listOf("admob 2", "fan 100", "is 102", "applovin 102", "pangle 1"), losses)
    }

    @Test
    fun bidTokenDeliversEachWrapperAtTheFloorAndItReportsEvents() {
        val results = AdFormat.entries.map { format ->
            val (bid, rec) = request(format)
            // Giving the request a markup and a price makes the loader load straight from the
            // token. Each resulting wrapper then reports the 1.5 price as its CPM.
            PangleBidLoader(bid.apply { adMarkup = "token"; price = 1.5 })
            idle()
            val ad = rec.ads.single()
            val listener = RecordingListener().also(ad::setListener)
            var clickable = View(activity)
            when (ad) {
                is PangleBannerAd -> clickable = ad.createView(bid, listener).also { assertEquals(listOf(-1, -2), it.layoutParams.run { listOf(width, height) }); activity.setContentView(it) }
                is PangleNativeAdContent -> {
                    val container = activity.window.decorView as ViewGroup
                    ad.onRenderedInView(container, container, NativeAdAssetViews().apply { callToActionView = clickable }, listener)
                    // A 50x30 px AdChoices view at density 2 is 25x15 dp.
                    assertEquals(listOf(50, 30), ad.createAdChoicesContentView(activity)!!.layoutParams.run { listOf(width, height) })
                }
                is MediationScreenAd -> ad.showScreen(listener).also { (ad as PAGAdInteractionListener).onAdClicked() }
            }
            idle()
            clickable.performClick()
            "${ad.costPerMille}/${ad.revenuePrecision}: ${listener.events.joinToString(" ")}"
        }
        // The expected strings follow the order of AdFormat.entries.
        assertEquals(listOf("1.5/1: impression clicked", "1.5/1: clicked impression dismissed", "1.5/1: clicked impression reward dismissed",
            "1.5/1: clicked impression dismissed", "1.5/1: impression clicked"), results)
    }

    @Test
    fun utilsChooseTheBannerSizeAndMapErrors() {
        val sizes = listOf(AdSize(400, 60, true, true), AdSize(400, 60, isInline = true), AdSize(728, 90), AdSize(300, 250), AdSize(468, 60))
        // Sizes found among the supported ones are kept. A 468x60 request falls back to 320x50.
        // The adaptive and inline 400x60 is cut to a 50 dp height, while the inline-only one keeps
        // 60.
        assertEquals(listOf("400x50", "400x60", "728x90", "300x250", "320x50"),
            sizes.map { AdUnitRequest(activity, BANNER, "u", it).getBannerSize().run { "${width}x$height" } })
        val codes = mapOf(10000 to 4, 20001 to 3, 601 to 9, -11 to 1, 50000 to 10, 50001 to 0)
        assertEquals(codes.values.toList(), codes.keys.map { toAdError(it, "m").code })
        // An unmapped code such as 50001 becomes code 0, and its message gains the original code.
        assertEquals("m Code: 50001", toAdError(50001, "m").message)
    }
}
