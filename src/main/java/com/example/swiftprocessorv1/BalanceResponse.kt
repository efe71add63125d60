/*
 * Balance reply made of a status and a nested Balances object, both nullable.
 */
package com.example.swiftprocessorv1

data class BalanceResponse(
    val status: String?,
    val balances: Balances?
)
