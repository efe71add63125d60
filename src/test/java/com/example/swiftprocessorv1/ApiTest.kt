/*
 * Runs the API against the test backend from BackendTest: one signed-in walk through every
 * endpoint, refusals without a session or for another account's transaction, and the three
 * outcomes of the health probe.
 */
package com.example.swiftprocessorv1

import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class ApiTest : BackendTest() {
    private val api = NetworkClient.api

    private inline fun <reified T> Response<ResponseBody>.parse(): T = Gson().fromJson(extractRawBody(this), T::class.java)

    @Test
    fun eachCallReachesTheBackendWithTheSessionCookie() = runBlocking {
        // 25 credits before the payment; the 10-credit fee leaves the 15 checked below.
        backend.signIn().credits = 25.0
        assertEquals("0712345678", api.getMe().parse<MeResponse>().profile?.phoneNumber)
        assertEquals(true, api.updateAutopay(AutopayUpdateBody(true)).parse<AutopayUpdateResponse>().autopay)
        val paid = api.initiatePayment(InitiatePaymentBody("till", 150.0, tillNumber = "123456")).parse<InitiatePaymentResponse>()
        assertEquals("pending", paid.paymentResult?.status)
        assertEquals(15.0, api.getBalance().parse<BalanceResponse>().balances?.serviceCredits)
        assertEquals("success", api.topup(TopupBody(100.0)).parse<TopupResponse>().status)

        val listed = api.getTransactions().parse<TransactionsResponse>().transactions!!
        // Newest first: the top-up made last is listed ahead of the till payment.
        assertEquals(listOf("service_topup", "lipa_till"), listed.map { it.transactionType })
        assertEquals(listed[1], api.getTransaction(listed[1].id!!).parse<TransactionDetailResponse>().transaction)

        // The photo is plain text, which the backend reads into the payment checked below.
        val photo = MultipartBody.Part.createFormData("image", "till.jpg", "Till No: 555123 KES 40".toByteArray().toRequestBody())
        val read = api.uploadDocument(photo, autopay = "false".toRequestBody()).parse<ExtractionResponse>()
        assertEquals(OcrPayment("till", "555123", null, 40.0), read.payment)

        api.logout()
        // After logout, the session cookie no longer opens the profile.
        assertEquals(401, api.getMe().code())
    }

    @Test
    fun refusesCallsWithoutSessionAndOtherAccountsTransactions() = runBlocking {
        val refused = api.getBalance()
        assertEquals(401, refused.code())
        // Even the refusal has a JSON body with status "error".
        assertEquals("error", refused.parse<BalanceResponse>().status)

        backend.signIn("0712345678")
        val id = api.topup(TopupBody(5.0)).let { api.getTransactions().parse<TransactionsResponse>().transactions!![0].id!! }
        backend.signIn("0798765432")
        // Another account's transaction answers 404, as if it did not exist.
        assertEquals(404, api.getTransaction(id).code())
    }

    @Test
    fun probeTellsHealthyChallengeAndUnreachableApart() {
        assertTrue(probeHealthOrFailure().healthy)

        backend.challengeMode = true
        val challenged = probeHealthOrFailure()
        assertTrue(challenged.challenge)
        assertFalse(challenged.healthy)

        backend.shutdown()
        // With the backend down, the probe returns code -1 instead of throwing.
        assertEquals(-1, probeConnectivityOrFailure().code)
    }
}
