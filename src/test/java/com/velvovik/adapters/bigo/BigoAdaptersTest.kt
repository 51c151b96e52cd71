/*
 * Tests the Bigo adapters through the Bigo SDK's AdLoader, whose lastRequest shows what each
 * adapter asked for. The tests cover what banner requests ask for, the event order of banner,
 * rewarded and splash ads, and how Bigo error codes map to CAS errors. loadBigo picks the adapter
 * by format and idles the main looper so that the result is recorded. RobolectricAdTest gives each
 * test the app, a resumed activity and a restored context service.
 */
package com.velvovik.adapters.bigo

import android.app.Activity
import android.os.Looper
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.*
import com.velvovik.mediation.api.*
import com.velvovik.mediation.core.*
import com.velvovik.sdk.AdFormat.*
import com.velvovik.sdk.AdSize
import com.velvovik.testing.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import sg.bigo.ads.api.*
import java.time.Duration

/** Loads [request] with the Bigo adapter of its format. */
internal fun loadBigo(request: AdUnitRequest) = RecordingCallback().also {
    // Added before the adapter starts, so no result is missed.
    request.addLoadCallback(it)
    // Any format other than BANNER and APP_OPEN, including INTERSTITIAL and NATIVE, goes to the
    // rewarded adapter.
    when (request.format) {
        BANNER -> BigoBannerAdapter(request)
        APP_OPEN -> BigoSplashAdapter(request)
        else -> BigoRewardedAdapter(request)
    }
    // Runs posted main-thread work so that the load result reaches the callback.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Robolectric tests with the app and an activity; each resets the context service. */
@RunWith(RobolectricTestRunner::class)
abstract class RobolectricAdTest {
    protected val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes one instance per test, so each test gets its own resumed activity.
     */
    protected val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun reset() { MediationAdFactory.contextService = ActivityContextService() }
}

class BigoAdaptersTest : RobolectricAdTest() {

    @Test
    fun bannerAsksSizesBidAndExtThenReportsEvents() {
        // Builds a banner adapter and returns the sizes, bid and ext of the request it gave
        // AdLoader.
        fun ask(size: AdSize, bid: String? = null, ext: String? = null): String {
            BigoBannerAdapter(AdUnitRequest(app, BANNER, "slot", size).apply {
                bidResponse = bid
                setParameter("mediation_ext", ext)
            })
            val asked = AdLoader.lastRequest as BannerAdRequest
            return "${asked.adSizes.map { "${it.width}x${it.height}" }} ${asked.bid} ${asked.ext}"
        }
        // An adaptive 300x250 asks only for 300x250 and passes bid and ext as given.
        assertEquals("[300x250] adm ext", ask(AdSize(300, 250, isAdaptive = true), "adm", "ext"))
        // An empty bid becomes null, and a non-adaptive 728x90 asks for 320x50.
        assertEquals("[320x50] null ext", ask(AdSize(728, 90), "", "ext"))
        // An adaptive 300x50 asks for 300x50 and 320x50, and with no ext a default JSON naming the
        // mediation and versions is sent.
        assertEquals("""[300x50, 320x50] null {"mediationName":"cas","mediationVersion":"4.5","adapterVersion":"5.8.0.0"}""",
            ask(AdSize(300, 50, isAdaptive = true)))
        val request = AdUnitRequest(app, BANNER, "slot")
        val ad = loadBigo(request).ads[0] as BigoBannerAd
        val listener = RecordingListener().also { ad.setListener(it) }
        // The click happens before the view is attached, which is why clicked is recorded before
        // impression.
        activity.setContentView(ad.createView(request, listener).apply { performClick() })
        // Bigo 1004 after loading is recorded as failed with code 3, the same code as the no-fill
        // mapping below.
        ad.onAdError(AdError(1004, "no fill"))
        assertEquals(listOf("clicked", "impression", "failed:3"), listener.events)
    }

    @Test
    fun rewardedAndSplashShowThenExpire() {
        // The splash request reads this logo id, which is checked below as 42.
        app.applicationInfo.logo = 42
        MediationAdFactory.contextService = FixedContextService(activity) // for the splash
        val expected = mapOf(REWARDED to listOf("showed", "impression", "reward", "dismissed", "failed:2"),
            APP_OPEN to listOf("showed", "impression", "dismissed", "failed:2"))
        for ((format, events) in expected) {
            val ad = loadBigo(AdUnitRequest(app, format, "slot").apply { targeting.appName = "My App" }).ads[0] as MediationScreenAd
            // Only the rewarded listener gets the activity; the splash takes its activity from the
            // context service.
            val listener = RecordingListener(format, activity.takeIf { format == REWARDED })
            ad.setListener(listener)
            ad.showScreen(listener)
            // After an hour of looper time, the second show records failed:2 instead of showing
            // again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
            ad.showScreen(listener)
            assertEquals(events, listener.events)
        }
        // lastRequest is the splash loaded last in the loop, carrying the app logo and the
        // targeting name.
        assertEquals("42 My App", (AdLoader.lastRequest as SplashAdRequest).run { "$appLogo $appName" })
        // A fresh splash, since the splashes loaded above have already been shown.
        val splash = loadBigo(AdUnitRequest(app, APP_OPEN, "slot")).ads[0] as BigoSplashAd
        val finished = RecordingListener(APP_OPEN).also { splash.setListener(it) }
        splash.onAdFinished() // the countdown ran out
        assertEquals(listOf("dismissed"), finished.events)
    }

    @Test
    fun bigoErrorsMapToCasErrors() {
        // Each Bigo code maps to a CAS code and message; the unmapped 1005 gets code 0, with the
        // Bigo code appended to the message.
        for ((bigo, cas) in mapOf(1003 to "9, No internet connection", 1017 to "6, Reached cap", 1004 to "3, No fill",
                2000 to "1, Ad expired", 1002 to "10, m", 1005 to "0, m (Bigo code 1005)"))
            assertEquals("AdError($cas)", "${AdError(bigo, "m").toCASError()}")
        // An empty slot id is a load error with code 10 and its own message.
        assertEquals("AdError(10, The slot id is empty)", "${loadBigo(AdUnitRequest(app, REWARDED, "")).errors[0]}")
    }
}
