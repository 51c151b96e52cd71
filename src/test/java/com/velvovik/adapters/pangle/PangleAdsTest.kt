package com.velvovik.adapters.pangle

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.reward.*
import com.velvovik.internal.content.*
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.*
import com.velvovik.sdk.AdFormat.*
import com.velvovik.sdk.nativead.NativeAdAssetViews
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
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun request(f: AdFormat, unit: String = "slot") = BidContentRequest(ctx, f, unit).let { it to RecordingCallback().also(it::addLoadCallback) }

    @After
    fun reset() = PAGConfig::class.java.getDeclaredField("userData").apply { isAccessible = true }.set(null, null)

    @Test
    fun pricedBidWinsWithItsWrapperOrNamesTheWinner() {
        val (bid, bidRec) = request(REWARDED)
        val loader = PangleBidLoader(bid)
        // Handed over as the Pangle SDK would, from a request whose ad reports price 2 and tag 55.
        val ad = PAGRewardedAd("slot", PAGRewardedRequest(ctx).apply { extraInfo += mapOf("price" to 2, "tag_id" to 55) })
        loader.onAdLoaded(ad)
        idle()
        val (content, rec) = request(REWARDED)
        loader.loadAdContent(content, 3.0, 0)
        assertEquals(3.0, ad.winPrice)
        for (a in listOf(bidRec.ads.single(), rec.ads.single() as PangleRewardedAd))
            assertEquals(listOf(2.0, 1, "55"), listOf(a.costPerMille, a.revenuePrecision, a.creativeId))
        assertSame(loader, bidRec.ads[0])

        val losses = mapOf(0 to 2, 9 to 100, 14 to 102, 5 to 103, 24 to 7).map { (network, reason) ->
            loader.noticeLoss(reason, 4.0, network)
            "${ad.lossBidder} ${ad.lossReason}"
        }
        assertEquals(listOf("admob 2", "fan 100", "is 102", "applovin 102", "pangle 1"), losses)
    }

    @Test
    fun bidTokenDeliversEachWrapperAtTheFloorAndItReportsEvents() {
        val results = AdFormat.values().map { format ->
            val (bid, rec) = request(format)
            bid.adMarkup = "token"
            bid.price = 1.5
            PangleBidLoader(bid)
            idle()
            val ad = rec.ads.single()
            val listener = RecordingListener()
            ad.setListener(listener)
            val container = FrameLayout(activity)
            var clickable = View(activity)
            when (ad) {
                is PangleBannerAd -> {
                    clickable = ad.createView(bid, listener)
                    assertEquals(listOf(-1, -2), clickable.layoutParams.run { listOf(width, height) })
                    container.addView(clickable)
                }
                is PangleNativeAdContent -> {
                    assertEquals(listOf("slot", true, false), listOf(ad.headline, ad.hasMediaContent, ad.hasVideoContent))
                    ad.onRenderedInView(container, container, NativeAdAssetViews().apply { callToActionView = clickable }, listener)
                    assertEquals(listOf(50, 30), ad.createAdChoicesContentView(ctx)!!.layoutParams.run { listOf(width, height) })
                }
                is MediationScreenAd -> ad.showScreen(listener).also { (ad as PAGAdInteractionListener).onAdClicked() }
            }
            activity.setContentView(container)
            idle()
            clickable.performClick()
            "${ad.javaClass.simpleName} ${ad.costPerMille}/${ad.revenuePrecision}: ${listener.events.joinToString(" ")}"
        }
        assertEquals(listOf("PangleBannerAd 1.5/1: impression clicked", "PangleInterstitialAd 1.5/1: clicked impression dismissed",
            "PangleRewardedAd 1.5/1: clicked impression reward dismissed", "PangleAppOpenAd 1.5/1: clicked impression dismissed",
            "PangleNativeAdContent 1.5/1: impression clicked"), results)
    }

    @Test
    fun loadFailuresAreMappedAndOnlyAGivenUserDataIsApplied() {
        val recs = listOf(request(NATIVE), request(NATIVE, ""), request(NATIVE), request(NATIVE))
        PangleBidLoader(recs[0].first.apply { setParameter("pag_config_user_data", "[u]") }).loadAdContent(recs[3].first, 1.0, 0)
        PangleBidLoader(recs[1].first)
        PangleBidLoader(recs[2].first).onAdLoaded(null)
        idle()
        val errors = recs.map { it.second.errors.single() }
        assertEquals(listOf(10, 10, 3, 0), errors.map { it.code })
        assertEquals("Not bidding placement, Invalid slot id, Bid client is null", listOf(0, 1, 3).joinToString { errors[it].message })
        assertEquals("[u]", PAGConfig.getUserData())
    }

    @Test
    fun utilsChooseTheBannerSizeAndMapErrors() {
        val sizes = listOf(AdSize(400, 60, true, true), AdSize(400, 60, isInline = true), AdSize(728, 90), AdSize(300, 250), AdSize(468, 60))
        assertEquals(listOf("400x50", "400x60", "728x90", "300x250", "320x50"),
            sizes.map { AdUnitRequest(ctx, BANNER, "u", it).getBannerSize().run { "${width}x$height" } })
        val codes = mapOf(10000 to 4, 20001 to 3, -16 to 3, 601 to 9, 602 to 9, -2 to 9, -11 to 1, 40000 to 10, 50000 to 10, 50001 to 0)
        assertEquals(codes.values.toList(), codes.keys.map { toAdError(it, "m").code })
        assertEquals(listOf("m", "m Code: 7"), listOf(toAdError(45000, "m").message, toAdError(7, "m").message))
    }
}
