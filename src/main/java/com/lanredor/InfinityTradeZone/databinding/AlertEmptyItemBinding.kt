/*
 * Inflates the empty-row layout and keeps its root view for a list holder.
 */
package com.lanredor.InfinityTradeZone.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanredor.InfinityTradeZone.R

/**
 * The view binding of layout alert_empty_item, written as view binding would generate it.
 */
class AlertEmptyItemBinding private constructor(val root: View) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AlertEmptyItemBinding {
            // Inflating against parent without attaching still gives the root the parent's layout
            // params; the view is added by hand only when attachToParent is true.
            val root = inflater.inflate(R.layout.alert_empty_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return AlertEmptyItemBinding(root)
        }
    }
}
