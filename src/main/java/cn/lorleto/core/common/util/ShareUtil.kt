package cn.lorleto.core.common.util

import android.app.Activity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin

/** Shares to WeChat. */
object ShareUtil {

    /** A WeChat mini-program card: url for old WeChat versions, path the page in the program userName. */
    fun shareMiniProgram(activity: Activity?, url: String, title: String, description: String, thumb: UMImage,
                         path: String, userName: String, listener: UMShareListener?): ShareAction {
        val min = UMMin(url)
        min.setTitle(title)
        min.setDescription(description)
        min.setThumb(thumb)
        min.setPath(path)
        min.setUserName(userName)
        return ShareAction(activity).withMedia(min).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(listener)
    }
}
