package com.example.swiftprocessorv1

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setAutopayInBackground(isChecked: Boolean) {
    try {
        // The response is discarded, so a non-success status also goes unnoticed.
        withContext(Dispatchers.IO) { updateAutopayRequest(isChecked) }
    } catch (e: Exception) {
        // Failures of the autopay update are ignored
    }
}
