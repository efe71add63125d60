/*
 * Calls getMe on NetworkClient.api and returns the raw response, body unread.
 */
package com.example.swiftprocessorv1

import okhttp3.ResponseBody
import retrofit2.Response

suspend fun fetchMeResponse(): Response<ResponseBody> =
    NetworkClient.api.getMe()
