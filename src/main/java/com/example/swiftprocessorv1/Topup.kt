package com.example.swiftprocessorv1

/** Request body for POST payments/topup.php. */
data class TopupBody(
    val amount: Double
)

data class TopupResponse(
    val status: String?,
    val message: String?
)
