package com.tool.weiqutq

/** One forecast day. */
data class WeatherDataEntity(
    var text_day: String? = null,
    var date: String? = null,
    var high: String? = null,
    var low: String? = null
)
