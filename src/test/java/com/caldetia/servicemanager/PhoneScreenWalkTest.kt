package com.caldetia.servicemanager

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * A driver's way in on a phone of 360 by 740 dp, drawn with native graphics: from Main by touch through activation,
 * sign-in, the tab bar and its More panel, the stop list, a stop and the order's toolbar. Every shown control (a view
 * with a click listener) and every shown text must have a size and lie on the screen, or in a scrolling parent, and
 * each touch must land on the control it is meant for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneScreenWalkTest {
    private fun name(v: View) = (if (v.id > 0) v.resources.getResourceEntryName(v.id) else v.javaClass.simpleName) +
        ((v as? TextView)?.text?.let { " \"$it\"" } ?: "")

    private fun scrolls(v: View) = v is ScrollView || v is HorizontalScrollView || v is NestedScrollView || v is AbsListView || v is RecyclerView

    /** Fails on a shown control or text in [root] that is 0 px, or off the screen outside a scrolling parent. */
    private fun assertUsable(root: View, scrolled: Boolean = false) {
        if (root.visibility != View.VISIBLE) return
        if (root.hasOnClickListeners() || root is TextView && root.text.isNotBlank()) {
            val at = IntArray(2).also { root.getLocationOnScreen(it) }
            val screen = root.resources.displayMetrics
            assertTrue("${name(root)} is 0 px", root.width > 0 && root.height > 0)
            assertTrue("${name(root)} is off the screen at ${at.toList()}, ${root.width}x${root.height}", scrolled ||
                at[0] >= 0 && at[1] >= 0 && at[0] + root.width <= screen.widthPixels && at[1] + root.height <= screen.heightPixels)
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) assertUsable(root.getChildAt(i), scrolled || scrolls(root))
    }

    /** The deepest shown view under a point of [v]'s window. */
    private fun viewAt(v: View, x: Int, y: Int): View? {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        if (v.visibility != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.width || y >= at[1] + v.height) return null
        if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) viewAt(v.getChildAt(i), x, y)?.let { return it }
        return v
    }

    /** Touches the middle of [v] through its window, after checking that the screen is usable and nothing covers it. */
    private fun tap(v: View) {
        assertUsable(v.rootView)
        assertTrue("${name(v)} is not shown", v.isShown)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2
        val y = at[1] + v.height / 2
        val top = viewAt(v.rootView, x, y)
        var hit = top
        while (hit != null && hit !== v) hit = hit.parent as? View
        assertTrue("${name(v)} is covered by ${top?.let { name(it) }}", hit === v)
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            MotionEvent.obtain(time, time, action, x.toFloat(), y.toFloat(), 0).also { v.rootView.dispatchTouchEvent(it) }.recycle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Suppress("UNCHECKED_CAST")
    private fun next(from: Activity): Activity {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        val screen = (intent.component ?: intent.resolveActivity(from.packageManager))!!.className
        return Robolectric.buildActivity(Class.forName(screen) as Class<Activity>, intent).setup().get()
    }

    private fun dialogButton(id: Int): View {
        waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
        return ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }.findViewById(id)
    }

    @Test
    fun driverReachesEachStepByTouch() {
        val app = RuntimeEnvironment.getApplication() as CacheData
        val server = startServer(app)
        try {
            val intro = next(Robolectric.buildActivity(Main::class.java).setup().get())
            tap(intro.findViewById(R.id.activationButton))
            val activation = next(intro)
            activation.findViewById<EditText>(R.id.businessCode).setText("DEMO")
            tap(activation.findViewById(R.id.activateButton))
            tap(dialogButton(R.id.positiveButton))
            val login = next(activation)
            login.findViewById<EditText>(R.id.login).setText("driver1")
            login.findViewById<EditText>(R.id.password).setText("secret1")
            tap(login.findViewById(R.id.loginButton))
            val tabs = next(login)
            tap(tabs.findViewById(R.id.moreRadioButton))
            tap(tabs.findViewById(R.id.tabMoreSettings))
            val info = Robolectric.buildActivity(Info::class.java).setup().get()
            assertUsable(info.window.decorView)

            val stops = Robolectric.buildActivity(ServiceOrderScreen::class.java).setup().get()
            val list = stops.findViewById<ListView>(R.id.service_order_list)
            waitFor { list.childCount == 3 }
            tap(list.getChildAt(1))
            assertUsable(next(stops).window.decorView)
            val order = Robolectric.buildActivity(ServiceOrderDetailScreen::class.java,
                Intent(app, ServiceOrderDetailScreen::class.java).putExtra("order_id", "1001")).setup().get()
            waitFor { order.findViewById<TextView>(R.id.order_title).text.isNotBlank() }
            tap(order.findViewById(R.id.services_provided_button))
            assertUsable(next(order).window.decorView)
        } finally {
            server.stop()
        }
    }
}
