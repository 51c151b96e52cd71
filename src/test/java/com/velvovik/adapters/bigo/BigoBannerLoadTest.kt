/*
 * Checks that a Bigo banner adapter reports its load only after the main looper runs, not inside
 * its constructor. It then checks that the loaded ad builds a view whose layout size is in pixels,
 * taken from the dp size it loaded.
 */
package com.velvovik.adapters.bigo

import android.os.Looper
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.testing.RecordingCallback
import com.velvovik.testing.RecordingListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class BigoBannerLoadTest {

    @Test
    fun bannerLoadsAndItsViewTakesTheLoadedSizeInPx() {
        val request = AdUnitRequest(RuntimeEnvironment.getApplication(), AdFormat.BANNER, "bigo-slot")
        val callback = RecordingCallback()
        request.addLoadCallback(callback)

        BigoBannerAdapter(request)
        assertEquals(emptyList<String>(), callback.events)
        // Running the queued main-looper work is what delivers the load result, so the empty list
        // above shows the result is posted rather than delivered directly.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("success"), callback.events)
        val ad = callback.ads[0] as BigoBannerAd
        // The view is built from the same request the adapter loaded with, so its size follows
        // that request's banner size.
        val view = ad.createView(request, RecordingListener())
        // The stand-in loads the first requested size, a 320x50 dp banner; xhdpi is density 2.
        assertEquals(640, view.layoutParams.width)
        assertEquals(100, view.layoutParams.height)
    }
}
