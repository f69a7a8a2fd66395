/*
 * Inflates a price-alert row and looks up its four child views once, so binding the row later
 * needs no further view searches.
 */
package com.lanredor.InfinityTradeZone.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.lanredor.InfinityTradeZone.R

/**
 * The view binding of layout alert_price_item, written as view binding would generate it.
 */
class AlertPriceItemBinding private constructor(val root: View) {
    /**
     * Every lookup runs at construction; if the layout lacked one of these ids, findViewById would
     * return null and the non-null property would throw.
     */
    val tvHitDate: TextView = root.findViewById(R.id.tvHitDate)
    val tvScript: TextView = root.findViewById(R.id.tvScript)
    val imgEnable: ImageView = root.findViewById(R.id.imgEnable)
    val cbAlert: CheckBox = root.findViewById(R.id.cbAlert)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AlertPriceItemBinding {
            // Same pattern as the empty row: parent lends only its layout params here.
            val root = inflater.inflate(R.layout.alert_price_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return AlertPriceItemBinding(root)
        }
    }
}
