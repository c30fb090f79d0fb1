/*
 * Shows one row per linked original order. onCreateViewHolder inflates pds_orders_row, and the
 * holder finds its four text views once. onBindViewHolder copies the order's number, status, ETA
 * and driver name into those views. The list is held by reference, so a caller that changes it
 * must notify the adapter.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldetia.servicemanager.model.LinkedOriginalOrders

/**
 * The original orders linked to a PDS order on the detail screen: one row per linked order with
 * its number, status, ETA and driver.
 */
class PDSOrdersAdapter(
    private val mContext: Context,
    private val linkedOrders: ArrayList<LinkedOriginalOrders>
) : RecyclerView.Adapter<PDSOrdersAdapter.PDSOrderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PDSOrderViewHolder {
        val itemView: View =
            LayoutInflater.from(mContext).inflate(R.layout.pds_orders_row, parent, false)
        return PDSOrderViewHolder(itemView)
    }

    override fun getItemCount(): Int = linkedOrders.size

    /**
     * All four fields are set on every bind, so a recycled row never keeps text from an earlier
     * order. A null field shows as empty text.
     */
    override fun onBindViewHolder(holder: PDSOrderViewHolder, position: Int) {
        val order = linkedOrders[position]
        holder.numberText.text = order.number
        holder.statusText.text = order.status
        holder.etaText.text = order.order_eta
        holder.driverNameText.text = order.driver_name
    }

    class PDSOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numberText: TextView = itemView.findViewById(R.id.pds_order_number)
        val statusText: TextView = itemView.findViewById(R.id.pds_order_status)
        val etaText: TextView = itemView.findViewById(R.id.pds_order_eta)
        val driverNameText: TextView = itemView.findViewById(R.id.pds_order_driver_name)
    }
}
