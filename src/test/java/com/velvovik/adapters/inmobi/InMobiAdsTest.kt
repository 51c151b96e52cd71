package com.velvovik.adapters.inmobi

import android.app.Activity
import android.os.Looper
import com.inmobi.ads.*
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode.NO_FILL
import com.inmobi.ads.listeners.BannerAdEventListener
import com.velvovik.internal.content.*
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.*
import com.velvovik.sdk.*
import com.velvovik.testing.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class InMobiAdsTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
    private fun plain(f: AdFormat) = AdUnitRequest(ctx, f, "u", AdSize(300, 250))

    @After
    fun reset() = InMobiInterstitial.rewardedPlacements.clear()

    /** The ads of a waterfall, two bid-response (plain, bid), a preload and its content request. */
    private fun loadAllPaths(f: AdFormat, create: (AdUnitRequest, Long) -> MediationAdBid): List<MediationAd> {
        val content = BidContentRequest(ctx, f, "u")
        val requests = listOf(plain(f), plain(f).apply { bidResponse = "m" }, BidContentRequest(ctx, f, "u").apply { adMarkup = "m" },
            BidContentRequest(ctx, f, "u"), content)
        val recs = requests.map { RecordingCallback().also(it::addLoadCallback) }
        val bidAd = requests.take(4).map { create(it, 7) }[3]
        idle()
        bidAd.loadAdContent(content, 1.0, 0)
        idle()
        val ads = recs.map { it.ads.single() }
        assertSame(bidAd, ads[3])
        assertEquals(listOf(false, false, false, true, false), ads.map { it is MediationAdBid })
        assertEquals(listOf(2, 1, 1, 1, 1), ads.map { it.revenuePrecision })
        assertEquals(List(5) { "creative-7" }, ads.map { it.creativeId })
        return ads
    }

    @Test
    fun bannerLoadsOnEachPathAndForwardsEvents() {
        val ad = loadAllPaths(AdFormat.BANNER, ::InMobiBannerAd)[4] as InMobiBannerWrapper
        val events = RecordingListener()
        ad.setListener(events)
        val banner = ad.createView(plain(AdFormat.BANNER), events) as InMobiBanner
        assertEquals(listOf(600, 500), banner.layoutParams.run { listOf(width, height) })
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(banner)
        idle()
        banner.performClick()
        // The stand-in banner never reports display or dismissal itself: the SDK's calls are made here.
        (banner.field("listener") as BannerAdEventListener).run { onAdDisplayed(banner); onAdDismissed(banner) }
        assertEquals(listOf("impression", "clicked", "showed", "dismissed"), events.events)
    }

    @Test
    fun interstitialShowsWithFreshCreativeRewardsAndFailsASecondShow() {
        InMobiInterstitial.rewardedPlacements += 7
        val ad = loadAllPaths(AdFormat.INTERSTITIAL, ::InMobiInterstitialAd)[4] as InMobiInterstitialWrapper
        val events = RecordingListener()
        val listener = object : MediationAdListener by events {
            override fun onAdShowed(ad: MediationAd) = events.onAdShowed(ad).also { events.events += "${ad.creativeId}" }
        }
        ad.creativeId = null
        ad.setListener(listener)
        repeat(2) { ad.showScreen(listener); idle() }
        assertEquals(listOf("showed", "creative-7", "impression", "reward", "dismissed", "failed:0"), events.events)
    }

    @Test
    fun preloadTakesTheFetchedPriceAndRequestsEndOnce() {
        val requests = listOf(BidContentRequest(ctx, AdFormat.BANNER, "u"), plain(AdFormat.BANNER))
        val recs = requests.map { RecordingCallback().also(it::addLoadCallback) }
        val listeners = listOf(InMobiBannerAd(requests[0], 7), InMobiBannerAd(requests[1], 0)).map { it.field("eventListener") as InMobiBannerListener }
        val view = InMobiBanner(ctx, 7)
        // As InMobi would report a priced fetch (the stand-in's bid is always 0), before its own answer.
        listeners[0].onAdFetchSuccessful(view, AdMetaInfo("c-1", 1.5))
        idle()
        listeners.forEach { it.onAdLoadFailed(view, InMobiAdRequestStatus(NO_FILL)) }
        assertEquals(listOf(listOf("success"), listOf("failure:10")), recs.map { it.events })
        assertEquals(listOf(1.5, 1, "c-1"), recs[0].ads[0].run { listOf(costPerMille, revenuePrecision, creativeId) })
    }
}
