/*
 * Shows a paged list of transactions, fetching PAGE_SIZE rows at a time from the network API by
 * offset. onViewCreated wires the views and a scroll listener that asks for the next page near the
 * list end. It also wires pull-to-refresh, which resets paging, and then starts the first load.
 * Every load goes through loadTransactions, where the isLoading flag allows one request at a time.
 * Its coroutine then updates currentOffset, allLoaded, the adapter and the empty or error text.
 */
package com.example.swiftprocessorv1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransactionsFragment : Fragment() {

    private val gson = Gson()
    private val adapter = TransactionAdapter()
    private lateinit var recycler: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var loadingProgress: CircularProgressIndicator
    private lateinit var emptyText: TextView

    /**
     * Number of rows received so far, sent as the next request's offset; zero means the next
     * result replaces the list instead of appending.
     */
    private var currentOffset = 0
    private var isLoading = false
    private var allLoaded = false
    /**
     * Kept so refresh can cancel a page request that is still running.
     */
    private var loadJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_transactions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler = view.findViewById(R.id.transactionsRecycler)
        swipeRefresh = view.findViewById(R.id.swipeRefresh)
        emptyText = view.findViewById(R.id.emptyText)
        loadingProgress = view.findViewById(R.id.loadingProgress)

        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter

        // Pagination on scroll bottom
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val lm = rv.layoutManager as LinearLayoutManager
                // Fires when the last visible row is within three of the end, e.g. with 20 rows at
                // position 17 or later; scroll events repeat, so the isLoading check keeps this to
                // one request.
                if (!allLoaded && !isLoading &&
                    lm.findLastVisibleItemPosition() >= adapter.itemCount - 3) {
                    loadMore()
                }
            }
        })

        swipeRefresh.setOnRefreshListener { refresh() }

        loadTransactions(showInitialLoader = true)
    }

    private fun refresh() {
        // A next page still loading is dropped.
        loadJob?.cancel()
        // Reset by hand because a cancelled job rethrows CancellationException without clearing
        // the flag, so loadTransactions would otherwise return at once.
        isLoading = false
        currentOffset = 0
        allLoaded = false
        adapter.setItems(emptyList())
        loadTransactions(showInitialLoader = false)
    }

    private fun loadMore() {
        loadTransactions(showInitialLoader = false)
    }

    private fun loadTransactions(showInitialLoader: Boolean) {
        if (isLoading) return
        isLoading = true

        if (showInitialLoader) loadingProgress.visibility = View.VISIBLE

        loadJob = lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    NetworkClient.api.getTransactions(PAGE_SIZE, currentOffset)
                }
                val code = response.code()

                val body = withContext(Dispatchers.IO) {
                    // Reading the stream blocks, so it stays on IO; the error body is used when
                    // there is no success body.
                    response.body()?.string() ?: response.errorBody()?.string() ?: ""
                }

                // Cleared before parsing, so the spinners stop and paging can resume whatever the
                // outcome.
                loadingProgress.visibility = View.GONE
                swipeRefresh.isRefreshing = false
                isLoading = false

                val parsed = tryParse<TransactionsResponse>(body)

                if (code in 200..299 && parsed != null) {
                    val txns = parsed.transactions ?: emptyList()
                    // Offset zero means the first page or the first page after a refresh.
                    if (currentOffset == 0) {
                        adapter.setItems(txns)
                    } else {
                        adapter.addItems(txns)
                    }
                    currentOffset += txns.size
                    // A short page ends paging: pages of 20, 20 and 7 leave the offset at 47 with
                    // allLoaded set, so scrolling stops requesting.
                    if (txns.size < PAGE_SIZE) allLoaded = true
                    emptyText.text = getString(R.string.transactions_empty)
                    emptyText.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                } else if (adapter.itemCount == 0) {
                    emptyText.text = getString(R.string.transactions_error)
                    emptyText.visibility = View.VISIBLE
                }

            } catch (e: CancellationException) {
                // Rethrown so cancellation from refresh or the lifecycle is not shown as a load
                // error.
                throw e
            } catch (e: Exception) {
                loadingProgress.visibility = View.GONE
                swipeRefresh.isRefreshing = false
                isLoading = false
                if (adapter.itemCount == 0) {
                    emptyText.text = getString(R.string.transactions_error)
                    emptyText.visibility = View.VISIBLE
                }
            }
        }
    }

    // Returns null when the JSON cannot be parsed
    private inline fun <reified T> tryParse(json: String): T? {
        return try { gson.fromJson(json, T::class.java) } catch (e: Exception) { null }
    }

    companion object {
        /**
         * Used both as the request limit and as the threshold that marks the last page.
         */
        private const val PAGE_SIZE = 20
    }
}
