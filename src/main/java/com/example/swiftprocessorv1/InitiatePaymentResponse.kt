/*
 * Holds a payment reply read by Gson, mapping snake_case JSON keys onto properties.
 */
package com.example.swiftprocessorv1

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable, so keys missing from the JSON read as null.
 */
data class InitiatePaymentResponse(
    val status: String?,
    val message: String?,
    @SerializedName("payment_type") val paymentType: String? = null,
    val amount: Double? = null,
    @SerializedName("payment_result") val paymentResult: PaymentResult? = null
)
