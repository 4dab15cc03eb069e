/*
 * Wraps a store's service labels, made Parcelable by hand with a leading int flag for a null
 * label.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

data class StoreService(
    val serviceLabel: StoreServiceLabel?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes 0 for no label, or 1 followed by the label's own fields; createFromParcel reads
        // the flag first, so both sides must keep this layout.
        if (serviceLabel == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            serviceLabel.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<StoreService> {
        override fun createFromParcel(parcel: Parcel): StoreService = StoreService(
            if (parcel.readInt() == 0) null else StoreServiceLabel.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<StoreService?> = arrayOfNulls(size)
    }
}
