/*
 * Sends the activity's enteredPhone with the given otp to verifyOtp, returning the raw response.
 */
package com.example.swiftprocessorv1

import okhttp3.ResponseBody
import retrofit2.Response

suspend fun LoginActivity.verifyOtpResponse(otp: String): Response<ResponseBody> =
    NetworkClient.api.verifyOtp(OtpVerifyBody(enteredPhone, otp))
