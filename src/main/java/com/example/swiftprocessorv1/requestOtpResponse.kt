/*
 * Wraps the phone in OtpRequestBody and returns requestOtp's raw response unread.
 */
package com.example.swiftprocessorv1

import okhttp3.ResponseBody
import retrofit2.Response

suspend fun requestOtpResponse(phone: String): Response<ResponseBody> =
    NetworkClient.api.requestOtp(OtpRequestBody(phone))
