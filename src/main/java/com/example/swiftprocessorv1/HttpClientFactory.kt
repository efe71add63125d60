/*
 * Builds an OkHttpClient that passes each request through HttpClientInterceptor, with sixty-second
 * connect, read and write timeouts.
 */
package com.example.swiftprocessorv1

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object HttpClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        // Each call builds a new client rather than reusing one.
        return OkHttpClient.Builder()
            .addInterceptor(HttpClientInterceptor())
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .build()
    }
}
