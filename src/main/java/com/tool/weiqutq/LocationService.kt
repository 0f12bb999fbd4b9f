/*
 * Wraps one Baidu LocationClient made from the given context and passes listener registration and
 * start() straight through to it.
 */
package com.tool.weiqutq

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.LocationClient

/** Locating for the app, handed on to Baidu's LocationClient. */
class LocationService(context: Context) {

    private val client = LocationClient(context)

    fun registerListener(listener: BDAbstractLocationListener) {
        client.registerLocationListener(listener)
    }

    fun start() {
        client.start()
    }
}
