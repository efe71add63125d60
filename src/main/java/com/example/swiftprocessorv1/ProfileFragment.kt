/*
 * Shows the signed-in user's profile screen: name, phone and service-credit balance, plus top-up
 * and logout actions. onViewCreated binds the views and fills them from the cached session first.
 * It then launches two separate lifecycleScope coroutines that overwrite that text only when the
 * server answers successfully and the body parses. Top-up and logout run their network calls on
 * the IO dispatcher and update views back on the main thread. A successful top-up re-runs the
 * balance fetch, and logout clears the session even if the server call fails.
 */
package com.example.swiftprocessorv1

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileFragment : Fragment() {

    private val gson = Gson()
    /**
     * Created in onViewCreated, so any method reading it before that point throws an
     * uninitialized-property exception.
     */
    private lateinit var session: SessionManager
    private lateinit var profileName: TextView
    private lateinit var profilePhone: TextView
    private lateinit var serviceCreditsText: TextView
    private lateinit var topupButton: MaterialButton
    private lateinit var logoutButton: MaterialButton
    private lateinit var profileProgress: CircularProgressIndicator
    private lateinit var profileStatus: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        session = SessionManager(requireContext())
        profileName        = view.findViewById(R.id.profileName)
        profilePhone       = view.findViewById(R.id.profilePhone)
        serviceCreditsText = view.findViewById(R.id.serviceCreditsText)
        topupButton        = view.findViewById(R.id.topupButton)
        logoutButton       = view.findViewById(R.id.logoutButton)
        profileProgress    = view.findViewById(R.id.profileProgress)
        profileStatus      = view.findViewById(R.id.profileStatus)

        // The cache fills the screen at once; the two fetches then run concurrently, and either
        // may finish first.
        populateFromCache()
        fetchProfile()
        fetchBalance()

        topupButton.setOnClickListener { showTopupDialog() }
        logoutButton.setOnClickListener { confirmLogout() }
    }

    private fun populateFromCache() {
        val first = session.firstName ?: ""
        val last  = session.lastName  ?: ""
        // Example: first "Ann", last null gives "Ann " trimmed to "Ann"; both null give " ", which
        // is blank and becomes the fallback name.
        profileName.text  = "$first $last".trim().ifBlank { "SwiftPay User" }
        profilePhone.text = session.phone ?: ""
        // This placeholder stays on screen if fetchBalance fails or gets an unsuccessful response.
        serviceCreditsText.text = "—"
    }

    private fun fetchProfile() {
        lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { NetworkClient.api.getMe() }
                // Reads either the success body or the error body into one string, so one parser
                // handles both. string() is blocking I/O, hence the IO dispatcher.
                val raw  = withContext(Dispatchers.IO) { resp.body()?.string() ?: resp.errorBody()?.string() ?: "" }
                val body = tryParse<MeResponse>(raw)
                // Both HTTP success and a parsed profile are required; otherwise the cached values
                // shown earlier stay.
                if (resp.isSuccessful && body?.profile != null) {
                    val p = body.profile
                    // Persisting here means the next populateFromCache call shows the refreshed
                    // values.
                    session.saveProfile(p)
                    profileName.text  = "${p.firstName ?: ""} ${p.lastName ?: ""}".trim().ifBlank { "SwiftPay User" }
                    profilePhone.text = p.phoneNumber ?: ""
                }
            } catch (_: Exception) { /* use cached values */ }
        }
    }

    private fun fetchBalance() {
        lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { NetworkClient.api.getBalance() }
                val raw  = withContext(Dispatchers.IO) { resp.body()?.string() ?: resp.errorBody()?.string() ?: "" }
                val body = tryParse<BalanceResponse>(raw)
                if (resp.isSuccessful && body != null) {
                    // A missing serviceCredits value still renders, as "KES —", through
                    // formatAmount's null branch.
                    serviceCreditsText.text = "KES ${formatAmount(body.balances?.serviceCredits)}"
                }
            } catch (_: Exception) { /* silently ignore */ }
        }
    }

    private fun showTopupDialog() {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_topup, null)
        val amountInput = dialogView.findViewById<TextInputEditText>(R.id.topupAmountInput)

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.topup_title))
            .setView(dialogView)
            .setPositiveButton(getString(R.string.btn_topup)) { dialog, _ ->
                val amount = amountInput.text?.toString()?.trim()?.toDoubleOrNull()
                if (amount != null && amount > 0) {
                    performTopup(amount)
                } else {
                    profileStatus.text = "Invalid amount"
                }
                dialog.dismiss()
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun performTopup(amount: Double) {
        profileProgress.visibility = View.VISIBLE
        // Disabling the button blocks a second top-up while one is in flight; both the response
        // path and the exception path re-enable it.
        topupButton.isEnabled = false

        lifecycleScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) {
                    NetworkClient.api.topup(TopupBody(amount))
                }
                val raw  = withContext(Dispatchers.IO) { resp.body()?.string() ?: resp.errorBody()?.string() ?: "" }
                // The spinner and button are restored before parsing, so they recover whatever the
                // response contains.
                profileProgress.visibility = View.GONE
                topupButton.isEnabled = true
                val body = tryParse<TopupResponse>(raw)
                if (resp.isSuccessful && body?.status == "success") {
                    profileStatus.text = getString(R.string.topup_success)
                    fetchBalance()
                } else {
                    // Fallback order: the server's message, else the first 200 characters of the
                    // raw response, else "Top-up failed" when the raw text is blank.
                    profileStatus.text = body?.message ?: raw.take(200).ifBlank { "Top-up failed" }
                }
            } catch (e: Exception) {
                profileProgress.visibility = View.GONE
                topupButton.isEnabled = true
                profileStatus.text = "Network error: ${e.message}"
            }
        }
    }

    private fun confirmLogout() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.btn_logout))
            .setMessage(getString(R.string.logout_confirm))
            .setPositiveButton(getString(R.string.btn_logout)) { _, _ -> performLogout() }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun performLogout() {
        profileProgress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Any exception from the logout call is swallowed, so the local session is always
            // cleared afterwards.
            try { withContext(Dispatchers.IO) { NetworkClient.api.logout() } } catch (_: Exception) { /* ignore, always clear */ }
            session.clear()
            activity?.let {
                it.startActivity(Intent(it, LoginActivity::class.java).apply {
                    // NEW_TASK with CLEAR_TASK starts LoginActivity in a fresh task and removes
                    // the existing activities, so Back cannot return to this screen.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                it.finish()
            }
        }
    }

    /**
     * reified T gives Gson the target class at runtime; a malformed payload yields null instead of
     * throwing, and callers treat null as failure.
     */
    private inline fun <reified T> tryParse(json: String): T? =
        try { gson.fromJson(json, T::class.java) } catch (_: Exception) { null }

    private fun formatAmount(amount: Double?): String {
        if (amount == null) return "—"
        // Whole amounts drop the decimals: 150.0 shows "150", while 150.5 shows "150.50" through
        // the two-decimal format.
        return if (amount % 1.0 == 0.0) {
            amount.toLong().toString()
        } else {
            String.format("%.2f", amount)
        }
    }
}
