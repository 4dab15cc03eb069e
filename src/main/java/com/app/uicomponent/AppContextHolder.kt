/*
 * Keeps the Application in a singleton and initialises DensityUtil when it is set;
 * getApplicationContext returns null until setApplication has run.
 */
package com.app.uicomponent

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

import com.app.uicomponent.util.DensityUtil

object AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    private var application: Application? = null

    fun getApplicationContext(): Context? {
        return application
    }

    fun setApplication(application: Application) {
        AppContextHolder.application = application
        DensityUtil.init(application)
    }
}
