/*
 * Drives the pay tab from camera photo to payment. onViewCreated wires the controls, and
 * loadAccount fetches the profile and then the balance. Only after that succeeds does takePhoto
 * hand a FileProvider URI to the camera; onActivityResult then previews the shot and launches the
 * upload. handleServerResponse either reports a payment the server already made or fills the
 * editable preview, which confirmPayment validates and posts. The methods share the root captured
 * in onViewCreated, the accountLoaded gate, the pending photoFile and the settingAutopay flag that
 * keeps programmatic switch changes from being posted.
 */
package com.example.swiftprocessorv1

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/** Home tab: reads a photographed till, paybill or phone number and pays it. */
class HomePayFragment : Fragment(R.layout.fragment_home_pay) {

    /**
     * Set in onViewCreated; every view getter below looks its view up through it on each access,
     * so none may be read before that call.
     */
    private lateinit var root: View
    internal val processingCard get() = v<View>(R.id.processingCard)
    internal val swiftPayButton get() = v<View>(R.id.swiftPayButton)
    private val statusText get() = v<TextView>(R.id.statusText)
    private val autopaySwitch get() = v<CompoundButton>(R.id.autopaySwitch)
    private val previewCard get() = v<View>(R.id.previewCard)
    private val typeToggle get() = v<MaterialButtonToggleGroup>(R.id.paymentTypeToggle)
    private val destinationLayout get() = v<TextInputLayout>(R.id.destinationLayout)
    private val accountLayout get() = v<TextInputLayout>(R.id.accountLayout)
    private val amountLayout get() = v<TextInputLayout>(R.id.previewAmountLayout)

