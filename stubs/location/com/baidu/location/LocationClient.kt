/* Stand-in for Baidu's location SDK, a device and its location server: start() takes the device's
 * last known fix (GPS, else network) and reports the nearest city of a small table, or a server
 * error when there is no fix, to the listeners on the main thread. */
package com.baidu.location

import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import kotlin.math.hypot

class LocationClient(private val context: Context) {

    private val listeners = mutableListOf<BDAbstractLocationListener>()

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.add(listener)
    }

    fun start() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = try {
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        val location = if (fix == null) BDLocation(BDLocation.TypeServerError, null) else {
            // Takes the table city nearest by flat latitude/longitude distance, whereas Baidu's
            // real client gets the city from its location server.
            val city = CITIES.minBy { (_, lat, lon) -> hypot(fix.latitude - lat, fix.longitude - lon) }
            BDLocation(BDLocation.TypeGpsLocation, city.first)
        }
        Handler(Looper.getMainLooper()).post { listeners.forEach { it.onReceiveLocation(location) } }
    }

    private companion object {
        val CITIES = listOf(
            Triple("北京", 39.90, 116.41), Triple("上海", 31.23, 121.47), Triple("广州", 23.13, 113.26),
            Triple("天津", 39.13, 117.20), Triple("深圳", 22.54, 114.06), Triple("武汉", 30.59, 114.31),
            Triple("哈尔滨", 45.80, 126.53), Triple("乌鲁木齐", 43.83, 87.62), Triple("重庆", 29.56, 106.55)
        )
    }
}
