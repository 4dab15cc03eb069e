/*
 * One questionnaire question, made Parcelable by hand; writeToParcel and createFromParcel must
 * keep the same field order: id, title, type, options.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One question of a questionnaire; type 1 is single choice, 2 multiple choice, 3 free text.
 */
data class Question(
    val id: Int,
    val title: String?,
    val type: Int?,
    val options: List<String>?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // id is non-null, so it goes as a plain int; type goes through writeValue so that a null
        // type survives.
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeValue(type)
        dest.writeStringList(options)
    }

    companion object CREATOR : Parcelable.Creator<Question> {
        /**
         * createStringArrayList gives back null when options was written as null.
         */
        override fun createFromParcel(parcel: Parcel): Question = Question(
            parcel.readInt(),
            parcel.readString(),
            parcel.readValue(Question::class.java.classLoader) as Int?,
            parcel.createStringArrayList()
        )

        override fun newArray(size: Int): Array<Question?> = arrayOfNulls(size)
    }
}
