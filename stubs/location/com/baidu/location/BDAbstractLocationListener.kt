/* Stand-in for Baidu's location SDK (no registry serves it): what a LocationClient reports to. */
package com.baidu.location

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation)
    open fun onConnectHotSpotMessage(s: String, i: Int) {}
    open fun onLocDiagnosticMessage(locType: Int, diagnosticType: Int, diagnosticMessage: String) {}
}
