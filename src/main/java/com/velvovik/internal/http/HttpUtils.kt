/*
 * Sends HTTP calls synchronously through one shared OkHttp client with a per-call timeout. It also
 * reads response bodies as text and builds JSON POST bodies.
 */
package com.velvovik.internal.http

import android.util.Log
import com.velvovik.internal.services.AppServices
import com.velvovik.mediation.MediationLogger
import com.velvovik.mediation.debug
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object HttpUtils {

    const val DEFAULT_TIMEOUT_MILLIS = 10000

    private val client = OkHttpClient()

    fun send(builder: Request.Builder, logger: MediationLogger?, timeoutMillis: Int = DEFAULT_TIMEOUT_MILLIS): Response {
        val request = builder.build()
        if (logger != null && AppServices.isDebugNetworkEnabled) {
            logger.debug("(D) ${request.method} ${request.url}", Log.DEBUG)
        }
        // The derived client shares the base client's pool and threads; only the call timeout
        // differs. execute blocks the calling thread and throws IOException on failure.
        return client.newBuilder()
            .callTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .build()
            .newCall(request)
            .execute()
    }

    /**
     * The body is closed after it is read; the result is null when the response has no body.
     */
    fun readBody(response: Response): String? = response.body?.use { it.string() }
}

/**
 * A POST of the JSON body; a standard OpenRTB bid also names its version.
 */
fun Request.Builder.setBody(body: String, isStandard: Boolean): Request.Builder {
    // Only standard bids carry the version header.
    if (isStandard) header("x-openrtb-version", "2.5")
    return post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
}
