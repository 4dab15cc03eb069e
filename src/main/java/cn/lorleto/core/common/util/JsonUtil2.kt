package cn.lorleto.core.common.util

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * One Gson for the app: requests, preferences and the web bridge.
 */
object JsonUtil2 {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    /**
     * Returns null for a null or empty text.
     */
    fun <T> fromJson(json: String?, type: Type): T? {
        if (json.isNullOrEmpty()) return null
        return gson.fromJson<T>(json, type)
    }
}
