/*
 * Sends the autopay toggle on the IO dispatcher, and turns any exception other than cancellation
 * into false.
 */
package com.example.swiftprocessorv1

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Returns whether the server applied the change. */
internal suspend fun setAutopayInBackground(isChecked: Boolean): Boolean {
    return try {
        withContext(Dispatchers.IO) { updateAutopayRequest(isChecked).isSuccessful }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        false
    }
}
