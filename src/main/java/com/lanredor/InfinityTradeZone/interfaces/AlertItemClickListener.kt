/*
 * Callback through which a list row reports the tapped alert and its position.
 */
package com.lanredor.InfinityTradeZone.interfaces

import com.lanredor.InfinityTradeZone.data.model.Alert

interface AlertItemClickListener {
    fun onCellClickListener(alert: Alert, position: Int)
}
