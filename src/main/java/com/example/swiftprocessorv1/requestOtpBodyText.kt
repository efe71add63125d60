package com.example.swiftprocessorv1

import okhttp3.ResponseBody
import retrofit2.Response

// Reads the success body, falling back to the error body or an empty string.
fun requestOtpBodyText(resp: Response<ResponseBody>): String {
    // string() reads and closes the body, so it can be read only once.
    val good = resp.body()?.string()
    // Retrofit leaves body() null on non-2xx responses, so the error body is read.
    if (good != null) return good
    return resp.errorBody()?.string().orEmpty()
}
