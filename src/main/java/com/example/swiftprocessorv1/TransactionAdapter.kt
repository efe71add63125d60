/*
 * Feeds a RecyclerView list of transactions from its own private copy of the data: setItems
 * replaces the whole list and redraws every row, while addItems appends more rows and notifies
 * only the inserted range. Each row inflates item_transaction, and VH turns a Transaction into
 * display text, with a fallback for each null field.
 */
package com.example.swiftprocessorv1

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TransactionAdapter : RecyclerView.Adapter<TransactionAdapter.VH>() {

    private val items = mutableListOf<Transaction>()

    fun setItems(list: List<Transaction>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * start must be read before addAll so the insertion notice points at the new rows; an empty
     * list notifies a zero-length range.
     */
    fun addItems(list: List<Transaction>) {
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_transaction, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val txnType: TextView = view.findViewById(R.id.txnType)
        private val txnAmount: TextView = view.findViewById(R.id.txnAmount)
        private val txnDestination: TextView = view.findViewById(R.id.txnDestination)
        private val txnStatus: TextView = view.findViewById(R.id.txnStatus)
        private val txnDate: TextView = view.findViewById(R.id.txnDate)

        fun bind(t: Transaction) {
            txnType.text = formatType(t.transactionType)
            txnAmount.text = "KES ${formatAmount(t.amount)}"
            // Uses description when there is no destination number, then empty text, so a recycled
            // row doesn't keep a previous transaction's text.
            txnDestination.text = t.destinationNumber ?: t.description ?: ""
            txnStatus.text = t.status?.replaceFirstChar { it.uppercase() } ?: ""
            txnDate.text = t.createdAt ?: ""
        }

        /**
         * Known codes get fixed labels; others lose underscores and are capitalised, e.g.
         * "bank_transfer" becomes "Bank transfer", and null becomes "Transaction".
         */
        private fun formatType(type: String?) = when (type) {
            "service_topup" -> "Service Top-up"
            "lipa_paybill" -> "Paybill Payment"
            "lipa_till" -> "Till Payment"
            "send_money" -> "Send Money"
            else -> type?.replace("_", " ")?.replaceFirstChar { it.uppercase() } ?: "Transaction"
        }

        // Whole amounts are shown without a decimal part
        private fun formatAmount(amount: Double?) = when {
            amount == null -> "—"
            // For example, 250.0 shows as "250" while 250.5 stays "250.5".
            amount % 1.0 == 0.0 -> amount.toLong().toString()
            else -> amount.toString()
        }
    }
}
