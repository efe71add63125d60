/*
 * Calls getBalance on NetworkClient.api and returns the raw response, body unread.
 */
package com.example.swiftprocessorv1

import okhttp3.ResponseBody
import retrofit2.Response

suspend fun fetchBalanceResponse(): Response<ResponseBody> =
    NetworkClient.api.getBalance()
