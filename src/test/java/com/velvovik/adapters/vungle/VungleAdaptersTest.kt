/*
 * Covers the Vungle banner, full-screen and native adapters under Robolectric at density 2. Every
 * request records into one shared callback. The global context service and the static inline
 * placement set are restored after each test, because tests change them. Tests idle the main
 * looper so that loads, shows and deferred teardown run, then send late or repeated SDK callbacks
 * to check that they are ignored.
 */
package com.velvovik.adapters.vungle

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdFormat.*
import com.velvovik.sdk.AdSize
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.velvovik.testing.*
import com.vungle.ads.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class VungleAdaptersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val savedService = MediationAdFactory.contextService
    /**
     * Shared by every request made in a test, so assertions count results across all of that
     * test's loads.
     */
    private val callback = RecordingCallback()

    @After
    fun reset() {
        MediationAdFactory.contextService = savedService
        VungleAds.inlinePlacements.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun request(format: AdFormat, id: String, size: AdSize = AdSize(320, 50)) =
        AdUnitRequest(app, format, id, size).also { it.addLoadCallback(callback) }

    private fun banner(id: String, size: AdSize = AdSize(320, 50)) =
        VungleBannerAd().also { it.loadAdUI(request(BANNER, id, size)) }

    /**
     * The view is built with a separate 320x50 request, yet the sizes asserted below follow the
     * banner's own loaded request.
     */
    private fun VungleBannerAd.view() = createView(request(BANNER, "v"), RecordingListener()) as VungleBannerView

    @Test
    fun bannerLoadsOnceGivesItsViewAndFinishesOnDestroy() {
        val ad = banner("ban")
        idle()
        assertEquals("creative-ban", ad.creativeId)
        ad.onAdLoaded(BaseAd(app, "ban")) // a late second answer
        // Only one result reaches the request despite the second answer.
        assertEquals(listOf("success"), callback.events)
        val view = ad.view()
        assertEquals(640, view.layoutParams.width)

        ad.destroy()
        // Destroy detaches the view's listener at once; the listener set again just after is
        // cleared by the deferred finish.
        assertNull(view.adListener)
        view.adListener = ad
        idle() // finishAd runs now, on the main looper
        assertNull(view.adListener)
    }

    @Test
    fun bannerSizeIsAdaptiveOnlyForInlinePlacements() {
        // Only placements in inlinePlacements may keep adaptive or inline sizes.
        VungleAds.inlinePlacements += "inline"
        val got = listOf(
            "inline" to AdSize(360, 60, isAdaptive = true),
            "inline" to AdSize(400, 120, isInline = true),
            "inline" to AdSize(728, 90),
            "fixed" to AdSize(300, 250, isAdaptive = true),
            "fixed" to AdSize(360, 60, isInline = true),
        ).map { (id, size) ->
            val v = banner(id, size).view()
            "${v.adSize.width}x${v.adSize.height} ${v.layoutParams.width}x${v.layoutParams.height}"
        }
        // An inline placement keeps 360x60 and 400x120, with a match-parent by wrap-content
        // layout. A fixed 728x90 is laid out at 1456x180 px. A fixed placement asking for an
        // inline 360x60 gets a 320x50 banner, while its layout still measures the requested 360x60
        // dp, which is 720x120 px.
        assertEquals(listOf("360x60 -1x-2", "400x120 -1x-2", "728x90 1456x180", "300x250 600x500", "320x50 720x120"), got)
    }

    @Test
    fun bannerLoadFailureReachesTheRequestOnce() {
        // An empty placement id makes the load fail.
        val ad = banner("")
        idle()
        ad.onAdFailedToLoad(BaseAd(app, ""), VungleError(VungleError.NO_SERVE, "late"))
        // The late failure adds nothing, leaving one failure with code 10.
        assertEquals(listOf("failure:10"), callback.events)
    }

    @Test
    fun fullScreenLoadsAndPlaysInTheActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediationAdFactory.contextService = FixedContextService(activity)
        for (rewarded in listOf(false, true)) {
            val req = request(if (rewarded) REWARDED else INTERSTITIAL, "fs")
            val ad = if (rewarded) VungleFullscreenAd(RewardedAd(app, "fs"), req) else VungleFullscreenAd(req)
            idle()
            assertEquals("creative-fs", ad.creativeId)
            val rec = RecordingListener(req.format)
            ad.setListener(rec)
            ad.showScreen(rec)
            idle()
            ad.onAdClicked(BaseAd(app, "fs"))
            ad.showScreen(rec) // already played: fails
            idle()
            val reward = if (rewarded) "reward," else ""
            // The click arrives after dismissal yet is still recorded, and the second show fails
            // with code 0.
            assertEquals("showed,impression,${reward}dismissed,clicked,failed:0", rec.events.joinToString(","))
        }
        // Both full-screen loads report to the shared callback.
        assertEquals(listOf("success", "success"), callback.events)
    }

    @Test
    fun nativeLoadsContentAndRegistersItsViewsOnce() {
        VungleNativeAdLoader(request(NATIVE, "nat"))
        idle()
        val content = callback.ads.single() as VungleNativeAdContent
        assertEquals("creative-nat", content.creativeId)
        content.run { assertEquals(listOf("Title of nat", "Install", 4.5, "https://icons.example/nat.png"), listOf(headline, callToAction, starRating, "$iconUri")) }
        VungleNativeAdContent(NativeAd(app, "n")).run { assertEquals(setOf(null), setOf(headline, callToAction, iconUri)) } // blank assets are absent
        val rec = RecordingListener(NATIVE)
        content.setListener(rec)
        val root = FrameLayout(app)
        val first = View(app)
        val second = View(app)
        content.onRenderedInView(root, root, NativeAdAssetViews().apply { clickableViews += first }, rec)
        assertEquals(40, content.createAdChoicesContentView(app).layoutParams.width) // 20 dp
        // The media view built by the content is clickable itself and reports a click.
        content.createMediaContentView(app).performClick()
        content.onRenderedInView(root, root, NativeAdAssetViews().apply { clickableViews += second }, rec)
        first.performClick() // still registered with the SDK
        second.performClick()
        // Three clicks are recorded: the media view, the first view (still registered after the
        // second render), and the second view.
        assertEquals(listOf("clicked", "clicked", "clicked"), rec.events)

        content.destroy()
        // Destroy defers unregistering, so the first view keeps its click listener until the main
        // looper runs.
        assertTrue(first.hasOnClickListeners())
        idle()
        assertFalse(first.hasOnClickListeners())
    }

    @Test
    fun vungleErrorsMapToAdErrors() {
        val got = VungleError.run { listOf(NO_SERVE, NETWORK_ERROR, NETWORK_TIMEOUT, INVALID_PLACEMENT_ID, AD_EXPIRED, AD_NOT_LOADED) }
            .map { toAdError(VungleError(it, "m")).run { "$code $message" } }
        // Known codes get fixed messages. An invalid placement keeps the SDK message. An unknown
        // code becomes 0, with its Vungle code appended.
        assertEquals(listOf("3 No fill", "9 No internet connection", "8 Timeout", "10 m", "1 Ad expired", "0 m (Vungle code 2)"), got)
    }
}
