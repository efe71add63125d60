package com.example.swiftprocessorv1

import com.google.gson.annotations.SerializedName

/** Reply of GET me.php; profile stays null when the reply has none. */
data class MeResponse(
    val status: String?,
    val profile: UserProfile?
)

data class UserProfile(
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("phone_number") val phoneNumber: String? = null,
    val autopay: Boolean? = null
)
