/*
 * Robolectric tests that run MainActivity against the local weather server stub. Each test starts
 * WeatherServer and routes HTTP through it as a proxy. It then launches the activity, waits for
 * the country view to fill, and checks texts, picker visibility, log tags and permission requests.
 * Replies arrive on a worker thread and are posted to the main thread, so every wait idles the
 * main looper. StartExample uses the top-level helpers too.
 */
package com.tool.weiqutq

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.weather.WeatherServer

/**
 * Polls every 10 ms for up to 10 seconds and throws IllegalStateException "timed out" after that.
 * Each round idles the main looper so that callbacks posted from other threads get to run.
 */
fun awaitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Points the app's requests at a server on this machine; its URL stays as written. */
fun proxyTo(server: HttpServer) {
    // These are JVM-wide properties read per request, so calling this again mid-test sends later
    // requests to the new server.
    System.setProperty("http.proxyHost", "127.0.0.1")
    System.setProperty("http.proxyPort", server.address.port.toString())
}

/**
 * Builds every row through getView with no recycled view, so it also yields rows that are off
 * screen, formatted exactly as ListViewAdapter writes them.
 */
fun rowsOf(list: ListView) = (0 until list.adapter.count).map {
    list.adapter.getView(it, null, list).findViewById<TextView>(android.R.id.text1).text.toString()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var server: HttpServer

    @Before
    fun startService() {
        // A fresh stub per test, on a port the OS picks, which stopService shuts down.
        server = WeatherServer.start()
        proxyTo(server)
    }

    @After
    fun stopService() = server.stop(0)

    /**
     * setup() runs create, start, resume and visible; the wait covers the first weather reply,
     * which arrives asynchronously.
     */
    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitUntil { activity.text(R.id.country).isNotEmpty() }
        return activity
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.rows() = rowsOf(findViewById(R.id.FunctionList))

    /**
     * A null view still reaches the grid's item-click listener at that position; position 1 is 上海.
     */
    private fun MainActivity.pick(position: Int) =
        findViewById<GridView>(R.id.gview).performItemClick(null, position, position.toLong())

    private fun MainActivity.pickerVisibility() = findViewById<View>(R.id.selectView).visibility

    /**
     * Uses the default time zone, as the stub does when it dates its forecasts.
     */
    private fun today() = SimpleDateFormat("yyyy-MM-dd").format(Date())

    @Test
    fun startShowsBeijingWeatherAndForecast() {
        val activity = launch()
        assertEquals("北京市", activity.text(R.id.country))
        assertEquals("3", activity.text(R.id.temp))
        assertEquals("晴", activity.text(R.id.text_day))
        assertEquals("西北风", activity.text(R.id.wind_dir))
        // Accepts forms like 2026-08-01-08:00, not the server's 14-digit uptime as sent.
        assertTrue(activity.text(R.id.updatetime).matches(Regex("\\d{4}-\\d\\d-\\d\\d-\\d\\d:\\d\\d")))
        assertEquals("${today()}  晴  5° / -6°", activity.rows()[0])
        assertEquals(3, activity.rows().size)
    }

    @Test
    fun selectDistrictTogglesPickerAndCloseHidesIt() {
        val activity = launch()
        val button = activity.findViewById<View>(R.id.selectdistrict)
        assertEquals(View.GONE, activity.pickerVisibility())
        button.performClick()
        assertEquals(View.VISIBLE, activity.pickerVisibility())
        button.performClick()
        assertEquals(View.GONE, activity.pickerVisibility())
        // Reopens the picker so that the close button is tested from the visible state.
        button.performClick()
        activity.findViewById<View>(R.id.close).performClick()
        assertEquals(View.GONE, activity.pickerVisibility())
    }

    @Test
    fun pickingShanghaiClosesPickerAndReplacesTheWeather() {
        val activity = launch()
        val grid = activity.findViewById<GridView>(R.id.gview)
        // The grid lists district names in getDistrictData() order.
        assertEquals(listOf("北京", "上海", "广州", "天津", "深圳", "武汉", "哈尔滨", "乌鲁木齐", "重庆"),
            (0 until grid.adapter.count).map { grid.adapter.getItem(it) })
        activity.findViewById<View>(R.id.selectdistrict).performClick()
        activity.pick(1)
        assertEquals(View.GONE, activity.pickerVisibility())
        // The picker hides at once, but the new weather comes later, hence the wait.
        awaitUntil { activity.text(R.id.country) == "上海市" }
        assertEquals("${today()}  多云  11° / 4°", activity.rows()[0])
        assertEquals(3, activity.rows().size)
    }

    @Test
    fun errorStatusMissingKeyAndFailedRequestLeaveTheScreen() {
        val activity = launch()
        // The handler reads body on each request, so reassigning it in the loop changes the next
        // reply.
        var body = ""
        val own = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        own.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        own.start()
        proxyTo(own)
        // Two replies the screen must ignore: a nonzero status, and status 0 whose result has no
        // now or forecasts.
        for ((answered, reply) in listOf("""{"status":240,"message":"APP 服务被禁用"}""",
                """{"status":0,"result":{"location":{"country":"中国","province":"上海市"}}}""").withIndex()) {
            body = reply
            activity.pick(1)
            // The launch reply logged the first onSuccess entry. Round 0 therefore waits for 2
            // entries and round 1 for 3.
            awaitUntil { ShadowLog.getLogsForTag("onSuccess").size > answered + 1 }
            assertEquals("北京市", activity.text(R.id.country))
        }
        // With its proxy stopped, the next request fails to connect, so onFailure fires instead.
        own.stop(0)
        activity.pick(1)
        awaitUntil { ShadowLog.getLogsForTag("onFailure").isNotEmpty() }
        assertEquals("北京市", activity.text(R.id.country))
        assertEquals(3, activity.rows().size)
    }

    @Test
    fun startWithoutPermissionsOrFixRequestsThemAndLogsNoCity() {
        // With no granted permissions and no simulated fix, the activity asks for these three
        // permissions.
        val request = shadowOf(launch()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        assertEquals(0, ShadowLog.getLogsForTag("location.getCityCode::").size)
    }

    @Test
    fun fixNearShanghaiLogsItsCityEncoded() {
        val application = RuntimeEnvironment.getApplication()
        // Granting all three up front means the activity requests none, as the null check below
        // confirms.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The point (31.3, 121.4) is nearest 上海 (31.23, 121.47) in the location stub's table.
        shadowOf(application.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.3; longitude = 121.4 })
        assertNull(shadowOf(launch()).lastRequestedPermission)
        assertEquals(listOf("%E4%B8%8A%E6%B5%B7"), ShadowLog.getLogsForTag("location.getCityCode::").map { it.msg })
    }

    @Test
    fun getDateToStringFormatsEpochMilliseconds() {
        val zone = TimeZone.getDefault()
        // Fixes the zone so the expected text is stable; finally restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            // 1785542400000 ms is exactly 20666 days of 86400000 ms, so it is a UTC midnight, and
            // Shanghai's UTC+8 shows it as 08:00.
            assertEquals("2026-08-01 08:00", launch().getDateToString(1785542400000L, "yyyy-MM-dd HH:mm"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
