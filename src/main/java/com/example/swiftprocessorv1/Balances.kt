/*
 * Account amounts mapped from snake_case JSON keys through Gson's SerializedName. Each amount is a
 * nullable Double that defaults to null when built in code.
 */
package com.example.swiftprocessorv1

import com.google.gson.annotations.SerializedName

data class Balances(
    @SerializedName("service_credits") val serviceCredits: Double? = null,
    @SerializedName("service_credits_total") val serviceCreditsTotal: Double? = null,
    @SerializedName("service_credits_reserved") val serviceCreditsReserved: Double? = null,
    @SerializedName("payment_balance") val paymentBalance: Double? = null,
    @SerializedName("escrow_balance") val escrowBalance: Double? = null
)
