/*
 * Holds a JSON extraction result that Gson fills in, with snake_case keys mapped to camelCase
 * fields through SerializedName.
 */
package com.example.swiftprocessorv1

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a key absent from the JSON stays null. Callers
 * must null-check each field, including the nested payment and paymentResult objects and the
 * missingFields list.
 */
data class ExtractionResponse(
    val status: String? = null,
    val message: String? = null,
    val autopay: Boolean? = null,

    @SerializedName("saved_file")
    val savedFile: String? = null,

    @SerializedName("ocr_provider")
    val ocrProvider: String? = null,

    @SerializedName("payment_type")
    val paymentType: String? = null,

    @SerializedName("ocr_type")
    val ocrType: String? = null,

    val destination: String? = null,

    @SerializedName("destination_name")
    val destinationName: String? = null,

    val amount: Double? = null,

    @SerializedName("account_number")
    val accountNumber: String? = null,

    @SerializedName("account_required")
    val accountRequired: Boolean? = null,

    val confidence: Double? = null,

    val payment: OcrPayment? = null,

    @SerializedName("payment_result")
    val paymentResult: PaymentResult? = null,

    @SerializedName("missing_fields")
    val missingFields: List<String>? = null
)
