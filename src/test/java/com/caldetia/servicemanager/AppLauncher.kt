package com.caldetia.servicemanager

import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Starts the app under Robolectric (the README's start command): the dispatch server stand-in on
 * the data file given as -Ddata, CacheData as the Application, then Main, and prints the text of
 * the first screen that Main opens. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class AppLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as CacheData
        val server = startServer(app, System.getProperty("data", "stubs/server-data/sample.json"))
        try {
            val main = Robolectric.buildActivity(Main::class.java).setup().get()
            val next = shadowOf(main).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
            println("Server: " + server.baseUrl())
            println("Screen: " + screen.javaClass.simpleName)
            shownTexts(screen.window.decorView).forEach { println(it) }
        } finally {
            server.stop()
        }
    }
}
