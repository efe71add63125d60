package com.example.swiftprocessorv1

import com.google.gson.annotations.SerializedName

/** The payment that the OCR read from the photo; fields it could not read stay null. */
data class OcrPayment(
    @SerializedName("payment_type") val paymentType: String? = null,
    val destination: String? = null,
    @SerializedName("account_number") val accountNumber: String? = null,
    val amount: Double? = null
)

/** Outcome of initiating a payment. */
data class PaymentResult(
    val status: String? = null,
    val message: String? = null
)
