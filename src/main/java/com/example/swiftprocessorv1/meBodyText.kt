package com.example.swiftprocessorv1

import okhttp3.ResponseBody
import retrofit2.Response

// Reads the success body, falling back to the error body or an empty string.
fun meBodyText(resp: Response<ResponseBody>): String {
    // string() closes the body, so this response cannot be read a second time.
    val good = resp.body()?.string()
    if (good != null) return good
    return resp.errorBody()?.string().orEmpty()
}
