/*
 * Builds the alert list from the serialized ArrayList in the Intent and hands it to an
 * AlertAdapter. Every edit of the search field stores the text as the adapter's query and starts
 * the adapter's filter on it. The activity is itself the row click listener and shows the tapped
 * alert's currency name as a short toast.
 */
package com.lanredor.InfinityTradeZone.view

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.InfinityTradeZone.R
import com.lanredor.InfinityTradeZone.data.model.Alert
import com.lanredor.InfinityTradeZone.interfaces.AlertItemClickListener
import com.lanredor.InfinityTradeZone.view.adapter.AlertAdapter

/**
 * Lists the alerts that the Intent brings in its extra "alerts", with a search field above them.
 */
class AlertsActivity : Activity(), AlertItemClickListener {

    /**
     * Assigned in onCreate before the search watcher is registered, so the watcher never sees it
     * uninitialised.
     */
    lateinit var adapter: AlertAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)
        val recyclerView: RecyclerView = findViewById(R.id.rvAlerts)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Passing this makes onCellClickListener below receive the row taps.
        adapter = AlertAdapter(cellClickListener = this, recyclerView = recyclerView)
        recyclerView.adapter = adapter
        // A missing or differently typed extra becomes an empty list, since as? yields null
        // instead of throwing.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        adapter.setData(intent.getSerializableExtra("alerts") as? ArrayList<Alert> ?: arrayListOf())

        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The text is stored on the adapter before the filter runs; Filter.filter then
                // works on a background thread and publishes on the main thread.
                adapter.query = s.toString()
                adapter.filter.filter(s)
            }
        })
    }

    override fun onCellClickListener(alert: Alert, position: Int) {
        Toast.makeText(this, alert.currency.name, Toast.LENGTH_SHORT).show()
    }
}
