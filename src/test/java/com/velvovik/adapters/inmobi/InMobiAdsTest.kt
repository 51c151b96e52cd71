/*
 * Loads InMobi banner and interstitial wrappers through every request path: waterfall, bid
 * response, bid preload followed by a content load, and an invalid placement. It checks the type,
 * precision and creative of what each path delivers. The wrapper loaded into the content request
 * is then rendered or shown to confirm that events are forwarded. rewardedPlacements is shared
 * state, so it is cleared after each test.
 */
package com.velvovik.adapters.inmobi

import android.app.Activity
import android.os.Looper
import com.inmobi.ads.*
import com.velvovik.internal.content.*
import com.velvovik.mediation.api.*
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
    private fun plain(f: AdFormat) = AdUnitRequest(ctx, f, "u", AdSize(300, 250))

    @After
    fun reset() = InMobiInterstitial.rewardedPlacements.clear()

    /** Loads a waterfall, a bid response, a preload and its content request (returned); an invalid placement fails once. */
    private fun loadAllPaths(f: AdFormat, create: (AdUnitRequest, Long) -> MediationAdBid): MediationAd {
        val content = BidContentRequest(ctx, f, "u")
        val requests = listOf(plain(f), plain(f).apply { bidResponse = "m" }, BidContentRequest(ctx, f, "u"), content, plain(f))
        val recs = requests.map { RecordingCallback().also(it::addLoadCallback) }
        // Placement 7 serves the first three requests; only the third, the preload, yields the bid
        // ad that later fills the content request.
        val bidAd = requests.take(3).map { create(it, 7) }[2]
        // Placement 0 is the invalid one; its request fails once with code 10.
        create(requests[4], 0)
        idle()
        bidAd.loadAdContent(content, 1.0, 0)
        idle()
        assertEquals(listOf("failure:10"), recs[4].events)
        val ads = recs.take(4).map { it.ads.single() }
        assertEquals(listOf(false, false, true, false), ads.map { it is MediationAdBid })
        // Only the plain waterfall load reports revenue precision 2; the bid response, preload and
        // content paths report 1.
        assertEquals(listOf(2, 1, 1, 1), ads.map { it.revenuePrecision })
        assertEquals("creative-7", ads[2].creativeId)
        return ads[3]
    }

    @Test
    fun bannerLoadsOnEachPathAndForwardsEvents() {
        val ad = loadAllPaths(AdFormat.BANNER, ::InMobiBannerAd) as InMobiBannerWrapper
        val events = RecordingListener().also(ad::setListener)
        val banner = ad.createView(plain(AdFormat.BANNER), events)
        // A 300x250 dp banner at xhdpi density 2 gives a layout of 600x500 px.
        assertEquals(listOf(600, 500), banner.layoutParams.run { listOf(width, height) })
        // Attaching the banner to a live activity window is what produces the impression before
        // the click.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(banner)
        idle()
        banner.performClick()
        assertEquals(listOf("impression", "clicked"), events.events)
    }

    @Test
    fun interstitialShowsWithFreshCreativeRewardsAndFailsASecondShow() {
        // Marking placement 7 as rewarded is what adds the "reward" event to the expected list.
        InMobiInterstitial.rewardedPlacements += 7
        val ad = loadAllPaths(AdFormat.INTERSTITIAL, ::InMobiInterstitialAd) as InMobiInterstitialWrapper
        val events = RecordingListener()
        val listener = object : MediationAdListener by events {
            override fun onAdShowed(ad: MediationAd) { events.events += "showed ${ad.creativeId}" }
        }
        // Clearing the id shows that showing fills it again: the showed event still carries
        // creative-7.
        ad.creativeId = null
        ad.setListener(listener)
        // The second show of an already played interstitial fails with code 0.
        repeat(2) { ad.showScreen(listener); idle() }
        assertEquals(listOf("showed creative-7", "impression", "reward", "dismissed", "failed:0"), events.events)
    }
}
