/*
 * Pairs a nullable status with a nullable Transaction for one reply.
 */
package com.example.swiftprocessorv1

data class TransactionDetailResponse(
    val status: String?,
    val transaction: Transaction?
)
