/*
 * Reply to an autopay update, with status, message and the resulting autopay flag, each of them
 * nullable.
 */
package com.example.swiftprocessorv1

data class AutopayUpdateResponse(
    val status: String?,
    val message: String?,
    val autopay: Boolean?
)
