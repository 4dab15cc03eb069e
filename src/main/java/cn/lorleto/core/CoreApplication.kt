package cn.lorleto.core

import android.app.Application
import com.app.uicomponent.AppContextHolder

/**
 * The app's Application: holds the app context for the helpers that need it. The SDKs that need the
 * user's consent start later, from the splash screen (ManagerHelper).
 */
class CoreApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.setApplication(this)
    }
}
