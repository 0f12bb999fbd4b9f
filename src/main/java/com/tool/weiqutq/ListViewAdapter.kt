/*
 * Drives the forecast list. ArrayAdapter inflates or reuses a row from the given layout, then
 * getView writes one WeatherDataEntity into its text1. For example, date, "晴", "5" and "-6" become
 * "date  晴  5° / -6°", and a null field prints as "null".
 */
package com.tool.weiqutq

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The forecast list: one row per day in the given layout's text1, with date, day text, high and low. */
class ListViewAdapter(context: Context, resource: Int, list: List<WeatherDataEntity>) :
    ArrayAdapter<WeatherDataEntity>(context, resource, android.R.id.text1, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // super has already set text1 to the item's toString(), so the next line must overwrite
        // it.
        val view = super.getView(position, convertView, parent)
        val day = getItem(position)!!
        view.findViewById<TextView>(android.R.id.text1).text = "${day.date}  ${day.text_day}  ${day.high}° / ${day.low}°"
        return view
    }
}
