/*
 * Hides the processing card, then passes the status code and body on to the server-response
 * handler.
 */
package com.example.swiftprocessorv1

import android.view.View

internal fun HomePayFragment.showUploadResult(code: Int, responseBody: String) {
    processingCard.visibility = View.GONE
    handleServerResponse(code, responseBody)
}
