/*
 * Starts the Sobot customer-service chat SDK and builds the Bundle that identifies the current
 * user to it. initSobotSdk initializes the SDK with the application context and then sets the
 * title colors and the more-button icon through static SobotUIConfig fields. createSobotInfoBundle
 * fills an Information object from UserManager with the user id, display name and mobile number.
 */
package cn.lorleto.core.manager.helper

import android.os.Bundle
import cn.lorleto.core.R
import com.app.uicomponent.AppContextHolder
import cn.lorleto.core.manager.UserManager
import com.sobot.chat.SobotUIConfig
import com.sobot.chat.ZCSobotApi
import com.sobot.chat.api.model.Information

object SobotHelper {

    fun initSobotSdk() {
        ZCSobotApi.initSobotSDK(AppContextHolder.getApplicationContext(),
                "YOUR_SOBOT_APP_KEY", "")
        applySobotUiConfig()
    }

    /**
     * These are stored as resource ids from R, not as resolved color values.
     */
    fun applySobotUiConfig() {
        SobotUIConfig.sobot_titleTextColor = R.color.colorText
        SobotUIConfig.sobot_titleBgColor = R.color.white
        SobotUIConfig.sobot_moreBtnImgId = R.drawable.ic_more_horiz_black_24dp
    }

    fun createSobotInfoBundle(): Bundle {
        val info = Information().apply {
            setAppkey("YOUR_SOBOT_APP_KEY");
            uid = UserManager.lazyInstance.getUserId()
            uname = UserManager.lazyInstance.displayName
            tel = UserManager.lazyInstance.mobile

            // Extra key-value pairs sent with the user fields. The mobile and membercard entries
            // may be null, because the map's value type allows null.
            val customInfo = HashMap<String, String?>()
            customInfo["from"] = "app"
            customInfo["mobile"] = UserManager.lazyInstance.mobile
            customInfo["membercard"] =
                    UserManager.lazyInstance.cachedMemberCardNo
            setCustomInfo(customInfo)
        }
        return Bundle().apply {
            // Stored as a Serializable under the "sobot_bundle_info" key, so whoever reads the
            // Bundle must use that same key.
            putSerializable("sobot_bundle_info", info)
        }
    }
}
