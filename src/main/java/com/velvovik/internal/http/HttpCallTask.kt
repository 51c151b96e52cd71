package com.velvovik.internal.http

import okhttp3.Request
import org.json.JSONObject

/**
 * Code 0 with an error set means the call failed before any response.
 */
class HttpResult(val code: Int, val json: JSONObject?, val error: Throwable?)

fun interface HttpCallback {
    fun onReceiveHttpResponse(result: HttpResult)
}

/**
 * Sends the request and hands the result, with the body as JSON when it is a JSON object, to the
 * callback.
 */
class HttpCallTask(
    private val builder: Request.Builder,
    private val callback: HttpCallback?,
    private val timeoutMillis: Int = HttpUtils.DEFAULT_TIMEOUT_MILLIS
) : Runnable {

    override fun run() {
        val result = try {
            HttpUtils.send(builder, null, timeoutMillis).use { response ->
                val body = HttpUtils.readBody(response)
                // A body that is empty or not a JSON object gives null json but keeps the status
                // code.
                val json = body?.let { runCatching { JSONObject(it) }.getOrNull() }
                HttpResult(response.code, json, null)
            }
        } catch (e: Exception) {
            // Any exception, including a timeout, becomes code 0 with the error, so a set callback
            // still gets a result.
            HttpResult(0, null, e)
        }
        callback?.onReceiveHttpResponse(result)
    }
}
