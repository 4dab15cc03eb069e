package com.app.uicomponent.util

/** The resource helper under the name the held-seat page uses. */
typealias ResUtil = ResourceHelper2
