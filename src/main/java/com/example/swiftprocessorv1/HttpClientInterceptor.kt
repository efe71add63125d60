/*
 * Each request carries the WebView cookies stored for its URL, and each Set-Cookie of the reply
 * goes back into that store, so cookies set by the WebView or by the API are seen by both.
 */
package com.example.swiftprocessorv1

import android.webkit.CookieManager
import okhttp3.Interceptor
import okhttp3.Response

/** Shares WebView's cookie store, with its challenge and session cookies, with OkHttp. */
class HttpClientInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val cookies = CookieManager.getInstance()
        val url = chain.request().url.toString()
        val pairs = cookies.getCookie(url).orEmpty().split(";")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .associate { it.substringBefore("=") to it.substringAfter("=", "") }
        val request = if (pairs.isEmpty()) chain.request() else chain.request().newBuilder()
            .header("Cookie", pairs.entries.joinToString("; ", transform = CookiePairFormatter.INSTANCE))
            .build()
        val response = chain.proceed(request)
        response.headers("Set-Cookie").forEach { cookies.setCookie(url, it) }
        return response
    }
}
