// Stand-in for the Vungle (Liftoff Monetize) SDK: only the members this project calls; no network traffic.
package com.vungle.ads.internal.ui.view

import android.content.Context
import android.widget.FrameLayout

/** Where a native ad's media plays; the stand-in's creative has none, so it stays empty. */
class MediaView(context: Context) : FrameLayout(context)
