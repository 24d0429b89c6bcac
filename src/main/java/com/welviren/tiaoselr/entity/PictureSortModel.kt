/*
 * Holds a path and a private flag and makes them Parcelable. CREATOR rebuilds an instance through
 * the Parcel constructor from what writeToParcel wrote.
 */
package com.welviren.tiaoselr.entity

import android.os.Parcel
import android.os.Parcelable

class PictureSortModel(val path: String, private val flag: Long) : Parcelable {
    /**
     * Reads path then flag, the same order writeToParcel writes them. A null path becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeLong(flag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PictureSortModel> {
        override fun createFromParcel(parcel: Parcel): PictureSortModel {
            return PictureSortModel(parcel)
        }

        override fun newArray(size: Int): Array<PictureSortModel?> {
            return arrayOfNulls(size)
        }
    }

}
