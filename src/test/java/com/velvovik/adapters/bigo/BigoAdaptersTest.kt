package com.velvovik.adapters.bigo

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.ActivityContextService
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat.*
import com.velvovik.sdk.AdSize
import com.velvovik.testing.*
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import sg.bigo.ads.api.*
import java.time.Duration

/** Loads [request] with the Bigo adapter of its format (rewarded for interstitial). */
internal fun loadBigo(request: AdUnitRequest) = RecordingCallback().also {
    request.addLoadCallback(it)
    when (request.format) {
        BANNER -> BigoBannerAdapter(request)
        APP_OPEN -> BigoSplashAdapter(request)
        else -> BigoRewardedAdapter(request)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class BigoAdaptersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun showThenExpire(ad: MediationScreenAd, listener: RecordingListener): List<String> {
        ad.setListener(listener)
        ad.showScreen(listener)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        ad.showScreen(listener)
        return listener.events
    }

    @After
    fun reset() { MediationAdFactory.contextService = ActivityContextService() }

    @Test
    fun bannerAsksSizesBidAndExt() {
        fun ask(size: AdSize, bid: String? = null, ext: String? = null): BannerAdRequest {
            val request = AdUnitRequest(app, BANNER, "slot", size).apply { bidResponse = bid }
            ext?.let { request.setParameter("mediation_ext", it) }
            BigoBannerAdapter(request)
            return AdLoader.lastRequest as BannerAdRequest
        }
        fun sizes(size: AdSize) = ask(size).adSizes.map { "${it.width}x${it.height}" }
        assertEquals(listOf("300x250"), sizes(AdSize(300, 250, isAdaptive = true)))
        assertEquals(listOf("300x50", "320x50"), sizes(AdSize(300, 50, isAdaptive = true)))
        assertEquals(listOf("300x50", "320x50"), sizes(AdSize(300, 100, isInline = true)))
        assertEquals(listOf("320x50"), sizes(AdSize(728, 90)))
        assertEquals(null, ask(AdSize(320, 50), bid = "").bid)
        val given = ask(AdSize(320, 50), "adm", "my-ext")
        assertEquals("adm my-ext", "${given.bid} ${given.ext}")
        assertEquals("""{"mediationName":"cas","mediationVersion":"4.5","adapterVersion":"5.8.0.0"}""",
            ask(AdSize(320, 50)).ext)
    }

    @Test
    fun bannerAdReportsImpressionClickAndError() {
        val request = AdUnitRequest(app, BANNER, "slot")
        val ad = loadBigo(request).ads[0] as BigoBannerAd
        val listener = RecordingListener().also { ad.setListener(it) }
        val view = ad.createView(request, listener)
        (activity.window.decorView as ViewGroup).addView(view)
        view.performClick()
        ad.onAdError(AdError(1004, "no fill"))
        assertEquals(listOf("impression", "clicked", "failed:3"), listener.events)
    }

    @Test
    fun rewardedShowsWithRewardThenExpires() {
        val ad = loadBigo(AdUnitRequest(app, REWARDED, "slot")).ads[0] as BigoRewardedAd
        assertEquals(listOf("showed", "impression", "reward", "dismissed", "failed:2"),
            showThenExpire(ad, RecordingListener(REWARDED, activity)))
    }

    @Test
    fun splashSendsLogoAndNameShowsInContextActivityThenExpires() {
        app.applicationInfo.logo = 42
        val request = AdUnitRequest(app, APP_OPEN, "slot").apply { targeting.appName = "My App" }
        val ad = loadBigo(request).ads[0] as BigoSplashAd
        val asked = AdLoader.lastRequest as SplashAdRequest
        assertEquals("42 My App", "${asked.appLogo} ${asked.appName}")
        MediationAdFactory.contextService = FixedContextService(activity)
        assertEquals(listOf("showed", "impression", "dismissed", "failed:2"),
            showThenExpire(ad, RecordingListener(APP_OPEN)))
    }

    @Test
    fun bigoErrorsMapToCasErrors() {
        val cases = listOf(1003, 1011, 1025).map { it to 9 } + (1017 to 6) + (1004 to 3) + (2000 to 1) +
            listOf(1001, 1002, 1007, 1013, 1014, 1015, 1016, 1018, 1019, 1100).map { it to 10 } + (1005 to 0)
        for ((bigo, cas) in cases) assertEquals("$bigo", cas, AdError(bigo, "m").toCASError().code)
        assertEquals("m", AdError(1002, "m").toCASError().message)
        assertEquals("m (Bigo code 1005)", AdError(1005, "m").toCASError().message)
        val failed = loadBigo(AdUnitRequest(app, REWARDED, ""))
        assertEquals("failure:10 The slot id is empty", "${failed.events[0]} ${failed.errors[0].message}")
    }
}
