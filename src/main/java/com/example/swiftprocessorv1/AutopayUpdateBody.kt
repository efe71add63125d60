/*
 * Request body that carries the wanted autopay flag, sent by updateAutopay to me.php.
 */
package com.example.swiftprocessorv1

data class AutopayUpdateBody(
    val autopay: Boolean
)
