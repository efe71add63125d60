/*
 * Sends the payment-initiation body through the shared API client and returns the raw, unparsed
 * response.
 */
package com.example.swiftprocessorv1

import okhttp3.ResponseBody
import retrofit2.Response

internal suspend fun initiatePaymentRequest(body: InitiatePaymentBody): Response<ResponseBody> {
    return NetworkClient.api.initiatePayment(body)
}
