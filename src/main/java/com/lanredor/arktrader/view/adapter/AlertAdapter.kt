/*
 * Shows a list of alerts in a RecyclerView and lets the user search them by currency name. alerts
 * holds the full set and filteredList holds what is on screen. setData refills alerts and rebuilds
 * filteredList using the query field, while getFilter builds a new list on a worker thread that
 * publishResults then swaps in. Each row's view type is the alert's itemType ordinal: price and
 * frequency alerts share one layout and holder, and empty placeholders use another. Binding a row
 * builds a coloured spannable line and links the checkbox to the alert's isChecked.
 */
package com.lanredor.arktrader.view.adapter

import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanredor.InfinityTradeZone.R
import com.lanredor.InfinityTradeZone.ATraderApp
import com.lanredor.InfinityTradeZone.data.AppManager
import com.lanredor.InfinityTradeZone.data.global.AlertConditionType
import com.lanredor.InfinityTradeZone.data.global.AlertPriceType
import com.lanredor.InfinityTradeZone.data.global.AlertType
import com.lanredor.InfinityTradeZone.data.model.Alert
import com.lanredor.InfinityTradeZone.databinding.AlertEmptyItemBinding
import com.lanredor.InfinityTradeZone.databinding.AlertPriceItemBinding
import com.lanredor.InfinityTradeZone.interfaces.AlertItemClickListener

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * setData clears and refills alerts in place, so a list passed in here by a caller is changed
 * along with the adapter.
 */
