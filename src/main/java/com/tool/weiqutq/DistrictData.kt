package com.tool.weiqutq

/** A district's name and its id for the weather service. */
data class DistrictData(val name: String, val Id: String)
