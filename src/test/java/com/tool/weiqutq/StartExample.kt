/*
 * Runs the app once end to end under Robolectric with native graphics. It starts the weather stub,
 * proxies to it and launches MainActivity. After waiting for the first reply, it prints the
 * current-weather texts and forecast rows and renders the window to a PNG.
 */
package com.tool.weiqutq

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.weather.WeatherServer

/** The start: plays the host's part, launching the app against the weather service stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        val server = WeatherServer.start()
        proxyTo(server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shown = listOf(R.id.country, R.id.temp, R.id.text_day, R.id.wind_dir, R.id.updatetime)
            .map { activity.findViewById<TextView>(it) }
        awaitUntil { shown[0].text.isNotEmpty() }
        shown.forEach { println(it.text) }
        rowsOf(activity.findViewById(R.id.FunctionList)).forEach { println(it) }
        val decor = activity.window.decorView
        // Native graphics mode is what makes draw fill the bitmap with real pixels.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.stop(0)
    }
}
