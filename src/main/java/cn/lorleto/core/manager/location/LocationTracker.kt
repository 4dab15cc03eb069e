package cn.lorleto.core.manager.location

/** The location manager under its other name. */
typealias LocationTracker = LocationManager2
