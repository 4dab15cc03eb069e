package cn.lorleto.core.common.util

import android.content.Context
import java.net.NetworkInterface

object DeviceUtils {

    /**
     * The MAC address of the Wi-Fi interface as "aa:bb:…", or "" when the device has none to show.
     */
    @JvmStatic
    fun getMac(context: Context?): String {
        val wlan = NetworkInterface.getNetworkInterfaces()?.toList()?.firstOrNull { it.name == "wlan0" }
        val address = wlan?.hardwareAddress ?: return ""
        return address.joinToString(":") { String.format("%02x", it) }
    }
}
