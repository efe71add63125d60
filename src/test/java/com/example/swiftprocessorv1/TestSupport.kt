package com.example.swiftprocessorv1

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.example.swiftprocessorv1.stubs.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Each test gets a fresh backend on the base URL's port. */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {
    val backend = Backend()

    @Before fun startBackend() = backend.start()
    @After fun stopBackend() = backend.shutdown()
}

/** Runs the main looper until [condition] holds, failing after ten seconds. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The dialog shown last, null before any. */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

/** The code of the last SMS that the backend sent. */
fun Backend.lastCode() = Regex("\\d{6}").find(sms.outbox.last().text)!!.value

/** Signs [phone] in, so that its session cookie sits in CookieManager. */
fun Backend.signIn(phone: String = "0712345678") = runBlocking {
    NetworkClient.api.requestOtp(OtpRequestBody(phone))
    NetworkClient.api.verifyOtp(OtpVerifyBody(phone, lastCode()))
    account(phone)!!
}
