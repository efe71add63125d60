/*
 * Carries one transaction as Gson decodes it: @SerializedName maps snake_case JSON keys to
 * camelCase properties, and every property is nullable with a null default, so absent keys simply
 * stay null.
 */
package com.example.swiftprocessorv1

import com.google.gson.annotations.SerializedName

/**
 * Amount and fee are Double, and timestamps stay raw strings; TransactionAdapter shows createdAt
 * exactly as received.
 */
data class Transaction(
    val id: Int? = null,
    @SerializedName("transaction_type") val transactionType: String? = null,
    val amount: Double? = null,
    @SerializedName("fee_charged") val feeCharged: Double? = null,
    val currency: String? = null,
    val status: String? = null,
    @SerializedName("reference_number") val referenceNumber: String? = null,
    @SerializedName("phone_number") val phoneNumber: String? = null,
    @SerializedName("destination_type") val destinationType: String? = null,
    @SerializedName("destination_number") val destinationNumber: String? = null,
    @SerializedName("account_number") val accountNumber: String? = null,
    val description: String? = null,
    @SerializedName("mpesa_receipt") val mpesaReceipt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("completed_at") val completedAt: String? = null
)
