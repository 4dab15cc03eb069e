package com.app.uicomponent.util

/** The resource helper under its other name. */
typealias ResourceUtils = ResourceHelper2
