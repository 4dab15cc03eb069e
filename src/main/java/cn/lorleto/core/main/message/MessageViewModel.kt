/*
 * Fetches the message count, the message list and one provider's message records through UserApi,
 * and publishes each result into its own MutableLiveData for observers. Each load method
 * subscribes with an ApiSubscriber2 and passes the resulting subscription to register. The three
 * loads share no state, so they can be called in any order.
 */
package cn.lorleto.core.main.message

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.Message
import cn.lorleto.core.data.MessageRecord
import cn.lorleto.core.data.api.UserApi

class MessageViewModel(application: Application) : BaseViewModel(application) {
    val messageListLiveData: MutableLiveData<List<Message>> = MutableLiveData()
    val messageCountLiveData: MutableLiveData<Int> = MutableLiveData()
    val messageRecordsLiveData: MutableLiveData<List<MessageRecord>> = MutableLiveData()

    /**
     * On a business error the count is published as 0, not left unchanged. A null success body
     * returns early and keeps whatever count was published before.
     */
    fun loadMessageCount() {
        register(UserApi.getMessageCount()
                .subscribeWith(object : ApiSubscriber2<Int>(false) {
                    override fun onBusinessError(e: Throwable) {
                        messageCountLiveData.value = 0
                    }

                    override fun onSuccess(t: Int?) {
                        t ?: return
                        messageCountLiveData.value = t
                    }
                }))
    }

    /**
     * Unlike the count, a business error publishes null. A null success body is also published as
     * is, so observers must handle null as well as an empty list.
     */
    fun loadMessageList() {
        register(UserApi.getMessageList()
                .subscribeWith(object : ApiSubscriber2<List<Message>>(false) {
                    override fun onBusinessError(e: Throwable) {
                        messageListLiveData.value = null
                    }

                    override fun onSuccess(t: List<Message>?) {
                        messageListLiveData.value = t
                    }
                }))
    }

    /**
     * The messages of one provider, newest first; fetching them marks them read.
     */
    fun loadMessageRecords(providerId: Int) {
        // Follows the same rule as the message list: both a business error and a null body reach
        // observers as null.
        register(UserApi.getMessageRecordList(providerId)
                .subscribeWith(object : ApiSubscriber2<List<MessageRecord>>(false) {
                    override fun onBusinessError(e: Throwable) {
                        messageRecordsLiveData.value = null
                    }

                    override fun onSuccess(t: List<MessageRecord>?) {
                        messageRecordsLiveData.value = t
                    }
                }))
    }
}
