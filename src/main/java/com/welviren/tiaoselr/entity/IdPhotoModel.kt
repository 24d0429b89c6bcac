/*
 * Holds an ID photo size spec (id, title, type, and width and height for both the electronic photo
 * and the print) and makes it Parcelable so Android components can pass it along. The Parcel
 * constructor rebuilds an instance from what writeToParcel wrote, and CREATOR is the factory
 * Android uses to call it.
 */
package com.welviren.tiaoselr.entity

import android.os.Parcel
import android.os.Parcelable

class IdPhotoModel : Parcelable {
    var id: Long = 0
    var title: String = ""
    var type: Int = 0
    //电子照宽度
    var electronicWidth: Int = 0
    //电子照高度
    var electronicHeight: Int = 0
    //托印宽度
    var printingWidth: Int = 0
    //托印高度
    var printingHeight: Int = 0

    constructor()

    companion object CREATOR : Parcelable.Creator<IdPhotoModel> {
        override fun createFromParcel(parcel: Parcel): IdPhotoModel {
            return IdPhotoModel(parcel)
        }

        override fun newArray(size: Int): Array<IdPhotoModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads must match writeToParcel's order and types field for field; reordering one side
     * without the other shifts every later value. A null title comes back as "".
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        title = parcel.readString() ?: ""
        type = parcel.readInt()
        electronicWidth = parcel.readInt()
        electronicHeight = parcel.readInt()
        printingWidth = parcel.readInt()
        printingHeight = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeInt(type)
        parcel.writeInt(electronicWidth)
        parcel.writeInt(electronicHeight)
        parcel.writeInt(printingWidth)
        parcel.writeInt(printingHeight)
    }

    override fun describeContents(): Int {
        return 0
    }

}
