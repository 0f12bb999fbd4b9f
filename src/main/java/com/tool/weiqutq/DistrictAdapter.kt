package com.tool.weiqutq

import android.widget.ArrayAdapter

/** The picker's grid: one cell per district of the activity's getDistrictData(), showing its name. */
class DistrictAdapter(activity: MainActivity) :
    ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, activity.getDistrictData().map { it.name })
