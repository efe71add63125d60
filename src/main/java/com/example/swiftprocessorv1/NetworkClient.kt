package com.example.swiftprocessorv1

import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkClient {

    /** code is -1 when the probe failed before any reply. */
    data class HealthProbeResult(
        val code: Int,
        val body: String,
        val healthy: Boolean,
        val challenge: Boolean
    )

    private val client = HttpClientFactory()

    val api: ExtractionApi = Retrofit.Builder()
        .baseUrl(BuildConfig.BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ExtractionApi::class.java)

    /** Healthy: a 2xx JSON reply; an HTML page is a firewall's challenge. Throws on I/O failure. */
    fun executeHealthProbe(): HealthProbeResult {
        val request = Request.Builder().url(BuildConfig.BASE_URL + "health.php").build()
        client.newCall(request).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            val type = resp.header("Content-Type").orEmpty()
            val html = "html" in type || body.trimStart().startsWith("<")
            return HealthProbeResult(resp.code, body, resp.isSuccessful && "json" in type, html)
        }
    }
}
