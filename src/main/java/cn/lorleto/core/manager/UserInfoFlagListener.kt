/*
 * Defines the callback that is told when a user's info flags change.
 */
package cn.lorleto.core.manager

import cn.lorleto.core.data.UserInfoFlag

interface UserInfoFlagListener {
    fun onUserInfoFlagChanged(info: UserInfoFlag)
}
