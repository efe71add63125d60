/*
 * Wraps the toggle state in an autopay update body, sends it through the shared API client and
 * returns the raw response.
 */
package com.example.swiftprocessorv1

import okhttp3.ResponseBody
import retrofit2.Response

internal suspend fun updateAutopayRequest(isChecked: Boolean): Response<ResponseBody> {
    return NetworkClient.api.updateAutopay(
        AutopayUpdateBody(isChecked)
    )
}
