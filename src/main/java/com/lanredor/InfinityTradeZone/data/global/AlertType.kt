/*
 * Row kinds an alert list can show: price, frequency or empty.
 */
package com.lanredor.InfinityTradeZone.data.global

/**
 * The kind of row an alert is drawn as; the ordinal is the adapter's view type.
 */
enum class AlertType {
    TYPE_PRICE, TYPE_FREQ, TYPE_EMPTY
}
