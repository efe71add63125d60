package com.example.swiftprocessorv1

import okhttp3.ResponseBody
import retrofit2.Response

// Reads the success body, falling back to the error body or an empty string.
fun balanceBodyText(resp: Response<ResponseBody>): String {
    // The body can be read only once, because string() closes it after reading.
    val good = resp.body()?.string()
    if (good != null) return good
    return resp.errorBody()?.string().orEmpty()
}
