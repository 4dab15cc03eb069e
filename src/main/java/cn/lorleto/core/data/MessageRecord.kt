package cn.lorleto.core.data

import android.os.Parcelable
import cn.lorleto.core.common.util.DateUtil
import kotlinx.parcelize.Parcelize

/**
 * 消息记录中心数据类
 *
 * @param id 消息记录id
 * @param providerId 消息服务提供者id
 * @param templateId 模板id，可能为空
 * @param msgSendTime 消息发送时间
 * @param msgTypeIcon 消息类型的图标
 * @param coverUrl 消息封面图片链接
 * @param msgTplName 消息模板名,作为标题
 * @param msgTypeName 消息类型名称
 * @param summary 消息概要
 * @param title 详情页中显示的正文标题
 * @param buttonName 消息按钮名称
 * @param jumpUrl 消息详情链接
 * @param refuseFlag 拦截标志
 * @param readFlag 是否已读 "0"：已读
 * @param showStyle 显示形式："1"：订阅类，其他：通知类
 * @param contentType 消息类型："ACTIVITIES"：活动类，"INVESTIGATION"：调查问卷
 * @param tplData 消息体内容：可能为空
 * @param ifJump 是否需要跳转
 * @param operationHint 操作提示
 * @param followUpUrl 后续操作链接
 * @param operationHintColor 操作提示颜色
 * @param activityEndTime 活动类消息-活动结束时间
 * @param investigationEndTime 调查问卷消息-调查问卷中断失效时间
 * @param questionFlag 是否是问卷消息
 * @param isAnswered 是否已完成问卷调查(只有在问卷消息中才有用，默认为已完成)
 * @param questionName 点击按钮进入的问卷的名称
 * @param msgAppQuestionInfo 问卷信息
 */
@Parcelize
data class MessageRecord(val id: Int,
                         val providerId: Int,
                         val templateId: Int?,
                         val msgSendTime: String,
                         val msgTypeIcon: String,
                         val coverUrl: String,
                         val msgTplName: String,
                         val msgTypeName: String,
                         val summary: String,
                         val title: String,
                         val buttonName: String,
                         val jumpUrl: String?,
                         var refuseFlag: Boolean,
                         val readFlag: String,
                         val showStyle: String,
                         val contentType: String,
                         val tplData: List<MessageContent>?,
                         val ifJump: String,
                         val operationHint: String?,
                         val followUpUrl: String?,
                         val operationHintColor: String?,
                         val activityEndTime: String?,
                         val investigationEndTime: String?,
                         val questionFlag: Boolean = false,
                         var isAnswered: Boolean = true,
                         val questionName: String?,
                         val msgAppQuestionInfo: Questionnaire?
) : Parcelable {

    /**
     * 获取消息Id
     */
    fun getMessageRecordId(): Int = id

    /**
     * 获取消息提供者Id
     */
    fun getMessageProviderId(): Int = providerId

    /**
     * 获取消息的模板Id
     */
    fun getMessageTemplateId(): Int = templateId ?: 0

    /**
     * 获取消息类型
     */
    fun getMessageRecordType(): MessageType =
        if (showStyle == "1") MessageType.SUBSCRIPTION else MessageType.NOTIFICATION


    /**
     * 获取消息内容类型
     */
    fun getMessageContentType(): String = contentType

    /**
     * 获取消息时间
     */
    fun getMessageRecordTime(): String =
        DateUtil.ServerClockInstance.formatTime(DateUtil.ServerClockInstance.parseToMillis(msgSendTime))

    /**
     * 消息是否过期
     */
    fun isInValid(): Boolean = false

    /**
     * 获取消息icon链接
     */
    fun getMessageRecordIcon(): String = msgTypeIcon

    /**
     * 获取消息封面
     */
    fun getMessageRecordImage(): String = coverUrl

    /**
     * 获取消息模板标题
     */
    fun getMessageTplTitle(): String = msgTplName

    /**
     * 获取消息标题
     */
    fun getMessageRecordTitle(): String = msgTypeName

    /**
     * 获取消息摘要
     */
    fun getMessageRecordDes(): String = summary

    /**
     * 获取消息正文标题
     */
    fun getMessageRecordContentTitle(): String = title

    /**
     * 获取消息正文
     */
    fun getMessageRecordContentList(): List<MessageContent>? = tplData

    /**
     * 是否活动消息类
     */
    fun isActivityType(): Boolean = "ACTIVITIES" == contentType

    /**
     * 获取消息跳转详情链接
     */
    fun getMessageRecordDetail(): String? = jumpUrl

    /**
     * 获取消息提醒通知  后续操作链接
     */
    fun getMessageRecordNotifyDetail(): String? = followUpUrl


    /**
     * 获取消息按钮文字
     */
    fun getMessageBtnText(): String = if ("" == buttonName) "" else buttonName


    /**
     * 获取消息显示的呢操作内容
     */
    fun getMessageNotifyBtnText(): String = if (operationHint.isNullOrEmpty()) "" else operationHint

    /**
     * 获取消息显示的呢操作的字体颜色
     */
    fun getMessageOperatorColor(): String = operationHintColor ?: "#333333"


    /**
     * 活动消息是否已过了活动结束时间
     */
    fun getMessageActivityInvalid(): Boolean {
        // The current time is read only once, so both sides of the comparison use the same value.
        // Reading it twice could make a missing end time look expired.
        val curTime = System.currentTimeMillis()
        // If there is no activity end time, the current time is compared with itself, so the
        // result is false and the activity never counts as ended. Otherwise, with an end time that
        // parses to 1000 ms and a current time of 1001 ms, the activity has ended. At exactly 1000
        // ms it has not.
        return curTime > (if (activityEndTime.isNullOrEmpty()) curTime else DateUtil.ServerClockInstance.parseToMillis(activityEndTime))
    }

    /**
     * 判断消息是否已读
     */
    fun hadRead(): Boolean {
        // Only the exact string "0" counts as read. Any other value, including an empty string,
        // counts as unread.
        return "0" == readFlag
    }

    /**
     * 该消息是否是调查问卷类型
     */
    fun isInvestigation(): Boolean = "INVESTIGATION" == contentType


    /**
     * 该消息是否是问卷消息
     */
    fun getMessageIsQuestion(): Boolean = questionFlag

    /**
     * 该问卷消息是否已完成作答
     */
    fun getHadAnswered() : Boolean {
        // This defaults to true, so a message that never sets it counts as answered. It only
        // matters for questionnaire messages.
        return isAnswered
    }

    /**
     * 设置该问卷消息是否已完成作答
     */
    fun setHadAnswered(hadAnswered: Boolean) {
        // This changes a constructor property of a data class, so equals and hashCode change too.
        // Sets or maps keyed by this record can lose track of it.
        isAnswered = hadAnswered
    }

    /**
     * 获取该问卷消息内的问卷信息
     */
    fun getMessageQuestionnaire(): Questionnaire? = msgAppQuestionInfo


    /**
     * 获取拦截标志
     */
    fun  getMessageRefuseFlag(): Boolean {
        return refuseFlag;
    }



    /**
     * refuseFlag is also a constructor property, so changing it here also changes equals and
     * hashCode.
     */
    fun  setMessageRefuseFlag(refuse : Boolean) {
        refuseFlag = refuse
    }




    /**
     * 点击进入该调查问卷的按钮文字
     */
    fun getQuestionnaireBtnText(): String = if (questionName.isNullOrEmpty()) "" else questionName
}
