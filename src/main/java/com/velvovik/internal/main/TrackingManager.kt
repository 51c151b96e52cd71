/*
 * Builds tracking events as JSON objects and posts them to endpoint. The Event constructor opens
 * the object with event and trackingID, and attach can add unitId, format label and price. run
 * closes the object and sends the buffered text through HttpCallTask, so run must be the last call
 * on an Event, since it ends and closes the writer.
 */
package com.velvovik.internal.main

import android.util.JsonWriter
import com.velvovik.internal.content.BidContentRequest
import com.velvovik.internal.http.HttpCallTask
import com.velvovik.internal.http.setBody
import java.io.StringWriter
import okhttp3.Request

object TrackingManager {

    /**
     * Where events are sent; tracking is off while it is empty.
     */
    @JvmStatic
    var endpoint = ""

    fun createEvent(id: Int, trackingID: String): Event? {
        // Reads endpoint once, so the emptiness check and the event see the same URL.
        val url = endpoint
        if (url.isEmpty()) return null
        return Event(url, id, trackingID)
    }

    /**
     * A JSON event, sent when it runs.
     */
    class Event(private val url: String, id: Int, trackingID: String) : Runnable {
        private val buffer = StringWriter()
        val writer = JsonWriter(buffer)

        init {
            writer.beginObject()
            writer.name("event").value(id.toLong())
            writer.name("trackingID").value(trackingID)
        }

        fun attach(request: BidContentRequest) {
            writer.name("unitId").value(request.unitId)
            writer.name("format").value(request.format.label)
            writer.name("price").value(request.price)
        }

        override fun run() {
            writer.endObject()
            writer.close()
            HttpCallTask(Request.Builder().url(url).setBody(buffer.toString(), true), null).run()
        }
    }
}
