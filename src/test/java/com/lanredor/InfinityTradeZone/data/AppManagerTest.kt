/*
 * Checks AppManager's date and price formatting and the integer lookups of both alert enums.
 * Robolectric supplies the Android resources and configuration that the locale lookup reads.
 */
package com.lanredor.InfinityTradeZone.data

import com.lanredor.InfinityTradeZone.data.global.AlertConditionType
import com.lanredor.InfinityTradeZone.data.global.AlertPriceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppManagerTest {

    private val manager = AppManager.sharedInstance()

    @Test
    fun dateTimeShowsSecondsAndMillisecondsOnlyWhenNotHidden() {
        // Parsed in the default time zone, which DateFormat also uses below, so the 17 o'clock
        // hour prints as 5 in 12-hour English.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).parse("2026-03-04 17:06:07.890")
        val hidden = manager.formatSystemDateTime(date, DateFormat.LONG, DateFormat.SHORT, true)
        val shown = manager.formatSystemDateTime(date, DateFormat.LONG, DateFormat.SHORT, false)
        assertTrue(hidden, hidden.startsWith("March 4, 2026") && hidden.contains("5:06"))
        // With seconds hidden, the seconds value 07 must not appear anywhere.
        assertFalse(hidden, hidden.contains("07"))
        // SHORT's "h:mm" widened to "h:mm:ss.SSS" yields this run.
        assertTrue(shown, shown.contains("5:06:07.890"))
    }

    @Test
    fun priceIsPlainWithoutTrailingZeros() {
        // 1.10500 is the same double as 1.105, so only its significant digits remain.
        assertEquals("1.105", manager.formatPrice(1.10500))
        assertEquals("100", manager.formatPrice(100.0))
        // Double.toString gives "1.0E-5" here, yet toPlainString writes out every leading zero.
        assertEquals("0.00001", manager.formatPrice(0.00001))
        assertEquals("12345678", manager.formatPrice(12345678.0))
    }

    @Test
    fun priceAndConditionTypesFollowTheirValues() {
        assertEquals("Bid", AlertPriceType.priceTypeFrom(1).type)
        assertEquals("Ask", AlertPriceType.priceTypeFrom(2).type)
        assertEquals(">=", AlertConditionType.conditionTypeFrom(1).type)
        assertEquals("<=", AlertConditionType.conditionTypeFrom(2).type)
        // Values outside 1 and 2 throw rather than return null.
        assertThrows(IllegalArgumentException::class.java) { AlertPriceType.priceTypeFrom(3) }
        assertThrows(IllegalArgumentException::class.java) { AlertConditionType.conditionTypeFrom(0) }
    }
}