class AlertAdapter
    (
    private val alerts: ArrayList<Alert> = ArrayList(),
    private val cellClickListener: AlertItemClickListener,
    var recyclerView: RecyclerView
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    // Every position the RecyclerView uses (count, view type, binding, clicks) indexes this list,
    // never alerts.
    var filteredList = ArrayList<Alert>()
    // This is a case-insensitive substring that setData applies. When it is empty it matches every
    // non-null name, because any string contains "".
    var query: String = ""

    init {
        // filteredList starts as the same list instance as alerts, so until a filter or setData
        // assigns a new list, changes to one show in the other.
        filteredList = alerts
    }

    // viewType is the ordinal returned by getItemViewType. TYPE_PRICE and TYPE_FREQ both get
    // PriceAlertItemHolder, whose bind picks the text from symbolType. Any other ordinal throws.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == AlertType.TYPE_PRICE.ordinal -> {
                val inflatedView: AlertPriceItemBinding = AlertPriceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                PriceAlertItemHolder(inflatedView)
            }
            viewType == AlertType.TYPE_FREQ.ordinal -> {
                val inflatedView: AlertPriceItemBinding = AlertPriceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                PriceAlertItemHolder(inflatedView)
            }
            viewType == AlertType.TYPE_EMPTY.ordinal -> {
                val inflatedView: AlertEmptyItemBinding = AlertEmptyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                EmptyViewHolder(inflatedView)
            }
            else -> throw IllegalArgumentException("Invalid View Type")
        }
    }

    // The click listener is set again on each bind and replaces the one from the holder's previous
    // item.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PriceAlertItemHolder) {
            holder.bind(filteredList[position])
            holder.itemView.setOnClickListener {
                // The position is read at click time; it is NO_POSITION while a changed list waits
                // for its layout, and out-of-range clicks are ignored.
                val adapterPosition = holder.bindingAdapterPosition
                if (adapterPosition < filteredList.size && adapterPosition >= 0) {
                    cellClickListener.onCellClickListener(filteredList[adapterPosition], adapterPosition)
                }
            }
        }
        else if (holder is EmptyViewHolder) {
            // EmptyViewHolder.bind does nothing, so the empty layout shows exactly as inflated.
            holder.bind(filteredList[position])
        }
    }

    override fun getItemCount(): Int {
        return filteredList.size
    }

    // For example, an alert whose itemType is TYPE_EMPTY returns that ordinal, and
    // onCreateViewHolder maps it to EmptyViewHolder.
    override fun getItemViewType(position: Int): Int {
        return filteredList[position].itemType.ordinal
    }

    fun setData(list: List<Alert>) {
        // A new list, as filteredList may still be alerts itself, which is refilled below.
        filteredList = ArrayList()
        // Keep only alerts whose currency name matches the current query
        for (alert: Alert in list) {
            // This drops alerts whose name is null even when query is empty. An empty filter
            // constraint, by contrast, shows every alert.
            if (alert.currency.name != null && alert.currency.name!!.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT))) {
                filteredList.add(alert)
            }
        }
        // Uses the same lock that performFiltering takes when it copies alerts, so the copy never
        // sees a half-refilled list.
        synchronized(alerts) {
            alerts.clear()
            alerts.addAll(list)
        }

        // A full refresh is needed because filteredList is a new list with no item-level change
        // record.
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString = constraint.toString()
                // This runs on a worker thread, so it leaves filteredList to publishResults.
                val result: ArrayList<Alert>

                if (charString.isEmpty()) {
                    // Returns alerts itself rather than a copy, so after publishing, filteredList
                    // is the same instance again, as it is after init.
                    result = alerts
                }
                else {
                    val filteredArrayListSearch = java.util.ArrayList<Alert>()
                    // Loops over a copy taken under the lock, so a setData call on the main thread
                    // cannot change the list in the middle of the loop.
                    for (alert: Alert in synchronized(alerts) { ArrayList(alerts) }) {
                        // Both sides are lowercased with Locale.ROOT. For example, constraint
                        // "usd" matches the name "EURUSD". Null or empty names never match.
                        if (!alert.currency.name.isNullOrEmpty() && alert.currency.name.lowercase(Locale.ROOT).contains(charString.lowercase(Locale.ROOT))) {
                            filteredArrayListSearch.add(alert)
                        }
                    }
                    result = filteredArrayListSearch
                }
                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // This runs on the main thread. The value is always the ArrayList built in
                // performFiltering.
                filteredList = results!!.values as ArrayList<Alert>
                notifyDataSetChanged()
            }
        }
    }

    inner class PriceAlertItemHolder(val itemBinding: AlertPriceItemBinding) : RecyclerView.ViewHolder(
        itemBinding.root
    ) {
        /**
         * The hit date is parsed from the pattern below and reformatted through AppManager, with a
         * long date and a short time. The last argument comes from the selectedServerHideMilliSecs
         * preference, which defaults to true.
         */
        fun bind(alert: Alert) {
            if (alert.hitDate != null && alert.hitDate.isNotEmpty()) {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
                var date = ""
                try {
                    // If parsing throws, date stays empty and the label is filled with an empty
                    // value rather than N/A.
                    date = AppManager.sharedInstance().formatSystemDateTime(
                        sdf.parse(alert.hitDate), DateFormat.LONG, DateFormat.SHORT, ATraderApp.prefs.pull("selectedServerHideMilliSecs", true)
                    )
                }
                catch (e: ParseException) {
                    e.printStackTrace()
                }
                itemBinding.tvHitDate.text = String.format(ATraderApp.appContext.getString(R.string.last_hit_date), date)
            }
            else {
                itemBinding.tvHitDate.text = String.format(ATraderApp.appContext.getString(R.string.last_hit_date), "N/A")
            }

            if (alert.enable) {
                itemBinding.imgEnable.setImageResource(R.drawable.alert_on)
            }
            else {
                itemBinding.imgEnable.setImageResource(R.drawable.alert_off)
            }
            // Size, text and checkbox state are all set on every bind, because a recycled holder
            // keeps whatever the last item left behind.
            itemBinding.tvScript.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            val symbol = alert.currency.name + ", "
            val ssb = SpannableStringBuilder()

            val spannable = SpannableString("$symbol ")

            // The symbol's colour follows the is_night_mode preference: white when it is on, black
            // otherwise. This colour is also the fallback for the alert text.
            val textColor = if (ATraderApp.prefs.pull("is_night_mode", false)) {
                ATraderApp.appContext.getColor(R.color.white)
            }
            else {
                ATraderApp.appContext.getColor(R.color.black)
            }
            // Only the symbol and its comma are coloured. The extra trailing space carries no
            // span.
            spannable.setSpan(
                ForegroundColorSpan(textColor),
                0,
                symbol.length,
                0
            )

            ssb.append(spannable)

            val strAlert: String
            val color: Int
            // A positive symbolType gives "priceType condition price". For example, symbolType 1
            // is red and 2 is light blue, and any other positive value uses textColor. Zero or
            // below shows the every_x_minutes text with alert.frequency.
            if (alert.symbolType > 0) {
                strAlert = AlertPriceType.priceTypeFrom(alert.symbolType).type + " " + AlertConditionType.conditionTypeFrom(alert.alertConditionType).type + " " + AppManager.sharedInstance().formatPrice(alert.price)
                color = if (alert.symbolType == 1) {
                    ATraderApp.appContext.getColor(R.color.color_red_200)
                } else if (alert.symbolType == 2) {
                    ATraderApp.appContext.getColor(R.color.light_blue)
                } else {
                    textColor
                }
            }
            else {
                strAlert = String.format(ATraderApp.appContext.getString(R.string.every_x_minutes), alert.frequency)
                color = textColor
            }

            val alertSpannable = SpannableString(strAlert)
            alertSpannable.setSpan(
                ForegroundColorSpan(color),
                0, alertSpannable.length, 0
            )

            ssb.append(alertSpannable)
            // When the current language is Arabic, the whole line is aligned to the opposite edge.
            if (AppManager.sharedInstance().currentLanguage().equals("ar", ignoreCase = true)) {
                ssb.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            itemBinding.tvScript.setText(ssb, TextView.BufferType.SPANNABLE)

            // The checked state lives on the Alert, so it survives view recycling.
            // A recycled holder's listener goes first, or setting the state writes into its old alert.
            itemBinding.cbAlert.setOnCheckedChangeListener(null)
            itemBinding.cbAlert.isChecked = alert.isChecked
            itemBinding.cbAlert.setOnCheckedChangeListener { _, isChecked -> alert.isChecked = isChecked }
        }
    }

    // This is a nested class rather than an inner one, so it holds no reference to the adapter.
    class EmptyViewHolder(val itemBinding: AlertEmptyItemBinding) : RecyclerView.ViewHolder(
        itemBinding.root
    ) {
        fun bind(alert: Alert) {
        }
    }
}
