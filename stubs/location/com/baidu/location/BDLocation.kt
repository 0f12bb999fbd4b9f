/* Stand-in for Baidu's location SDK: one location result, its kind and its city. */
package com.baidu.location

class BDLocation(val locType: Int, val city: String?) {
    companion object {
        const val TypeGpsLocation = 61
        const val TypeServerError = 167
    }
}
