/*
 * Shows alerts as RecyclerView rows and narrows them by a case-insensitive match of text against
 * each alert's currency name. The full list lives in alerts and the rows come from filteredList.
 * setData replaces both lists, and the Filter from getFilter rebuilds the shown list off the main
 * thread, then swaps it in when results are published. Price and frequency alerts share one row
 * layout, whose holder sets the hit date, the enabled icon, a colored summary line and a checkbox
 * that writes back into its alert. A tap hands the alert and its filteredList position to
 * cellClickListener.
 */
package com.lanredor.InfinityTradeZone.view.adapter

import android.annotation.SuppressLint
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.InfinityTradeZone.ATraderApp
import com.lanredor.InfinityTradeZone.R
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
import java.util.Date
import java.util.Locale

class AlertAdapter(
        private val alerts: ArrayList<Alert> = arrayListOf(),
        private val cellClickListener: AlertItemClickListener,
        var recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Starts as the same list object as alerts, so until setData or a filter result replaces it,
     * the rows follow alerts directly.
     */
    var filteredList: ArrayList<Alert> = alerts
    /**
     * setData matches against this text. With the default empty string every alert whose currency
     * name is not null passes, because any string contains "". The filter uses its own argument
     * instead of this field.
     */
    var query = ""

    /**
     * viewType is the AlertType ordinal returned by getItemViewType. TYPE_PRICE and TYPE_FREQ both
     * inflate the price row and PriceAlertItemHolder, and any other ordinal throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == AlertType.TYPE_PRICE.ordinal) {
            val binding: AlertPriceItemBinding = AlertPriceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            viewHolder = PriceAlertItemHolder(binding)
        } else if (viewType == AlertType.TYPE_FREQ.ordinal) {
            val binding: AlertPriceItemBinding = AlertPriceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            viewHolder = PriceAlertItemHolder(binding)
        } else if (viewType == AlertType.TYPE_EMPTY.ordinal) {
            val binding: AlertEmptyItemBinding = AlertEmptyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            viewHolder = EmptyViewHolder(binding)
        } else {
            throw IllegalArgumentException("Invalid View Type")
        }
        return viewHolder
    }

    /**
     * Only price holders get a click listener. EmptyViewHolder's bind does nothing with the alert.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PriceAlertItemHolder) {
            holder.bind(filteredList[position])
            holder.itemView.setOnClickListener {
                // The position is read at tap time. It is NO_POSITION while a changed list waits
                // for its layout, and the bounds check drops such taps.
                val adapterPosition = holder.bindingAdapterPosition
                if (adapterPosition < filteredList.size && adapterPosition >= 0) {
                    val alert: Alert = filteredList[adapterPosition]
                    cellClickListener.onCellClickListener(alert, adapterPosition)
                }
            }

        } else if (holder is EmptyViewHolder) {
            holder.bind(filteredList[position])
        }
    }

    override fun getItemCount(): Int {
        return filteredList.size
    }

    class EmptyViewHolder(val itemBinding: AlertEmptyItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(alert: Alert) {
        }
    }

    /**
     * The type is read from filteredList, the same list getItemCount sizes, so the position is
     * always in range for it.
     */
    override fun getItemViewType(position: Int): Int {
        return filteredList[position].getItemType().ordinal
    }

    inner class PriceAlertItemHolder(val itemBinding: AlertPriceItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(alert: Alert) {
            if (alert.hitDate != null && !alert.hitDate.isNullOrEmpty()) {
                // Locale.ENGLISH keeps parsing of this numeric pattern independent of the device
                // locale. The stored hitDate must match the pattern down to milliseconds.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
                var hitDateTime: String? = ""
                // If parsing fails, hitDateTime stays "" and the label shows an empty value, not
                // "N/A".
                try {
                    val date: Date = sdf.parse(alert.hitDate!!)
                    // The last argument is the "selectedServerHideMilliSecs" preference, which
                    // defaults to true when it is unset.
                    hitDateTime = (AppManager.sharedInstance().formatSystemDateTime(date,
                            DateFormat.LONG, DateFormat.SHORT,
                            ATraderApp.prefs.pull("selectedServerHideMilliSecs", true)))
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                itemBinding.tvHitDate.text = String.format(ATraderApp.appContext.getString(R.string.last_hit_date), hitDateTime)
            } else {
                itemBinding.tvHitDate.text = String.format(ATraderApp.appContext.getString(R.string.last_hit_date), "N/A")
            }
            if (alert.enable) {
                itemBinding.imgEnable.setImageResource(R.drawable.alert_on)
            } else {
                itemBinding.imgEnable.setImageResource(R.drawable.alert_off)
            }
            itemBinding.tvScript.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
            // For a name "EURUSD", ss1 is "EURUSD,  " and the color span covers only the first 8
            // characters, leaving the extra space unstyled.
            val script = alert.currency.name + ", "
            val spannableStringBuider = SpannableStringBuilder()
            val ss1 = SpannableString(script + " ")

            // This first holds the night or day text color for the name. The price part reuses it,
            // and it is overwritten only for symbolType 1 or 2, so any other type draws the price
            // in the name's color.
            var textColor: Int
            if (ATraderApp.prefs.pull("is_night_mode", false)) {
                textColor = ATraderApp.appContext.getColor(R.color.white)
            } else {
                textColor = ATraderApp.appContext.getColor(R.color.black)
            }
            val foregroundColorSpan_1 = ForegroundColorSpan(textColor)
            ss1.setSpan(foregroundColorSpan_1, 0, script.length, 0)
            spannableStringBuider.append(ss1)
            var priceText = ""
            // A positive symbolType builds a price line: price type, condition and formatted price
            // joined by spaces. Zero or a negative value shows the every_x_minutes text with
            // alert.frequency instead.
            if (alert.symbolType > 0) {
                priceText = AlertPriceType.priceTypeFrom(alert.symbolType).getType() + " " +
                        AlertConditionType.conditionTypeFrom(alert.alertConditionType).getType() + " " +
                        AppManager.sharedInstance().formatPrice(alert.price)
            } else {
                priceText = String.format(ATraderApp.appContext.getString(R.string.every_x_minutes), alert.frequency)
            }

            if (alert.symbolType == 1)
                textColor = ATraderApp.appContext.getColor(R.color.color_red_200)
            else if (alert.symbolType == 2)
                textColor = ATraderApp.appContext.getColor(R.color.light_blue)

            val ss2 = SpannableString(priceText)
            val foregroundColorSpan_2 = ForegroundColorSpan(textColor)
            ss2.setSpan(foregroundColorSpan_2, 0, ss2.length, 0)
            spannableStringBuider.append(ss2)
            if (AppManager.sharedInstance().currentLanguage().equals("ar", true)) {
                val alignmentSpan = AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE)
                // For Arabic the span covers the whole line and aligns it to the opposite side.
                spannableStringBuider.setSpan(alignmentSpan, 0, spannableStringBuider.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            itemBinding.tvScript.setText(spannableStringBuider, TextView.BufferType.SPANNABLE)

            // Drop a recycled holder's listener first, or setting the state writes into its old alert.
            itemBinding.cbAlert.setOnCheckedChangeListener(null)
            itemBinding.cbAlert.isChecked = alert.isChecked

            // The checked state lives in alert.isChecked, so it survives recycling and is restored
            // on the next bind.
            itemBinding.cbAlert.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                alert.isChecked = isChecked
            }
        }
    }

    /**
     * Builds the shown list from the new list and the current query, then copies the list into
     * alerts under the same lock that performFiltering takes for its snapshot. Alerts with a null
     * currency name are left out of the shown rows but kept in alerts.
     */
    fun setData(list: List<Alert>) {
        // A new list, as filteredList may still be alerts itself, which is refilled below.
        filteredList = ArrayList()
        for (alert in list) {
            // An empty name passes here whenever query is empty. The filter, by contrast, always
            // skips empty names.
            if (alert.currency.name != null) {
                if (alert.currency.name!!.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                    filteredList.add(alert)
                }
            }
        }
        synchronized(alerts) {
            this.alerts.clear()
            this.alerts.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query returns alerts itself, not a copy, so after publishing, filteredList
             * and alerts are one object again. Otherwise a locked snapshot is matched
             * case-insensitively with Locale.ROOT, so "usd" matches "EURUSD".
             */
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                // A null argument turns into the text "null" here, so it is matched as those four
                // letters rather than treated as empty.
                val charString = charSequence.toString()
                // This runs on a worker thread, so it builds its own result and leaves
                // filteredList to publishResults.
                val result: ArrayList<Alert>
                if (charString.isEmpty()) {
                    result = alerts
                } else {
                    val filtered = ArrayList<Alert>()
                    for (alert in synchronized(alerts) { ArrayList(alerts) }) {
                        // Names that are null or empty are skipped.
                        if (!alert.currency.name.isNullOrEmpty()) {
                            if (alert.currency.name!!.toLowerCase(Locale.ROOT).contains(charString.toLowerCase(Locale.ROOT))) {
                                filtered.add(alert)
                            }
                        }
                    }
                    result = filtered
                }
                val filteredResults = FilterResults()
                filteredResults.values = result
                return filteredResults
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // performFiltering runs on a worker thread, so the list is assigned only here on
                // the main thread, right before the adapter is notified.
                filteredList = filterResults!!.values as ArrayList<Alert>
                notifyDataSetChanged()
            }
        }
    }

}
