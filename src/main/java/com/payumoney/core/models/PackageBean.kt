/*
 * Carries an app's display name, icon and id, and lets the bundle cross process or component
 * boundaries through Parcelable. The icon is flattened to a Bitmap on write and rebuilt as a
 * BitmapDrawable on read, so a received bean always holds a BitmapDrawable. Identity for equals
 * and hashCode comes from packageId alone.
 */
package com.payumoney.core.models

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

class PackageBean : Parcelable {
    val packageName: String?
    var drawable: Drawable?
    val packageId: String?

    constructor(packageName: String, drawable: Drawable, packageId: String) {
        this.packageName = packageName
        this.drawable = drawable
        this.packageId = packageId
    }

    /**
     * Reads fields in the same order writeToParcel writes them (name, bitmap, id); changing either
     * order without the other shifts every field.
     */
    constructor(parcel: Parcel) {
        packageName = parcel.readString()
        val bitmap = parcel.readParcelable<Parcelable>(javaClass.classLoader) as Bitmap
        drawable = BitmapDrawable(bitmap)
        packageId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageName)
        // A BitmapDrawable's own bitmap is written; any other drawable is first drawn into a new
        // one. The bitmap travels as a Parcelable and is read back wrapped in a new BitmapDrawable.
        val icon = drawable!!
        // Width and height are clamped to at least 1 because drawables with no intrinsic size
        // report -1, and a 0 or negative size cannot make a bitmap; a -1 by -1 drawable becomes a
        // 1x1 bitmap.
        val bitmap: Bitmap = (icon as? BitmapDrawable)?.bitmap ?: Bitmap.createBitmap(maxOf(1, icon.intrinsicWidth),
            maxOf(1, icon.intrinsicHeight), Bitmap.Config.ARGB_8888).also {
            // Bounds are saved and restored so drawing into the bitmap does not move or resize the
            // drawable where it is shown elsewhere.
            val bounds = icon.copyBounds()
            icon.setBounds(0, 0, it.width, it.height)
            icon.draw(Canvas(it))
            icon.bounds = bounds
        }
        parcel.writeParcelable(bitmap, flags)
        parcel.writeString(packageId)
    }

    override fun equals(other: Any?): Boolean {
        return packageId.equals((other as PackageBean).packageId, ignoreCase = false)
    }

    override fun hashCode(): Int {
        // Equal ids have equal lengths, so this stays consistent with equals; ids of the same
        // length share a hash.
        return packageId!!.length
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageBean> {
        override fun createFromParcel(parcel: Parcel): PackageBean {
            return PackageBean(parcel)
        }

        override fun newArray(size: Int): Array<PackageBean?> {
            return arrayOfNulls(size)
        }
    }

}