    /**
     * Becomes true only when both account requests succeed, and gates takePhoto; it stays true
     * even with no credits.
     */
    private var accountLoaded = false
    private var photoFile: File? = null
    /**
     * True only inside showAutopay, so the switch listener can tell a programmatic change from a
     * user tap.
     */
    private var settingAutopay = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root = view
        // Runs before the toggle listener exists, so checkType itself sets the hint and account
        // field for the default till selection.
        checkType(null)
        typeToggle.addOnButtonCheckedListener { _, _, isChecked -> if (isChecked) updateTypeViews() }
        autopaySwitch.setOnCheckedChangeListener { _, isChecked ->
            v<View>(R.id.autopayFallbackContainer).show(isChecked)
            // Turned back, unposted, when the server did not apply it.
            if (!settingAutopay) lifecycleScope.launch {
                // setAutopayInBackground reports whether the change was applied; on false,
                // showAutopay turns the switch back with settingAutopay raised, so the revert
                // re-enters this listener and re-syncs the fallback container without posting
                // again.
                if (!setAutopayInBackground(isChecked)) showAutopay(!isChecked)
            }
        }
        swiftPayButton.setOnClickListener { takePhoto() }
        v<View>(R.id.confirmPayButton).setOnClickListener { confirmPayment() }
        v<View>(R.id.retakeButton).setOnClickListener { showNewPhoto() }
        loadAccount()
    }

    private fun loadAccount() {
        statusText.setText(R.string.status_loading_account)
        lifecycleScope.launch {
            try {
                // The two requests run one after the other; ok turns any non-2xx reply into an
                // IOException that lands in the catch, e.g. an expired session shows "Network
                // error: HTTP 401".
                val me = withContext(Dispatchers.IO) { meBodyText(ok(fetchMeResponse())) }
                val balance = withContext(Dispatchers.IO) { balanceBodyText(ok(fetchBalanceResponse())) }
                // The stored state is shown, not posted back.
                showAutopay(tryParse<MeResponse>(me)?.profile?.autopay == true)
                // Without credits payments are refused, but a photo can still be read.
                val credits = tryParse<BalanceResponse>(balance)?.balances?.serviceCredits ?: 0.0
                accountLoaded = true
                statusText.setText(if (credits > 0) R.string.status_ready else R.string.error_no_credits)
            } catch (e: Exception) {
                statusText.text = "Network error: ${e.message}"
            }
        }
    }

    /**
     * The flag stays raised across the assignment, so the switch listener, which runs during it,
     * posts nothing.
     */
    private fun showAutopay(on: Boolean) {
        settingAutopay = true
        autopaySwitch.isChecked = on
        settingAutopay = false
    }

    private fun takePhoto() {
        // setText returns Unit, so the status update doubles as the early return value.
        if (!accountLoaded) return statusText.setText(R.string.status_not_ready)
        val file = File.createTempFile("photo_", ".jpg", requireContext().cacheDir)
        photoFile = file
        val uri = FileProvider.getUriForFile(requireContext(), "com.example.swiftprocessorv1.fileprovider", file)
        // EXTRA_OUTPUT makes the camera write the full picture into the cache file, and the write
        // grant lets it open the content URI.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = photoFile
        // Ignores other request codes, a cancelled capture and a missing photoFile.
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || file == null) return
        // A 1024-pixel decode is enough for the on-screen preview; compressImage decodes at 1600
        // on its own.
        v<ImageView>(R.id.capturedImageView).setImageBitmap(decodeScaled(file, 1024))
        v<TextView>(R.id.processingText).setText(R.string.processing_ocr)
        processingCard.show(true)
        swiftPayButton.show(false)
        previewCard.show(false)
        lifecycleScope.launch { compressAndUploadPhoto(file) }
    }

    /**
     * Re-encodes the photo as an 80-quality JPEG, long side at most about 1600 pixels, into a new
     * cache file; returns null when decoding fails, when compress reports failure or when anything
     * throws.
     */
    internal suspend fun compressImage(file: File): File? {
        val dir = requireContext().cacheDir
        return withContext(Dispatchers.IO) {
            runCatching {
                val bitmap = decodeScaled(file, 1600) ?: return@runCatching null
                val out = File.createTempFile("upload_", ".jpg", dir)
                // takeIf keeps the file only when compress returned true; use closes the stream
                // either way.
                out.takeIf { out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) } }
            }.getOrNull()
        }
    }

    /**
     * Posts the image as multipart part "image" with the session phone, autopay as "true" or
     * "false" and an optional fallback amount, then hands the status code and raw body to
     * showUploadResult; any exception goes to showUploadError.
     */
    internal suspend fun uploadToServer(file: File) {
        try {
            val image = MultipartBody.Part.createFormData("image", file.name, file.asRequestBody("image/jpeg".toMediaType()))
            val autopay = autopaySwitch.isChecked
            // Sent only when autopay is on and the trimmed field is not empty; otherwise the part
            // is null.
            val amount = v<TextInputLayout>(R.id.autopayFallbackAmountLayout).value().takeIf { autopay && it.isNotEmpty() }?.toRequestBody()
            val phone = SessionManager(requireContext()).phone?.toRequestBody()
            val (code, body) = withContext(Dispatchers.IO) {
                NetworkClient.api.uploadDocument(image, phone, amount, autopay.toString().toRequestBody()).let { it.code() to extractRawBody(it) }
            }
            showUploadResult(code, body)
        } catch (e: Exception) {
            showUploadError(e)
        }
    }

    /**
     * A failed read shows an error and brings back the pay button; a reply with paymentResult
     * means the server already paid, so only the outcome is shown; otherwise the read payment
     * fills the preview.
     */
    internal fun handleServerResponse(code: Int, body: String) {
        val r = tryParse<ExtractionResponse>(body)
        if (code !in 200..299 || r == null || r.status == "error") {
            showErrorDialog(r?.message ?: "Could not read the photo")
            swiftPayButton.show(true)
            return
        }
        // Success unless the status is "error" or "failed", so a null status counts as success;
        // the payment message wins over the top-level one.
        r.paymentResult?.let { return showResult(it.status !in FAILED, it.message ?: r.message.orEmpty()) }
        val p = r.payment
        checkType(p?.paymentType)
        destinationLayout.editText?.setText(p?.destination)
        accountLayout.editText?.setText(p?.accountNumber)
        // Printed without trailing zeros: 40.0 becomes BigDecimal "40.0", stripped to 4E+1, shown
        // as "40"; 12.5 stays "12.5".
        amountLayout.editText?.setText(p?.amount?.toBigDecimal()?.stripTrailingZeros()?.toPlainString())
        // Clears errors left by a confirm on an earlier photo.
        listOf(destinationLayout, accountLayout, amountLayout).forEach { it.error = null }
        previewCard.show(true)
        val missing = r.missingFields.orEmpty()
        if (missing.isNotEmpty()) showDialog(R.string.dialog_needs_input_title, "Please fill in: " + missing.joinToString(", "))
    }

    internal fun showErrorDialog(message: String) = showDialog(R.string.dialog_error_title, message)

    private fun confirmPayment() {
        val type = selectedType().first
        val destination = destinationLayout.value()
        val account = accountLayout.value()
        val amount = amountLayout.value().toDoubleOrNull()
        // All three errors are set before the early return, so every bad field is marked at once;
        // the account is required only for paybill.
        destinationLayout.error = if (destination.isEmpty()) "Required" else null
        accountLayout.error = if (type == "paybill" && account.isEmpty()) "Required" else null
        amountLayout.error = if (amount == null || amount <= 0) "Enter an amount above 0" else null
        if (destination.isEmpty() || accountLayout.error != null || amount == null || amount <= 0) return

        // Only the field for the chosen type is filled; send_money with 0712345678 sets
        // recipientPhone and leaves the till, paybill and account fields null.
        val body = InitiatePaymentBody(
            type, amount,
            tillNumber = destination.takeIf { type == "till" },
            paybillNumber = destination.takeIf { type == "paybill" },
            accountNumber = account.takeIf { type == "paybill" },
            recipientPhone = destination.takeIf { type == "send_money" },
            phone = SessionManager(requireContext()).phone
        )
        v<TextView>(R.id.processingText).setText(R.string.processing_payment)
        processingCard.show(true)
        lifecycleScope.launch {
            try {
                val (code, raw) = withContext(Dispatchers.IO) { initiatePaymentRequest(body).let { it.code() to extractRawBody(it) } }
                val r = tryParse<InitiatePaymentResponse>(raw)
                // A missing paymentResult gives a null status, which passes the FAILED check.
                val ok = code in 200..299 && r != null && r.status != "error" && r.paymentResult?.status !in FAILED
                // Message order: payment message, then top-level message, then the bare HTTP code.
                showResult(ok, r?.paymentResult?.message ?: r?.message ?: "HTTP $code")
            } catch (e: Exception) {
                // The preview stays up after an exception so the same payment can be confirmed
                // again; only showResult clears it.
                showErrorDialog("Network error: ${e.message}")
            } finally {
                processingCard.show(false)
            }
        }
    }

    /**
     * Every outcome, success or refusal, resets the screen to the pay button.
     */
    private fun showResult(success: Boolean, message: String) {
        showDialog(if (success) R.string.dialog_success_title else R.string.dialog_error_title, message)
        showNewPhoto()
    }

    private fun showNewPhoto() {
        previewCard.show(false)
        swiftPayButton.show(true)
    }

    private fun checkType(type: String?) {
        typeToggle.check(TYPES.firstOrNull { it.first == type }?.second ?: R.id.toggleTill)
        updateTypeViews()
    }

    /**
     * With no button checked it falls back to till.
     */
    private fun selectedType() = TYPES.firstOrNull { it.second == typeToggle.checkedButtonId } ?: TYPES[0]

    private fun updateTypeViews() {
        val type = selectedType()
        destinationLayout.hint = getString(type.third)
        accountLayout.show(type.first == "paybill")
    }

    private fun showDialog(title: Int, message: String) {
        // Shows nothing once the fragment has no context.
        MaterialAlertDialogBuilder(context ?: return).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    /**
     * Returns the response on 2xx; anything else throws, so callers handle it like a network
     * failure.
     */
    private fun <T> ok(resp: Response<T>) = if (resp.isSuccessful) resp else throw IOException("HTTP ${resp.code()}")

    private fun <T : View> v(id: Int): T = root.findViewById(id)

    private fun TextInputLayout.value() = editText?.text?.toString()?.trim().orEmpty()

    private fun View.show(visible: Boolean) { visibility = if (visible) View.VISIBLE else View.GONE }

    /**
     * Halves the decode scale until the long side fits maxSide: a 4000x3000 photo with maxSide
     * 1024 tries 4000, 2000, then 1000, and decodes at inSampleSize 4, about 1000x750.
     */
    private fun decodeScaled(file: File, maxSide: Int): Bitmap? {
        // This pass reads only the dimensions, without allocating pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true; inSampleSize = 1 }
        BitmapFactory.decodeFile(file.path, options)
        // If the bounds could not be read, the sizes are -1, the loop does not run and the decode
        // below returns null.
        while (maxOf(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) options.inSampleSize *= 2
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(file.path, options)
    }

    /**
     * Null on any Gson failure, so callers treat malformed replies like missing ones.
     */
    private inline fun <reified T> tryParse(json: String): T? = try { Gson().fromJson(json, T::class.java) } catch (_: Exception) { null }

    companion object {
        /**
         * Matched in onActivityResult to recognise the camera result.
         */
        private const val REQUEST_PHOTO = 1001
        private val FAILED = listOf("error", "failed")

        /**
         * Server type name, toggle button id and destination hint for each payment kind; the first
         * entry is the fallback.
         */
        private val TYPES = listOf(
            Triple("till", R.id.toggleTill, R.string.label_till),
            Triple("paybill", R.id.togglePaybill, R.string.label_paybill),
            Triple("send_money", R.id.toggleSendMoney, R.string.label_recipient)
        )
    }
}
