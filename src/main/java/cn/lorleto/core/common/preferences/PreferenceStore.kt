/*
 * Wraps one private SharedPreferences file, named by the subclass, reading and writing Boolean,
 * Int, String and Long values by key; each write takes a fresh editor from getEditor and commits
 * it synchronously.
 */
package cn.lorleto.core.common.preferences

import android.content.Context
import android.content.SharedPreferences

abstract class PreferenceStore protected constructor(
    context: Context, preferenceName: String
) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

    fun clear() {
        getEditor().clear().commit()
    }

    protected fun getEditor(): SharedPreferences.Editor {
        return sharedPreferences.edit()
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> getValue(name: String, defaultValue: T?): T? {
        // The stored type is chosen from the runtime type of defaultValue, so a null default or
        // any other type yields null; because of the unchecked cast, a T that does not match the
        // stored type fails at the caller.
        return when (defaultValue) {
            is Boolean -> sharedPreferences.getBoolean(name, defaultValue)
            is Int -> sharedPreferences.getInt(name, defaultValue)
            is String -> sharedPreferences.getString(name, defaultValue)
            is Long -> sharedPreferences.getLong(name, defaultValue)
            else -> null
        } as T?
    }

    fun remove(key: String) {
        if (sharedPreferences.contains(key)) {
            getEditor().remove(key).commit()
        }
    }

    /**
     * 保存数据
     */

    @Synchronized
    fun <T> putValue(name: String, value: T) {
        // Values of any other type, null included, are dropped without writing anything.
        when (value) {
            is Boolean -> getEditor().putBoolean(name, value).commit()
            is Int -> getEditor().putInt(name, value).commit()
            is String -> getEditor().putString(name, value).commit()
            is Long -> getEditor().putLong(name, value).commit()
            else -> Unit
        }
    }

}
