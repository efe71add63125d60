/*
 * Retrofit interface for the backend. Each suspend function maps to one endpoint relative to the
 * base URL and returns the raw Response<ResponseBody>, which leaves status checks and JSON parsing
 * to callers.
 */
package com.example.swiftprocessorv1

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/** Ретрофит-интерфейс */
interface ExtractionApi {

    /**
     * Multipart upload to the base URL itself. Retrofit leaves the optional phone, amount and
     * autopay parts out of the request when they are null.
     */
    @Multipart
    @POST(".")
    suspend fun uploadDocument(
        @Part image: MultipartBody.Part,
        @Part("phone") phone: RequestBody? = null,
        @Part("amount") amount: RequestBody? = null,
        @Part("autopay") autopay: RequestBody? = null
    ): Response<ResponseBody>

    @GET("balance.php")
    suspend fun getBalance(): Response<ResponseBody>

    @GET("me.php")
    suspend fun getMe(): Response<ResponseBody>

    @POST("me.php")
    suspend fun updateAutopay(@Body body: AutopayUpdateBody): Response<ResponseBody>

    @POST("auth/request.php")
    suspend fun requestOtp(@Body body: OtpRequestBody): Response<ResponseBody>

    @POST("auth/verify.php")
    suspend fun verifyOtp(@Body body: OtpVerifyBody): Response<ResponseBody>

    /**
     * A null type or status is left out of the query, and the defaults fetch the first 20 items.
     */
    @GET("transactions.php")
    suspend fun getTransactions(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
        @Query("type") type: String? = null,
        @Query("status") status: String? = null
    ): Response<ResponseBody>

    /**
     * Same endpoint as the list, but it selects a single transaction by its id query parameter.
     */
    @GET("transactions.php")
    suspend fun getTransaction(@Query("id") id: Int): Response<ResponseBody>

    @POST("payments/initiate.php")
    suspend fun initiatePayment(@Body body: InitiatePaymentBody): Response<ResponseBody>

    @POST("payments/topup.php")
    suspend fun topup(@Body body: TopupBody): Response<ResponseBody>

    @POST("auth/logout.php")
    suspend fun logout(): Response<ResponseBody>
}
