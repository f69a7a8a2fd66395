/*
 * Starts AlertsActivity under Robolectric with a prepared alert list and checks the rendered rows,
 * search, taps, check boxes, night mode, right-to-left alignment and hit-date parsing. Rows are
 * read back through their holders and the colour spans of the symbol text. Search results come
 * from the filter's worker thread, so tests poll the main looper until the row count settles.
 */
package com.lanredor.InfinityTradeZone.view

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.Layout
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.InfinityTradeZone.R
import com.lanredor.InfinityTradeZone.data.global.AlertType
import com.lanredor.InfinityTradeZone.data.model.Alert
import com.lanredor.InfinityTradeZone.data.model.Currency
import com.lanredor.InfinityTradeZone.databinding.AlertPriceItemBinding
import com.lanredor.InfinityTradeZone.view.adapter.AlertAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlertsActivityTest {

    /**
     * Every alert built here compares with >=; symbolType 1 (Bid) also turns it on, 2 (Ask) leaves
     * it off.
     */
    private fun priceAlert(name: String, symbolType: Int, hitDate: String?) = Alert(AlertType.TYPE_PRICE, Currency(name)).apply {
        this.symbolType = symbolType
        this.alertConditionType = 1
        this.price = 1.105
        this.hitDate = hitDate
        this.enable = symbolType == 1
    }

    /**
     * Covers every row kind: an enabled Bid alert with a hit date, a disabled Ask alert without
     * one, a 15-minute frequency alert and an empty row.
     */
    private fun alerts() = arrayListOf(
        priceAlert("EURUSD", 1, "2026-03-04 05:06:07.890"),
        priceAlert("GBPUSD", 2, null),
        Alert(AlertType.TYPE_FREQ, Currency("USDJPY")).apply { frequency = 15 },
        Alert(AlertType.TYPE_EMPTY, Currency(""))
    )

    private fun start(list: ArrayList<Alert> = alerts()): AlertsActivity {
        // The ArrayList is Serializable, so putExtra stores it as the "alerts" extra the activity
        // reads.
        val intent = Intent(RuntimeEnvironment.getApplication(), AlertsActivity::class.java).putExtra("alerts", list)
        // setup() takes the activity through create, start and resume to a visible, laid-out
        // state, so rows exist when it returns.
        return Robolectric.buildActivity(AlertsActivity::class.java, intent).setup().get()
    }

    private fun AlertsActivity.list(): RecyclerView = findViewById(R.id.rvAlerts)

    /** Lets the Filter's worker thread finish and its results reach the list. */
    private fun AlertsActivity.waitFor(count: Int) {
        // Stops after five seconds, so a count that never arrives fails the assertion instead of
        // hanging.
        val end = System.currentTimeMillis() + 5000
        do {
            Thread.sleep(10)
            // The sleep gives the worker thread time; idling then runs the results it posted to
            // the main thread.
            shadowOf(Looper.getMainLooper()).idle()
        } while (list().childCount != count && System.currentTimeMillis() < end)
    }

    /**
     * Frequency rows use this same holder, which row(2) below relies on; position 3 holds an
     * EmptyViewHolder instead.
     */
    private fun AlertsActivity.row(position: Int) =
        (list().findViewHolderForAdapterPosition(position) as AlertAdapter.PriceAlertItemHolder).itemBinding

    /**
     * The symbol text starts with the name and a comma, as in "EURUSD,  Bid >= 1.105".
     */
    private fun AlertsActivity.names() = (0 until list().childCount).map { row(it).tvScript.text.toString().substringBefore(",") }

    private fun spanColors(binding: AlertPriceItemBinding) =
        (binding.tvScript.text as Spanned).let { text -> text.getSpans(0, text.length, ForegroundColorSpan::class.java).map { it.foregroundColor } }

    @Test
    fun listShowsEachAlertsTextColourAndIcon() {
        val activity = start()
        // Even the empty alert gets a row, making four children.
        assertEquals(4, activity.list().childCount)

        val red = activity.row(0)
        assertEquals("EURUSD,  Bid >= 1.105", red.tvScript.text.toString())
        assertTrue(red.tvHitDate.text.startsWith("Last hit: March 4, 2026"))
        // The enabled Bid alert: name in black, the rest in color_red_200.
        assertEquals(listOf(activity.getColor(R.color.black), activity.getColor(R.color.color_red_200)), spanColors(red))
        assertEquals(R.drawable.alert_on, shadowOf(red.imgEnable.drawable).createdFromResId)
        // No alignment span appears in the default locale; the Arabic test below expects one.
        assertTrue((red.tvScript.text as Spanned).let { it.getSpans(0, it.length, AlignmentSpan::class.java).isEmpty() })

        // The Ask alert without a hit date: "N/A", a light_blue price and the off icon.
        val blue = activity.row(1)
        assertEquals("Last hit: N/A", blue.tvHitDate.text.toString())
        assertEquals(activity.getColor(R.color.light_blue), spanColors(blue)[1])
        assertEquals(R.drawable.alert_off, shadowOf(blue.imgEnable.drawable).createdFromResId)

        val frequency = activity.row(2)
        // Frequency rows state the interval in minutes and colour it black.
        assertEquals("USDJPY,  Every 15 minutes", frequency.tvScript.text.toString())
        assertEquals(activity.getColor(R.color.black), spanColors(frequency)[1])

        assertTrue(activity.list().findViewHolderForAdapterPosition(3) is AlertAdapter.EmptyViewHolder)
    }

    @Test
    fun searchNarrowsByNameIgnoringCaseAndClearingShowsAll() {
        val activity = start()
        val search = activity.findViewById<EditText>(R.id.etSearch)
        search.setText("usd")
        // Matching ignores case: "usd" keeps the three pairs and drops the blank-named empty row.
        activity.waitFor(3)
        assertEquals(listOf("EURUSD", "GBPUSD", "USDJPY"), activity.names())
        search.setText("GbP")
        activity.waitFor(1)
        assertEquals(listOf("GBPUSD"), activity.names())
        // An empty query brings back every row, the empty one included.
        search.setText("")
        activity.waitFor(4)
        assertEquals(4, activity.list().childCount)
    }

    @Test
    fun alertWithoutANameIsHiddenAndSearchSkipsIt() {
        val activity = start(ArrayList(alerts() + Alert(AlertType.TYPE_FREQ, Currency(null))))
        // Five alerts yield four rows, because the alert whose name is null is not shown.
        assertEquals(4, activity.list().childCount)
        activity.findViewById<EditText>(R.id.etSearch).setText("usd")
        activity.waitFor(3)
        // The search neither lists the null-named alert nor fails on it.
        assertEquals(listOf("EURUSD", "GBPUSD", "USDJPY"), activity.names())
    }

    @Test
    fun tapShowsTheAlertsName() {
        val activity = start()
        // Row 1 is the Ask alert, so its name must be the toast text.
        activity.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("GBPUSD", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkingARowMarksItsAlertAndSurvivesARebind() {
        // Enough rows that scrolling to the end recycles the first holders.
        val list = ArrayList((1..20).map { priceAlert("SYM$it", 1, null) })
        val activity = start(list)
        activity.row(0).cbAlert.performClick()
        assertTrue(list[0].isChecked)
        // Scrolling away and back rebinds the rows through recycled holders.
        activity.list().scrollToPosition(19)
        shadowOf(Looper.getMainLooper()).idle()
        activity.list().scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.row(0).cbAlert.isChecked)
        // Only the tapped alert is checked, so a recycled holder must not carry the state to
        // another alert.
        assertEquals(listOf("SYM1"), list.filter { it.isChecked }.map { it.currency.name })
    }

    @Test
    fun refreshWhileSearchingShowsOnlyMatches() {
        val activity = start()
        activity.findViewById<EditText>(R.id.etSearch).setText("eur")
        activity.waitFor(1)
        // New data arriving while a query is active must show filtered: only the EUR pairs remain.
        activity.adapter.setData(listOf(priceAlert("EURGBP", 2, null), priceAlert("AUDUSD", 1, null), priceAlert("EURJPY", 1, null)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("EURGBP", "EURJPY"), activity.names())
    }

    @Test
    fun nightModeDrawsTheSymbolWhite() {
        // commit writes synchronously, so the flag is stored before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("is_night_mode", true).commit()
        val activity = start()
        // In night mode the name turns white instead of black, and so does the frequency text.
        assertEquals(activity.getColor(R.color.white), spanColors(activity.row(0))[0])
        assertEquals(activity.getColor(R.color.white), spanColors(activity.row(2))[1])
    }

    @Test
    @Config(qualifiers = "ar")
    fun arabicAlignsTheLineToTheOppositeSide() {
        val text = start().row(0).tvScript.text as Spanned
        val span = text.getSpans(0, text.length, AlignmentSpan::class.java).single()
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, span.alignment)
        // The single alignment span must reach the end of the text, so it covers the last line.
        assertEquals(text.length, text.getSpanEnd(span))
    }

    @Test
    fun unparsableHitDateLeavesTheDateEmpty() {
        // A hit date not in the "yyyy-MM-dd HH:mm:ss.SSS" form leaves the date empty after the
        // label instead of throwing.
        val activity = start(arrayListOf(priceAlert("EURUSD", 1, "04/03/2026")))
        assertEquals("Last hit: ", activity.row(0).tvHitDate.text.toString())
    }
}
