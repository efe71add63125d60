package com.example.swiftprocessorv1

/** Request body for POST auth/request.php, which sends a one-time code to the phone. */
data class OtpRequestBody(
    val phone: String
)

/** Request body for POST auth/verify.php. */
data class OtpVerifyBody(
    val phone: String,
    val otp: String
)

/** Reply of both OTP endpoints; verify carries the profile once the code is accepted. */
data class OtpResponse(
    val status: String?,
    val message: String?,
    val profile: UserProfile? = null
)
