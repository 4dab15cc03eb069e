package com.app.uicomponent.util

/** The resource lookups under their other name. */
typealias ResourceHelper = ResourceHelper2
