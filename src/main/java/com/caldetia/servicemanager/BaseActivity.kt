/*
 * Base activity whose click handler opens a settings popup anchored at the tapped view and removes
 * items according to feature flags in the shared CacheData instance. Each click builds a fresh
 * PopupMenu, stores it in popup, inflates order_menu_settings, prunes items, and routes selections
 * to the tabManager held by CacheData. Subclasses can call disableDvir to hide action_dvir
 * regardless of the flags.
 */
package com.caldetia.servicemanager

import android.content.Intent
import android.os.Bundle
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu

open class BaseActivity : AppCompatActivity(), View.OnClickListener {
    var popup: PopupMenu? = null
    var disableDvir: Boolean = false

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.base_activity)
    }

    fun disableDvir() {
        disableDvir = true
    }

    override fun onClick(v: View) {
        // The view's tag decides what Settings does; a missing tag becomes an empty string, which
        // takes the tabManager path.
        val clicked: String = v.tag?.toString() ?: ""
        popup = PopupMenu(this, v)
        val inflater: MenuInflater? = popup?.getMenuInflater()
        if (inflater != null) {
            inflater.inflate(R.menu.order_menu_settings, popup?.getMenu())
        }

        // Only a MenuBuilder can be told to show item icons in the popup; other menu types skip
        // this step.
        if (popup?.getMenu() is MenuBuilder) {
            (popup?.getMenu() as MenuBuilder).setOptionalIconsVisible(true)
        }

        val cache: CacheData = CacheData.getInstance()
        // action_dvir is removed when its flag is off, or when customer pickup or order-level OTP
        // is on.
        if (!cache.enableDVIr || cache.enableCustomerPickup || cache.enableOrderLevelOtp) {
            popup?.getMenu()?.removeItem(R.id.action_dvir)
        }

        if (!cache.enableMobileRouting || cache.enableCustomerPickup || cache.enableOrderLevelOtp
        ) {
            popup?.getMenu()?.removeItem(R.id.action_routing)
        }
        // action_schedule goes when enableDriverLogin is the string "true" in any case and
        // multi-route is off, or when driver OTP login or order-level OTP is on. Removing an id
        // that is already gone does nothing.
        if (cache.enableDriverLogin.equals("true", ignoreCase = true) && !Utils.isMultiRouteEnabled()) {
            popup?.getMenu()?.removeItem(R.id.action_schedule)
        }
        if (cache.enableDriverOtpLogin || cache.enableOrderLevelOtp) {
            popup?.getMenu()?.removeItem(R.id.action_schedule)
        }
        if (disableDvir) {
            popup?.getMenu()?.removeItem(R.id.action_dvir)
        }

        popup?.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_schedule -> {
                        CacheData.getInstance()?.tabManager?.onScheduleClicked()
                    }

                    R.id.action_dvir -> {
                        CacheData.getInstance()?.tabManager?.onDvirClicked()
                    }

                    R.id.action_routing -> {
                        CacheData.getInstance()?.tabManager?.onMobileRoutingClicked()
                    }

                    R.id.action_settings -> {
                        if (clicked.equals("route", ignoreCase = true)) {
                            // Here cache, the CacheData object, serves as the Context. With a
                            // "route" tag, Settings opens Info and closes this activity.
                            val intent: Intent = Intent(cache, Info::class.java)
                            startActivity(intent)
                            finish()
                        } else CacheData.getInstance()?.tabManager?.onSettingsClicked()
                    }
                }

                // Every click counts as handled, including ids not listed above.
                return true
            }
        })

        popup?.show()
    }
}
