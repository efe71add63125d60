/*
 * Drives MainActivity under Robolectric against the test backend, playing the camera by writing
 * bytes into the file the fragment asked it to fill. The tests cover the account status, reading a
 * photo into the preview, validating and paying, autopay and a backend that goes down after the
 * screen loads.
 */
package com.example.swiftprocessorv1

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.textfield.TextInputLayout
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory

class HomePayTest : BackendTest() {
    @Before fun photosDecodeAsOnADevice() {
        // A text "photo" fails to decode, as on a device, and goes up unchanged.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // FileProvider caches its roots per process; each test has its own cache dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Waits past the loading status, so each test starts with the account load finished, whether
     * it succeeded or failed.
     */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        waitUntil { status() != getString(R.string.status_loading_account) }
    }
    private fun MainActivity.status() = findViewById<TextView>(R.id.statusText).text.toString()
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).isShown
    private fun MainActivity.field(id: Int) = findViewById<TextInputLayout>(id)
    /**
     * With no dialog this yields the string "null" rather than throwing, so it can be polled.
     */
    private fun dialogTitle() = latestDialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()
    private fun dialogMessage() = latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Plays the camera app: the photo it takes holds [bytes]. */
    private fun MainActivity.photograph(bytes: ByteArray) {
        findViewById<View>(R.id.swiftPayButton).performClick()
        // takePhoto's capture intent is recorded on the activity's shadow.
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        val uri = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Relies on the URI's last segment naming the temp file in cacheDir, so the bytes land
        // where takePhoto created the file.
        File(cacheDir, uri.lastPathSegment!!).writeBytes(bytes)
        // Delivers RESULT_OK to the fragment's onActivityResult, which starts the upload.
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, null)
    }

    private fun MainActivity.readTill() {
        photograph("Till No: 555123\nKES 40".toByteArray())
        waitUntil { shown(R.id.previewCard) }
    }

    @Test
    fun accountStatusFollowsCreditsAndAutopay() {
        val account = backend.signIn()
        account.autopay = true
        val empty = open()
        // No credits were set, so the status shows the no-credits message, while the switch
        // mirrors the server's autopay flag.
        assertEquals(empty.getString(R.string.error_no_credits), empty.status())
        assertTrue(empty.findViewById<CompoundButton>(R.id.autopaySwitch).isChecked)

        account.credits = 20.0
        val funded = open()
        assertEquals(funded.getString(R.string.status_ready), funded.status())
    }

    @Test
    fun photoIsReadIntoThePreview() {
        backend.signIn()
        val main = open()
        main.readTill()
        // A till read checks the till button, sets the till hint and hides the account field.
        assertEquals(R.id.toggleTill, main.findViewById<MaterialButtonToggleGroup>(R.id.paymentTypeToggle).checkedButtonId)
        assertEquals(main.getString(R.string.label_till), main.field(R.id.destinationLayout).hint)
        assertEquals("555123", main.findViewById<EditText>(R.id.destinationInput).text.toString())
        // The server's 40.0 is shown as "40".
        assertEquals("40", main.findViewById<EditText>(R.id.previewAmountInput).text.toString())
        assertFalse(main.shown(R.id.accountLayout))

        main.findViewById<View>(R.id.retakeButton).performClick()
        // A blank 8x8 PNG decodes fine but gives the server nothing to read, so the preview opens
        // empty with the needs-input dialog.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        main.photograph(png.toByteArray())
        waitUntil { main.shown(R.id.previewCard) }
        assertEquals(main.getString(R.string.dialog_needs_input_title), dialogTitle())
        assertEquals("", main.findViewById<EditText>(R.id.destinationInput).text.toString())
    }

    @Test
    fun confirmChecksTheFieldsThenPays() {
        val account = backend.signIn()
        val main = open()
        main.readTill()
        val amount = main.findViewById<EditText>(R.id.previewAmountInput)
        amount.setText("")
        main.findViewById<View>(R.id.confirmPayButton).performClick()
        // Only the amount is flagged; the read destination passes.
        assertNotNull(main.field(R.id.previewAmountLayout).error)
        assertNull(main.field(R.id.destinationLayout).error)

        amount.setText("40")
        main.findViewById<View>(R.id.confirmPayButton).performClick()
        waitUntil { latestDialog() != null }
        assertEquals(main.getString(R.string.dialog_error_title), dialogTitle())
        // With 0 credits the server refuses, and its message reaches the error dialog.
        assertEquals("Not enough service credits: a payment costs 10, you have 0", dialogMessage())

        account.credits = 20.0
        main.readTill()
        main.findViewById<View>(R.id.confirmPayButton).performClick()
        waitUntil { dialogTitle() == main.getString(R.string.dialog_success_title) }
        assertEquals("lipa_till", account.transactions.single().transactionType)
        // 20 credits minus the 10-credit fee.
        assertEquals(10.0, account.credits, 0.0)
        // showResult put the pay button back after the success.
        assertTrue(main.shown(R.id.swiftPayButton))
    }

    @Test
    fun autopayPaysAtOnceAndIsKeptByTheServer() {
        val account = backend.signIn()
        account.credits = 20.0
        val main = open()
        // The tap posts autopay, which the backend records.
        main.findViewById<View>(R.id.autopaySwitch).performClick()
        waitUntil { account.autopay }
        assertTrue(main.shown(R.id.autopayFallbackContainer))
        // The fallback amount covers the photo below, which has none of its own.
        main.findViewById<EditText>(R.id.autopayFallbackAmountInput).setText("40")
        main.photograph("Till No: 555123".toByteArray())
        waitUntil { latestDialog() != null }
        // The server paid during the upload, so the result dialog comes without a confirm step.
        assertEquals("Payment of KES 40 to 555123 is pending", dialogMessage())
        assertEquals(40.0, account.transactions.single().amount, 0.0)

        // A fresh screen reads autopay back from the server.
        assertTrue(open().findViewById<CompoundButton>(R.id.autopaySwitch).isChecked)
    }

    @Test
    fun backendDownGivesNotReadyThenNetworkError() {
        backend.signIn()
        val main = open()
        // Shut down after the account load, so the photo gate is open but every later call fails.
        backend.shutdown()
        val autopay = main.findViewById<CompoundButton>(R.id.autopaySwitch)
        autopay.performClick()
        // The failed post turns the switch back off.
        waitUntil { !autopay.isChecked }
        main.photograph("Till No: 555123".toByteArray())
        waitUntil { latestDialog() != null }
        assertTrue(dialogMessage().startsWith("Network error"))
        assertTrue(main.shown(R.id.swiftPayButton))

        val offline = open()
        offline.findViewById<View>(R.id.swiftPayButton).performClick()
        // A new screen whose account load failed refuses the photo.
        assertEquals(offline.getString(R.string.status_not_ready), offline.status())
    }
}
