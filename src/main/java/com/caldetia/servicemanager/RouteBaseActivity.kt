/*
 * Base screen whose clickable views open a popup menu with icons, offering a monthly schedule and
 * settings. What settings does depends on the clicked view's tag: "route" opens Info for the route
 * list and closes this screen, while any other tag hands the click to the tab manager held by
 * CacheData.
 */
package com.caldetia.servicemanager

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu

open class RouteBaseActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_activity)
    }

    override fun onClick(view: View) {
        // A view with no tag gives an empty string, which falls into the tab-manager branch.
        val tag = (view.tag ?: "").toString()
        val popup = PopupMenu(this, view)
        popup.menuInflater.inflate(R.menu.order_menu_settings, popup.menu)
        // Icons are turned on only when the menu is a MenuBuilder; otherwise it stays text-only.
        if (popup.menu is MenuBuilder)
            (popup.menu as MenuBuilder).setOptionalIconsVisible(true)
        val cacheData = CacheData.getInstance()
        popup.menu.removeItem(R.id.action_dvir)
        popup.menu.removeItem(R.id.action_routing)
        popup.setOnMenuItemClickListener { item ->
            when(item.itemId) {
                R.id.action_schedule -> startActivity(
                    Intent(
                        CacheData.getInstance(),
                        ScheduleMonthly::class.java
                    )
                )
                R.id.action_settings -> {
                    // The comparison ignores case, so "Route" matches too.
                    if (tag.equals("route", true)) {
                        val intentobj = Intent(cacheData, Info::class.java)
                        intentobj.putExtra("route_list", true)
                        startActivity(intentobj)
                        finish()
                    } else
                        CacheData.getInstance()?.tabManager?.onSettingsClicked()
                }
				R.id.action_dvir -> CacheData.getInstance()?.tabManager?.onDvirClicked()
				R.id.action_routing -> CacheData.getInstance()?.tabManager?.onMobileRoutingClicked()
            }
            true
        }
        popup.show()
    }
}
