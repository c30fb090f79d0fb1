/*
 * Shows a list of VelocityRouteTable rows in a RecyclerView, each as a card with the route name
 * and date, business fields and a status. update swaps in a whole new list and triggers a full
 * rebind. onCreateViewHolder inflates a row and gives it the adapter's single SimpleDateFormat and
 * listener. onBindViewHolder passes the row at that position to the holder's bind, and tapping a
 * card reports that row to the ClickListener.
 */
package com.caldetia.velocity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.room.entity.VelocityRouteTable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class RoutesAdapter(private val listener: ClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One formatter is shared by every holder, so getReadableTime sets both of its patterns on
     * each call rather than relying on whatever pattern the previous bind left.
     */
    private val simpleDateFormat: SimpleDateFormat = SimpleDateFormat()
    private var routes: ArrayList<VelocityRouteTable> = ArrayList<VelocityRouteTable>()
    override fun getItemCount(): Int {
        return routes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.vel_routes_item, parent, false)
        return RouteViewHolder(view, simpleDateFormat, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RouteViewHolder) {
            val holderR: RouteViewHolder = holder

            val curData: VelocityRouteTable = routes.get(position)
            holderR.bind(curData)
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, and signals a full data change, so every visible
     * row rebinds.
     */
    fun update(routes: ArrayList<VelocityRouteTable>) {
        this.routes = routes
        notifyDataSetChanged()
    }

    interface ClickListener {
        fun onRouteClicked(route: VelocityRouteTable)
    }

    private class RouteViewHolder(
        itemView: View,
        private val dateFormat: SimpleDateFormat,
        private val listener: ClickListener
    ) :
        RecyclerView.ViewHolder(itemView) {
        private val textName: TextView
        private val textStatus: TextView
        private val textBusinessName: TextView
        private val textBusinessCode: TextView
        private val textBusinessHostUrl: TextView
        fun bind(route: VelocityRouteTable) {
            val date = route.date
            // When date is null, the if expression yields null and string concatenation prints it,
            // so the text ends in " - null".
            textName.setText(route.name + " - " + if (date != null) getReadableTime(date) else null)
            textBusinessName.setText("Business - " + route.business_name)
            textBusinessCode.setText("Code - " + route.business_code)
            textBusinessHostUrl.setText("URL - " + route.business_host_url)
            // Finished wins over active: a finished route shows "Finished" whatever active holds,
            // and only an active, unfinished route shows "Started".
            textStatus.setText(if (route.finished) "Finished" else if (route.active) "Started" else "Pending")
            // Both branches are always set because row views are recycled; leaving one out would
            // keep a stale blue card.
            itemView.setBackgroundResource(if (!route.finished && route.active) R.drawable.card_bluebg else R.drawable.card_whitebg)
            // A new listener is set on each bind so a recycled view reports the route it currently
            // shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener.onRouteClicked(route)
                }
            })
        }

        // Converts a "yyyy-MM-dd" date into the app's configured display format
        private fun getReadableTime(dateString: String): String {
            dateFormat.applyPattern("yyyy-MM-dd")
            try {
                val date: Date = dateFormat.parse(dateString)
                dateFormat.applyPattern(CacheData.Companion.getInstance().dateFormat)
                return dateFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Reached only after a ParseException, so the name is followed by " - " and nothing
            // else.
            return ""
        }

        /**
         * The child views are looked up once per holder here rather than on every bind.
         */
        init {
            textName = itemView.findViewById(R.id.velItemRouteName)
            textStatus = itemView.findViewById(R.id.velItemRouteStatus)
            textBusinessName = itemView.findViewById(R.id.velItemRouteBusinessName)
            textBusinessCode = itemView.findViewById(R.id.velItemRouteBusinessCode)
            textBusinessHostUrl = itemView.findViewById(R.id.velItemRouteHostUrl)
        }
    }
}
