/*
 * Formats dates and prices for display, reading the locale through ATraderApp.appContext, which
 * ATraderApp.onCreate must set first. The single, eagerly created instance holds no state.
 */
package com.lanredor.InfinityTradeZone.data

import com.lanredor.InfinityTradeZone.ATraderApp
import java.math.BigDecimal
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AppManager private constructor() {

    companion object {
        private val instance = AppManager()

        fun sharedInstance(): AppManager {
            return instance
        }
    }

    private fun currentLocale(): Locale {
        // Index 0 of the configuration's LocaleList is the primary locale.
        return ATraderApp.appContext.resources.configuration.locales[0]
    }

    fun currentLanguage(): String {
        return currentLocale().language
    }

    /**
     * Date and time in the given DateFormat styles for the app's locale; unless hideMilliSecs,
     * seconds and milliseconds follow the minutes.
     */
    fun formatSystemDateTime(date: Date, dateStyle: Int, timeStyle: Int, hideMilliSecs: Boolean): String {
        val format = DateFormat.getDateTimeInstance(dateStyle, timeStyle, currentLocale())
        if (!hideMilliSecs && format is SimpleDateFormat) {
            // Only the minutes field is widened, so the English SHORT time "h:mm a" becomes
            // "h:mm:ss.SSS a"; a DateFormat that is not a SimpleDateFormat keeps its pattern.
            format.applyPattern(format.toPattern().replace("mm", "mm:ss.SSS"))
        }
        return format.format(date)
    }

    /**
     * The price in plain digits, with no exponent, grouping or trailing zeros.
     */
    fun formatPrice(price: Double): String {
        // valueOf goes through Double.toString, so 100.0 reads "100.0", strips to 1E+2 and prints
        // as "100".
        return BigDecimal.valueOf(price).stripTrailingZeros().toPlainString()
    }
}
