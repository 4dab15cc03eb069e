/*
 * Captures the WeChatPrePayResponse3 type so Gson can deserialize it.
 */
package cn.lorleto.core.trade.order.meal

import cn.lorleto.core.data.WeChatPrePayResponse3
import com.google.gson.reflect.TypeToken

class WeChatPrePayTypeToken : TypeToken<WeChatPrePayResponse3>()
