package com.example.swiftprocessorv1

import okhttp3.ResponseBody
import retrofit2.Response

// Reads the success body, falling back to the error body or an empty string.
fun verifyOtpBodyText(resp: Response<ResponseBody>): String {
    // string() consumes the body; a second read of this response would fail.
    val good = resp.body()?.string()
    // A null body() means a non-2xx response, so errorBody() is used instead.
    if (good != null) return good
    return resp.errorBody()?.string().orEmpty()
}
