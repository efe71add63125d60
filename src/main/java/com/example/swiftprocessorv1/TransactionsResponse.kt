/*
 * Gson model of one transactions page reply; every field may be null.
 */
package com.example.swiftprocessorv1

data class TransactionsResponse(
    val status: String?,
    val transactions: List<Transaction>?,
    val count: Int?,
    val limit: Int?,
    val offset: Int?
)
