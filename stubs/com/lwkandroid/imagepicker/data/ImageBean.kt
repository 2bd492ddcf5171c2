// Stand-in for the image picker library (not served by any registry): a picked picture.
package com.lwkandroid.imagepicker.data

import android.os.Parcel
import android.os.Parcelable

class ImageBean(val imagePath: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(imagePath)

    companion object CREATOR : Parcelable.Creator<ImageBean> {
        override fun createFromParcel(source: Parcel) = ImageBean(source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<ImageBean>(size)
    }
}

enum class ImagePickType { SINGLE }
