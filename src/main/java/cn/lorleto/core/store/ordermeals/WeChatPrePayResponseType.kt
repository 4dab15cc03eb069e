/*
 * Captures WeChatPrePayResponse3 as a Gson TypeToken for generic type handling.
 */
package cn.lorleto.core.store.ordermeals

import cn.lorleto.core.data.WeChatPrePayResponse3
import com.google.gson.reflect.TypeToken

class WeChatPrePayResponseType: TypeToken<WeChatPrePayResponse3>()
