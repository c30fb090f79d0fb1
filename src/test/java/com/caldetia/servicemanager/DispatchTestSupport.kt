package com.caldetia.servicemanager

import android.app.Activity
import android.content.ComponentName
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.os.Looper
import com.caldetia.servicemanager.room.AppDatabase
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldetia.stubserver.DispatchServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Paths
import kotlin.concurrent.thread

/**
 * Starts the dispatch server stand-in on a data file and points the app's serverDomain at it. The
 * app's database singleton outlives a test in Robolectric's sandbox, so it is dropped first; bound
 * services get the component name a device would pass.
 */
fun startServer(app: CacheData, dataFile: String = "stubs/server-data/sample.json"): DispatchServer {
    AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DataService::class.java), DataService().LocalBinder())
    val server = DispatchServer.start(Paths.get(dataFile), 0)
    app.serverDomain = server.baseUrl()
    Utils.initRetrofit()
    return server
}

/** sample.json as [edit] changes it, written to a temporary data file for startServer. */
fun sampleData(edit: (JsonObject) -> Unit): String {
    val data = JsonParser.parseString(File("stubs/server-data/sample.json").readText()).asJsonObject
    edit(data)
    return File.createTempFile("sample", ".json").apply { deleteOnExit(); writeText(data.toString()) }.path
}

/** Runs the main looper until the condition holds: the app's server calls run on real threads. */
fun waitFor(seconds: Int = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not met within $seconds s")
}

/** The texts of the shown TextViews (buttons included) in a view tree, in layout order. */
fun shownTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The shown texts of every row of a list, in order. */
fun listTexts(list: android.widget.AdapterView<*>) =
    (0 until (list.adapter?.count ?: 0)).flatMap { shownTexts(list.adapter.getView(it, null, list)) }

fun assertShows(shown: List<String>, vararg wanted: String) =
    assertTrue(shown.toString(), wanted.all { w -> shown.any { it.contains(w) } })

/** Activates the business code and logs in through BusinessCodeActivity and Login, as a driver does. */
fun logIn(app: CacheData, code: String = "DEMO", login: String = "driver1", password: String = "secret1") {
    for ((screenClass, fill) in listOf<Pair<Class<out Activity>, (Activity) -> Int>>(
        BusinessCodeActivity::class.java to { s -> s.findViewById<EditText>(R.id.businessCode).setText(code); R.id.activateButton },
        Login::class.java to { s ->
            s.findViewById<EditText>(R.id.login).setText(login); s.findViewById<EditText>(R.id.password).setText(password); R.id.loginButton
        })) {
        val screen = Robolectric.buildActivity(screenClass).setup().get()
        val shown = ShadowDialog.getShownDialogs().size
        screen.findViewById<Button>(fill(screen)).performClick()
        waitFor { screen.isFinishing || ShadowDialog.getShownDialogs().size >= shown + 2 }
    }
    assertEquals("login", app.getStringPreference("session_status"))
}

/** Loads the day's stops through the stop list, as the Service Order tab does first; returns the list. */
fun loadStops(count: Int = 3): ListView {
    val list = Robolectric.buildActivity(ServiceOrderScreen::class.java).setup().get().findViewById<ListView>(R.id.service_order_list)
    waitFor { list.adapter?.count == count }
    return list
}

/** Runs a block as the app's AsyncTask threads do, while the main looper keeps running; returns its result. */
fun <T> offMain(block: () -> T): T {
    var result: Result<T>? = null
    thread { result = runCatching(block) }
    waitFor(60) { result != null }
    return result!!.getOrThrow()
}

/** Sends every buffer, as DataService's flush task does. */
fun flush(app: CacheData) = offMain { DataServiceManager(app).flushAllBuffers(false) }
