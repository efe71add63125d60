/*
 * Drives MainActivity under Robolectric against the per-test backend: tab switching, the
 * transactions list with paging and pull-to-refresh, its empty and error texts, the profile with
 * cached details and credits, a top-up, and logout. Tests seed or check server state through
 * backend.signIn, the Account it returns, and NetworkClient.api called inside runBlocking. open
 * builds the activity and selects a tab, and select runs pending fragment transactions so that
 * tab() sees the new fragment at once.
 */
package com.example.swiftprocessorv1

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainTest : BackendTest() {
    private fun open(tab: Int) = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        select(tab)
    }
    private fun MainActivity.select(tab: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = tab
        supportFragmentManager.executePendingTransactions()
    }
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.tab() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    @Test
    fun bottomNavigationSwitchesTabs() {
        val main = open(R.id.nav_transactions)
        assertTrue(main.tab() is TransactionsFragment)
        main.select(R.id.nav_profile)
        assertTrue(main.tab() is ProfileFragment)
        main.select(R.id.nav_home)
        assertTrue(main.tab() is HomePayFragment)
    }

    @Test
    fun transactionsListNewestFirstAndLoadNextPage() = runBlocking {
        backend.signIn()
        // Makes top-ups of 1.0 to 25.0. The backend lists the newest first, so the first row is
        // the 25, and a first page of 20 leaves 5 for the next page.
        repeat(25) { NetworkClient.api.topup(TopupBody(it + 1.0)) }
        val main = open(R.id.nav_transactions)
        val list = main.findViewById<RecyclerView>(R.id.transactionsRecycler)
        fun firstRow() = list.findViewHolderForAdapterPosition(0)?.itemView
        waitUntil { list.adapter!!.itemCount == 20 }
        val first = firstRow()!!
        assertEquals("Service Top-up", first.findViewById<TextView>(R.id.txnType).text)
        assertEquals("KES 25", first.findViewById<TextView>(R.id.txnAmount).text)
        assertEquals("Service credits top-up", first.findViewById<TextView>(R.id.txnDestination).text)
        assertEquals("Pending", first.findViewById<TextView>(R.id.txnStatus).text)
        assertTrue(first.findViewById<TextView>(R.id.txnDate).text.isNotEmpty())
        // A held backend answers neither inside a layout pass nor before one.
        fun scrollDown() = synchronized(backend) { list.scrollToPosition(19); waitUntil { firstRow() == null } }
        // The backend's dispatcher locks the Backend object, so no request is answered while this
        // thread holds it. The next-page request made by the scroll therefore waits until the list
        // has moved past row 0.
        scrollDown()
        waitUntil { list.adapter!!.itemCount == 25 }

        // A pull calls the layout's listener, which has no public getter.
        NetworkClient.api.topup(TopupBody(99.0))
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Reads the private mListener field by reflection; if that field were renamed,
        // getDeclaredField would throw.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        // Waiting for no children while answers are held shows that the list is cleared as soon as
        // the pull starts.
        fun refresh() = synchronized(backend) { pull.onRefresh(); waitUntil { list.childCount == 0 } }
        refresh()
        // There are now 26 transactions; the first page is again 20 rows, with the 99 on top.
        waitUntil { list.adapter!!.itemCount == 20 && firstRow() != null }
        assertEquals("KES 99", firstRow()!!.findViewById<TextView>(R.id.txnAmount).text)
        // A pull while the next page loads starts over.
        synchronized(backend) { scrollDown(); refresh() }
        waitUntil { list.adapter!!.itemCount == 20 }
    }

    @Test
    fun transactionsShowEmptyOrErrorText() {
        backend.signIn()
        val main = open(R.id.nav_transactions)
        waitUntil { main.findViewById<View>(R.id.emptyText).isShown }
        assertEquals(main.getString(R.string.transactions_empty), main.text(R.id.emptyText))

        backend.shutdown()
        main.select(R.id.nav_profile)
        // Leaving and coming back makes the list load again, this time with the backend down.
        main.select(R.id.nav_transactions)
        waitUntil { main.text(R.id.emptyText) == main.getString(R.string.transactions_error) }
    }

    @Test
    fun profileShowsServerDetailsAndCachesThem() {
        val account = backend.signIn()
        account.firstName = "Amina"
        account.credits = 12.5
        SessionManager(RuntimeEnvironment.getApplication()).saveProfile(UserProfile("Cached", "Name"))
        val main = open(R.id.nav_profile)
        waitUntil { main.text(R.id.profileName) == "Amina" }
        assertEquals("0712345678", main.text(R.id.profilePhone))
        waitUntil { main.text(R.id.serviceCreditsText) == "KES 12.50" }

        backend.shutdown()
        // A new activity with the backend down still shows the name cached from the last fetch,
        // while credits fall back to a dash.
        val offline = open(R.id.nav_profile)
        assertEquals("Amina", offline.text(R.id.profileName))
        assertEquals("—", offline.text(R.id.serviceCreditsText))
    }

    @Test
    fun topupRecordsPendingRequestAndRefusesBadAmount() {
        val account = backend.signIn()
        val main = open(R.id.nav_profile)
        main.findViewById<View>(R.id.topupButton).performClick()
        latestDialog()!!.findViewById<EditText>(R.id.topupAmountInput)!!.setText("0")
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // This status text is not the backend's refusal message for a zero amount.
        waitUntil { main.text(R.id.profileStatus) == "Invalid amount" }

        main.findViewById<View>(R.id.topupButton).performClick()
        latestDialog()!!.findViewById<EditText>(R.id.topupAmountInput)!!.setText("100")
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { main.text(R.id.profileStatus) == main.getString(R.string.topup_success) }
        // The top-up is only marked pending and nothing adds to credits, so the balance stays at
        // 0.
        assertEquals("pending", account.transactions.single { it.transactionType == "service_topup" }.status)
        assertEquals(0.0, account.credits, 0.0)
    }

    @Test
    fun logoutAsksThenSignsOutEverywhere() = runBlocking {
        backend.signIn()
        val main = open(R.id.nav_profile)
        main.findViewById<View>(R.id.logoutButton).performClick()
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertNull(SessionManager(main).phone)
        // The backend dropped the session at logout, so the same client now gets 401.
        assertEquals(401, NetworkClient.api.getMe().code())
    }
}
