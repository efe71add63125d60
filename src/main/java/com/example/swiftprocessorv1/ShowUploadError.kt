/*
 * Hides the processing card, brings back the pay button, and shows the exception message in an
 * error dialog.
 */
package com.example.swiftprocessorv1

import android.view.View

internal fun HomePayFragment.showUploadError(e: Exception) {
    processingCard.visibility = View.GONE
    swiftPayButton.visibility = View.VISIBLE
    showErrorDialog("Network error: ${e.message}")
}
