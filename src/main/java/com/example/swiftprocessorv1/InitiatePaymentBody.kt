/*
 * Carries a payment request for Gson, whose annotations map properties to snake_case JSON keys.
 */
package com.example.swiftprocessorv1

import com.google.gson.annotations.SerializedName

/**
 * Only paymentType and amount must be given; the rest default to null.
 */
data class InitiatePaymentBody(
    @SerializedName("payment_type") val paymentType: String,
    val amount: Double,
    @SerializedName("till_number") val tillNumber: String? = null,
    @SerializedName("paybill_number") val paybillNumber: String? = null,
    @SerializedName("account_number") val accountNumber: String? = null,
    @SerializedName("recipient_phone") val recipientPhone: String? = null,
    val phone: String? = null
)
