/*
 * Checks every layout named in layout_ids.txt. Each line gives a layout name followed by id:Class
 * pairs. The layout is inflated in a bare AppCompatActivity, and each listed id must find a view
 * of that class. Failures are collected instead of thrown, so a single run reports all of them.
 */
package com.caldetia.servicemanager

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Inflates every layout of the app and checks that each id the code looks up in it is there, as the
 * class the code casts it to (src/test/resources/layout_ids.txt: "layout id:Class ...").
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class LayoutsTest {
    /**
     * A dotted name is loaded as a full class name. A bare name is tried under android.widget,
     * then android.view, then android.webkit, and the first one that loads wins. If none loads,
     * firstNotNullOf throws NoSuchElementException.
     */
    private fun viewClass(name: String): Class<*> = if (name.contains('.')) Class.forName(name) else
        listOf("android.widget.", "android.view.", "android.webkit.").firstNotNullOf { runCatching { Class.forName(it + name) }.getOrNull() }

    @Test
    fun everyLayoutInflatesWithTheViewsItsCodeLooksUp() {
        // A bare AppCompatActivity supplies the themed context, the resources and the inflater.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val problems = ArrayList<String>()
        javaClass.getResourceAsStream("/layout_ids.txt")!!.bufferedReader().readLines().filter { it.isNotBlank() }.forEach { line ->
            val parts = line.split(' ')
            // getIdentifier returns 0 for an unknown name, and the inflation below then fails and
            // is recorded as a problem.
            val layout = activity.resources.getIdentifier(parts[0], "layout", activity.packageName)
            // Inflates against a throwaway FrameLayout with attachToRoot false, so that layout
            // params resolve. An error records its cause when one exists, and the layout's ids are
            // then skipped.
            val root = runCatching { activity.layoutInflater.inflate(layout, FrameLayout(activity), false) }
                .onFailure { problems.add("${parts[0]}: ${it.cause ?: it}") }.getOrNull() ?: return@forEach
            for (entry in parts.drop(1).filter { it.isNotEmpty() }) {
                // Each entry must hold exactly one colon, otherwise destructuring fails with an
                // exception.
                val (id, type) = entry.split(':')
                // An unknown id becomes 0, finds no view, and is reported as "is null".
                val view = root.findViewById<android.view.View>(activity.resources.getIdentifier(id, "id", activity.packageName))
                if (view == null || !viewClass(type).isInstance(view)) problems.add("${parts[0]}: $id is ${view?.javaClass?.name}, not $type")
            }
        }
        // All problems joined one per line form the failure message.
        assertTrue(problems.joinToString("\n"), problems.isEmpty())
    }
}
