/*
 * Turns a list of Alert objects into RecyclerView rows and filters them by currency name. The full
 * set lives in alerts, but the RecyclerView sees only filteredList: getItemCount, getItemViewType
 * and onBindViewHolder all index into it. setData replaces alerts and rebuilds filteredList using
 * the stored query. The Filter from getFilter matches names on a worker thread, and publishResults
 * swaps in the matches and refreshes. Price and frequency alerts share one holder that builds a
 * coloured, spannable description, while empty items use a holder that binds nothing.
 */
package com.lanredor.venxtrader.view.adapter

import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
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
 * cellClickListener receives the tapped alert together with its position in filteredList.
 */
class AlertAdapter(private  var alerts: ArrayList<Alert> = ArrayList(),
                   private val cellClickListener: AlertItemClickListener, var recyclerView: RecyclerView
                  ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {


    inner class PriceAlertItemHolder(val itemBinding: AlertPriceItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        /**
         * Fills one row from the alert: the last-hit label, the enable icon, the coloured symbol
         * and condition text, and the checkbox state.
         */
        fun bind(alert: Alert) {

            // hitDate must match the pattern below, with milliseconds, to be parsed; a null or
            // empty value shows "N/A" instead.
            if (alert.hitDate!=null && alert.hitDate.isNotEmpty()) {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
                var modifiedDate = ""
                try {
                    val date = inputFormat.parse(alert.hitDate)
                    // The date is shown with a long date and a short time, and the stored
                    // preference decides whether milliseconds are hidden (hidden when unset).
                    modifiedDate = AppManager.sharedInstance().formatSystemDateTime(
                        date!!,
                        DateFormat.LONG,
                        DateFormat.SHORT,
                        ATraderApp.prefs.pull("selectedServerHideMilliSecs", true)
                    )
                } catch (e: ParseException) {
                    // On a parse failure modifiedDate stays empty, so the label is still shown but
                    // with a blank value rather than "N/A".
                    e.printStackTrace()
                }


                itemBinding.tvHitDate.text = String.format(
                    ATraderApp.appContext.getString(R.string.last_hit_date), modifiedDate
                )
            } else {
                itemBinding.tvHitDate.text = String.format(
                    ATraderApp.appContext.getString(R.string.last_hit_date), "N/A"
                )
            }
            if (alert.enable) {
                itemBinding.imgEnable.setImageResource(R.drawable.alert_on)
            } else {
                itemBinding.imgEnable.setImageResource(R.drawable.alert_off)
            }

            val alertText = alert.currency.name + ", "
            // The size is set again on every bind, so a recycled view never keeps a size set
            // elsewhere.
            itemBinding.tvScript.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
            val alertTextSpannable: SpannableString
            val alertString: SpannableString
            val ssBuilder = SpannableStringBuilder()
            // The spannable has one more space than alertText, and the colour covers only
            // alertText.length, so the extra space is uncoloured. For example, "EURUSD, " is 8
            // characters and coloured, inside a 9-character spannable.
            alertTextSpannable = SpannableString(alertText + " ")
            // In night mode the symbol is white, otherwise black; the same colour is reused below
            // as the fallback for the condition text.
            val textColor = if(ATraderApp.prefs.pull("is_night_mode",false)) {
                ATraderApp.appContext.getColor(R.color.white)
            }
            else{
                ATraderApp.appContext.getColor(R.color.black)
            }
            alertTextSpannable.setSpan(
                ForegroundColorSpan(textColor),
                0,
                alertText.length,
                0
            )
            ssBuilder.append(alertTextSpannable)

            // A positive symbolType yields "<price type> <condition> <formatted price>". Zero or a
            // negative value yields the every-x-minutes text built from alert.frequency.
            if (alert.symbolType > 0) {
                val conditionString =
                    AlertPriceType.priceTypeFrom(alert.symbolType).type + " " + AlertConditionType.conditionTypeFrom(
                        alert.alertConditionType
                    ).type + " " + AppManager.sharedInstance().formatPrice(alert.price)
                alertString = SpannableString(conditionString)
            } else {
                alertString = SpannableString(
                    String.format(
                        ATraderApp.appContext.getString(R.string.every_x_minutes), alert.frequency
                    )
                )
            }
            // Other alert types keep the symbol's text colour
            val color = when (alert.symbolType) {
                // symbolType 1 is drawn red and 2 light blue; any other value, including 0, falls
                // to the else branch.
                1 -> ATraderApp.appContext.getColor(R.color.color_red_200)
                2 -> ATraderApp.appContext.getColor(R.color.light_blue)
                else -> textColor
            }
            alertString.setSpan(ForegroundColorSpan(color),0,alertString.length,0)
            ssBuilder.append(alertString)

            // For Arabic the whole text is aligned to the opposite side, with a span covering
            // every character appended above.
            if (AppManager.sharedInstance().currentLanguage().equals("ar", true)) {
                ssBuilder.setSpan(
                    AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, ssBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            itemBinding.tvScript.setText(ssBuilder, TextView.BufferType.SPANNABLE);

            // A recycled holder's listener goes first, or setChecked writes into its old alert.
            itemBinding.cbAlert.setOnCheckedChangeListener(null)
            itemBinding.cbAlert.setChecked(alert.isChecked)
            itemBinding.cbAlert.setOnCheckedChangeListener { buttonView, isChecked ->
                alert.isChecked = isChecked
            }


        }


    }

    /**
     * Nested rather than inner, as it needs nothing from the adapter; its layout is fixed, so bind
     * does nothing.
     */
    class EmptyViewHolder(val itemBinding: AlertEmptyItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        fun bind(alert: Alert) {

        }

    }

    /**
     * viewType is an AlertType ordinal from getItemViewType. TYPE_PRICE and TYPE_FREQ share the
     * price layout and holder, and any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            AlertType.TYPE_PRICE.ordinal -> {
                val itemBinding = AlertPriceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                PriceAlertItemHolder(itemBinding)
            }
            AlertType.TYPE_FREQ.ordinal -> {
                val itemBinding = AlertPriceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                PriceAlertItemHolder(itemBinding)
            }
            AlertType.TYPE_EMPTY.ordinal -> {
                val itemBinding = AlertEmptyItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                EmptyViewHolder(itemBinding)
            }
            else -> {
                throw IllegalArgumentException("Invalid View Type")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {

            is EmptyViewHolder -> {
                holder.bind(filteredList[position])
            }
            is PriceAlertItemHolder -> {
                holder.bind(filteredList[position])

                // The listener is set again on each bind, replacing the one from the holder's
                // previous row.
                holder.itemView.setOnClickListener {
                    // The position is read at click time, as filteredList may have been swapped or
                    // shortened since bind. It is NO_POSITION until the new layout, and positions
                    // out of range are dropped.
                    val adapterPosition = holder.bindingAdapterPosition
                    if (adapterPosition < filteredList.size && adapterPosition >= 0) {
                        cellClickListener.onCellClickListener(filteredList[adapterPosition], adapterPosition)
                    }

                }

            }

        }
    }

    override fun getItemCount(): Int {
        return filteredList.size;
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal must be one handled in onCreateViewHolder, or inflation throws.
        return filteredList[position].itemType.ordinal
    }


    /**
     * Keeps alerts whose name contains query, ignoring case with Locale.ROOT. With an empty query
     * every alert with a non-null name is kept, since contains("") is true.
     */
    fun setData(list: List<Alert>) {

        // A new list, as filteredList may still be alerts itself, which is refilled below.
        filteredList = ArrayList()
        for (alert: Alert in list) {
            // Null names are skipped here, but empty names pass when query is empty, unlike in
            // performFiltering, which drops them.
            if (alert.currency.name != null) {
                if (alert.currency.name.lowercase(Locale.ROOT)
                        .contains(query.lowercase(Locale.ROOT))
                ) {
                    filteredList.add(alert)
                }
            }
        }

        // The lock matches the one around the copy in performFiltering, so the worker thread never
        // copies alerts while it is half cleared.
        synchronized(alerts) {
            alerts.clear()
            alerts.addAll(list)
        }

        // The whole list may differ, so every row is rebound rather than notifying a range.
        notifyDataSetChanged()

    }

    /**
     * Starts as the same list object as alerts, not a copy, so clearing or filling one changes the
     * other until a filter or setData assigns a new list.
     */
    var filteredList: ArrayList<Alert> = alerts
    /**
     * Only setData reads query; the Filter matches against the CharSequence passed to it.
     */
    var query = ""
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val _query = charSequence.toString()
                // This runs on a worker thread, so it leaves filteredList to publishResults.
                val result: ArrayList<Alert>
                if (_query.isEmpty()) {
                    // An empty query shows every alert, as the result is alerts itself.
                    result = alerts
                } else {
                    val filteredAlerts = ArrayList<Alert>()
                    // It iterates over a copy taken under the lock, so setData may change alerts
                    // while matching runs.
                    for (alert in synchronized(alerts) { ArrayList(alerts) }) {
                        if (!alert.currency.name.isNullOrEmpty()) {
                            if (alert.currency.name.lowercase(Locale.ROOT)
                                    .contains(_query.lowercase(Locale.ROOT))
                            ) {
                                filteredAlerts.add(alert)
                            }
                        }
                    }
                    result = filteredAlerts
                }
                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // This runs on the main thread. The cast holds because performFiltering always
                // stores an ArrayList<Alert> in values.
                filteredList = filterResults?.values as ArrayList<Alert>
                notifyDataSetChanged()
            }
        }
    }


}
