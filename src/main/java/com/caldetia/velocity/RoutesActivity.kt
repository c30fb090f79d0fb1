/*
 * Shows routes in two tabs, pending and finished. Each tab is a RoutesListFragment created once in
 * onCreate. The tab buttons swap the matching fragment into the content container and move the
 * indicator bar. The refresh button reloads whichever fragment is shown. The selected tab index is
 * saved and restored when the activity is recreated.
 */
package com.caldetia.velocity

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils

class RoutesActivity : AppCompatActivity() {

    private var pendingRoutesFragment: RoutesListFragment? = null
    private var finishedRoutesFragment: RoutesListFragment? = null
    /**
     * A value of -1 means no tab is selected yet, so the first selectFragment call is never
     * skipped. 0 is pending and 1 is finished.
     */
    private var currentFragmentIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.vel_activity_routes)
        Utils.setFireBaseKeys()

        this.pendingRoutesFragment = RoutesListFragment(RoutesListFragment.Type.PENDING)
        this.finishedRoutesFragment = RoutesListFragment(RoutesListFragment.Type.FINISHED)

        // Restores the tab saved in onSaveInstanceState and otherwise starts on pending.
        if (savedInstanceState != null && savedInstanceState.containsKey("currentFragmentIndex")) {
            selectFragment(savedInstanceState.getInt("currentFragmentIndex"))
        }
        else {
            selectFragment(0)
        }

        findViewById<View>(R.id.btn_routes_activity_pending).setOnClickListener {
          selectFragment(0)
        }

        findViewById<View>(R.id.btn_routes_activity_finished).setOnClickListener {
          selectFragment(1)
        }

        findViewById<View>(R.id.refreshButton).setOnClickListener {
          // Any index other than 0, including -1, maps to the finished fragment.
          val fragment = if (currentFragmentIndex == 0) this.pendingRoutesFragment else this.finishedRoutesFragment
          fragment?.refresh()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
      outState.putInt("currentFragmentIndex", currentFragmentIndex)
      super.onSaveInstanceState(outState)
    }

    private fun selectFragment(index: Int) {

        // Choosing the tab that is already shown does nothing and commits no transaction.
        if (this.currentFragmentIndex == index) {
            return
        }

        val fragmentToSelect = if (index == 0) pendingRoutesFragment else finishedRoutesFragment
        if (fragmentToSelect != null) {
          supportFragmentManager.beginTransaction()
            .replace(R.id.activity_routes_content, fragmentToSelect)
            .commit()

          // The index and indicator change only after a fragment was found and the replace was
          // committed.
          this.currentFragmentIndex = index

          updateIndicator()
        }
    }

    private fun updateIndicator() {

        val tabPendingIndicator = findViewById<View>(R.id.indicator_routes_activity_pending)
        val tabFinishedIndicator = findViewById<View>(R.id.indicator_routes_activity_finished)

        // Exactly one indicator is visible while the index is 0 or 1.
        tabPendingIndicator.visibility = if (currentFragmentIndex == 0) View.VISIBLE else View.GONE
        tabFinishedIndicator.visibility = if (currentFragmentIndex == 1) View.VISIBLE else View.GONE
    }

    /**
     * Returns a new empty list on each call; getFinishedRoutes below works the same way.
     */
    fun getPendingRoutes(): ArrayList<Route> {
      return arrayListOf<Route>()
    }

    fun getFinishedRoutes(): ArrayList<Route> {
      return arrayListOf<Route>()
    }

    override fun onPause() {
        super.onPause()
        Log.d("CALLBACK", "PAUSE")
    }

    override fun onResume() {
        super.onResume()
        Log.d("CALLBACK", "RESUME")

        // Detach and reattach the current fragment so its view is recreated.
        val fragment = if (currentFragmentIndex == 0) pendingRoutesFragment else finishedRoutesFragment
        if (fragment != null) {
          supportFragmentManager
            .beginTransaction()
            .detach(fragment)
            .attach(fragment)
            .commitAllowingStateLoss()
        }
    }
}
