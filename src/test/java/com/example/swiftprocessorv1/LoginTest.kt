/*
 * Drives LoginActivity under Robolectric against the backend that BackendTest starts for each
 * test. It covers phone and code sign-in with its input errors, the firewall challenge passed in a
 * WebView, the challenge's timeout, the message shown when the WebView path is off, and retry
 * after an outage. The extension helpers read the status line, a view's visibility and whether
 * MainActivity is the next started activity, and waitUntil runs the main looper until such a check
 * holds.
 */
package com.example.swiftprocessorv1

import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.example.swiftprocessorv1.stubs.Backend
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : BackendTest() {
    @After fun restoreSetting() {
        BuildConfig.SKIP_WAF_WEBVIEW = false
    }

    private fun launch() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private fun LoginActivity.status() = findViewById<TextView>(R.id.loginStatus).text.toString()
    private fun LoginActivity.shown(id: Int) = findViewById<View>(id).isShown
    /**
     * peekNextStartedActivity leaves the intent in place, so the check can repeat; with nothing
     * started it is null and the result is false.
     */
    private fun LoginActivity.opensMain() = shadowOf(this).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name

    @Test
    fun newUserSignsInWithPhoneAndCodeAndStaysSignedIn() {
        val login = launch()
        waitUntil { login.shown(R.id.phoneGroup) }
        val phone = login.findViewById<EditText>(R.id.phoneInput)
        val request = login.findViewById<View>(R.id.requestOtpButton)
        request.performClick()
        assertEquals(login.getString(R.string.error_phone_required), phone.error)
        phone.setText("12345")
        request.performClick()
        assertEquals(login.getString(R.string.error_phone_invalid), phone.error)
        phone.setText("0712 345 678")
        request.performClick()
        waitUntil { login.shown(R.id.otpGroup) }
        assertEquals(login.getString(R.string.login_subtitle_otp), login.findViewById<TextView>(R.id.loginSubtitle).text)

        val otp = login.findViewById<EditText>(R.id.otpInput)
        val verify = login.findViewById<View>(R.id.verifyOtpButton)
        otp.setText("123")
        verify.performClick()
        assertEquals(login.getString(R.string.error_otp_length), otp.error)
        // Builds a six-digit code that is sure to differ from the one sent: the last code plus
        // one, wrapped at a million and zero-padded, so 123456 gives 123457 and 999999 gives
        // 000000.
        otp.setText("%06d".format((backend.lastCode().toInt() + 1) % 1_000_000))
        verify.performClick()
        waitUntil { login.status() == "Invalid or expired code" }
        // The backend keeps a code after a wrong guess and drops it only on success, so the right
        // code still works here.
        otp.setText(backend.lastCode())
        verify.performClick()
        waitUntil { login.opensMain() }
        assertTrue(login.isFinishing)
        assertEquals("0712345678", SessionManager(login).phone)

        // With the session now saved, a new login screen goes straight on to MainActivity.
        val again = launch()
        waitUntil { again.opensMain() }
    }

    @Test
    fun challengePageIsPassedInTheWebView() {
        // Until a request carries challengeCookie, the backend answers every request with 403 and
        // a page whose script sets that cookie.
        backend.challengeMode = true
        val login = launch()
        waitUntil { login.shown(R.id.challengeOverlay) }
        assertEquals(login.getString(R.string.status_solving), login.status())
        val webView = login.findViewById<WebView>(R.id.challengeWebView)
        assertEquals(BuildConfig.BASE_URL, shadowOf(webView).lastLoadedUrl)

        // A load without the page's cookie leaves the challenge up; with it the probe passes.
        shadowOf(webView).webViewClient.onPageFinished(webView, BuildConfig.BASE_URL)
        // This uses a fixed pause rather than waitUntil, because the state checked next (the
        // overlay still up) already holds, so waitUntil would return at once.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(login.shown(R.id.challengeOverlay))
        // Sets the cookie that the page's script would set, because the shadow WebView runs no
        // script.
        CookieManager.getInstance().setCookie(BuildConfig.BASE_URL, backend.challengeCookie)
        shadowOf(webView).webViewClient.onPageFinished(webView, BuildConfig.BASE_URL)
        waitUntil { login.shown(R.id.phoneGroup) }
        assertFalse(login.shown(R.id.challengeOverlay))
    }

    @Test
    fun challengeThatNeverPassesTimesOut() {
        backend.challengeMode = true
        val login = launch()
        waitUntil { login.shown(R.id.challengeOverlay) }
        // Moves the main looper's clock 61 seconds ahead and runs what falls due, so the
        // challenge's time limit passes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(login.getString(R.string.status_challenge_timeout), login.status())
        assertFalse(login.shown(R.id.challengeOverlay))
        val snackbar = login.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(login.getString(R.string.challenge_timeout_snackbar), snackbar.text)
    }

    @Test
    fun challengeWithoutWebViewSaysWhy() {
        BuildConfig.SKIP_WAF_WEBVIEW = true
        backend.challengeMode = true
        val login = launch()
        waitUntil { login.status() == login.getString(R.string.error_api_unreachable_no_webview) }
        assertFalse(login.shown(R.id.challengeOverlay))
    }

    @Test
    fun unreachableBackendOffersRetry() {
        backend.shutdown()
        val login = launch()
        waitUntil { login.status() == login.getString(R.string.status_challenge_failed) }
        // BackendTest binds the base URL's port, so the new backend reuses it; finally shuts it so
        // the next test can bind the port.
        val restarted = Backend().apply { start() }
        try {
            login.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
            assertEquals(login.getString(R.string.status_challenge_retry), login.status())
            waitUntil { login.shown(R.id.phoneGroup) }
        } finally {
            restarted.shutdown()
        }
    }
}
