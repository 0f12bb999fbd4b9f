/*
 * Builds the shared LocationService once per process in onCreate, from the application context.
 */
package com.tool.weiqutq

import android.app.Application

class WhApp : Application() {

    var locationService: LocationService? = null

    override fun onCreate() {
        super.onCreate()
        locationService = LocationService(applicationContext)
    }
}
