package com.tool.weiqutq

/** One district's weather: where, now, and the forecast days. */
data class WeatherEntity(
    var country: String? = null,
    var province: String? = null,
    var text: String? = null,
    var temp: String? = null,
    var feels_like: String? = null,
    var rh: String? = null,
    var wind_dir: String? = null,
    var uptime: String? = null,
    var weatherDateList: ArrayList<WeatherDataEntity> = ArrayList()
)
