/*
 * Reads the success body as text, falling back to the error body, then to an empty string.
 */
package com.example.swiftprocessorv1

import okhttp3.ResponseBody
import retrofit2.Response

internal fun extractRawBody(resp: Response<ResponseBody>): String =
    resp.body()?.string() ?: resp.errorBody()?.string().orEmpty()
