package cn.lorleto.core.manager.helper

import android.content.Context
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

/**
 * Starts the SDKs that may run only after the user accepted the privacy terms.
 */
class ManagerHelper private constructor() {

    private var initialized = false

    fun initialize(context: Context) {
        if (initialized) return
        initialized = true
        // No report server is set: the analytics events stay on the device.
        SensorsDataAPI.startWithConfigOptions(context, SAConfigOptions(""))
    }

    companion object {
        val helper: ManagerHelper by lazy { ManagerHelper() }
    }
}
