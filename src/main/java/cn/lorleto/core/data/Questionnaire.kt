/*
 * Holds a questionnaire record that Android can pass between components as a Parcel. writeToParcel
 * writes the scalar fields in declaration order, then each nullable section as a 0/1 presence
 * flag, and each list as a count followed by every element's own parcel form. CREATOR reads that
 * same sequence back, so both methods must keep an identical order. The accessor functions return
 * the fields under other names and give defaults when the reward is absent.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

data class Questionnaire(
    val id: Int,
    var msgId: Int = 0,
    val name: String,
    val msgTplId: Int,
    val putInTypeId: Int,
    val subjectInfos: List<Question>?,
    val putInInfos: List<PutInInfo>?,
    val rewardInfo: RewardInfo?
) : Parcelable {

    fun getMessageId(): Int = msgId

    fun setMessageId(messageId: Int) {
        msgId = messageId
    }

    fun getQuestionnaireId() = id
    fun getTemplateId() = msgTplId

    fun getQuestionnaireTitle() = name

    fun getQuestionList() = subjectInfos

    // Falls back to "1" when the question list is absent
    fun getQuestionSize() = subjectInfos?.size?.toString() ?: "1"

    fun getQuestionnaireRewardInfo() = rewardInfo
    /**
     * Yields 0 when rewardInfo is null.
     */
    fun getReward() = rewardInfo?.reward ?: 0
    fun hadReward() = rewardInfo?.hadReward() ?: false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(msgId)
        out.writeString(name)
        out.writeInt(msgTplId)
        out.writeInt(putInTypeId)
        // Writing 0 marks a null list. Writing 1 is followed by the size and the elements, so two
        // questions write 1, 2, then each question's fields.
        if (subjectInfos == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(subjectInfos.size)
            subjectInfos.forEach {
                it.writeToParcel(out, flags)
            }
        }
        if (putInInfos == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(putInInfos.size)
            putInInfos.forEach {
                it.writeToParcel(out, flags)
            }
        }
        if (rewardInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // A single object, so only the flag precedes it and no count is written.
            rewardInfo.writeToParcel(out, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Questionnaire> = object : Parcelable.Creator<Questionnaire> {

            override fun createFromParcel(inp: Parcel): Questionnaire {
                return Questionnaire(
                    id = inp.readInt(),
                    msgId = inp.readInt(),
                    name = inp.readString()!!,
                    msgTplId = inp.readInt(),
                    putInTypeId = inp.readInt(),
                    subjectInfos = if (inp.readInt() == 0) null else run {
                        // The count must be read right after the flag, mirroring the write order,
                        // or every later field shifts.
                        val size = inp.readInt()
                        val list = ArrayList<Question>(size)
                        for (i in 0 until size) {
                            list.add(Question.CREATOR.createFromParcel(inp))
                        }
                        list
                    },
                    putInInfos = if (inp.readInt() == 0) null else run {
                        val size = inp.readInt()
                        val list = ArrayList<PutInInfo>(size)
                        for (i in 0 until size) {
                            list.add(PutInInfo.CREATOR.createFromParcel(inp))
                        }
                        list
                    },
                    rewardInfo = if (inp.readInt() != 0)
                        RewardInfo.CREATOR.createFromParcel(inp)
                    else
                        null
                )
            }

            // Returns an array of the requested size filled with nulls.
            override fun newArray(size: Int): Array<Questionnaire?> {
                return arrayOfNulls(size)
            }
        }
    }
}
