/*
 * A serializable label/URL pair that can also be passed between Android components as a
 * Parcelable. writeToParcel writes label and then url, and the Creator reads them back in that
 * same order.
 */
package com.zalvaza.privacy.serialization

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 *
 * Defines a URL for explaining / navigating a consent.
 */
@Serializable
data class ConsentUrl(
        val label: String? = null,
        val url: String = ""
) : Parcelable {

    // Specific methods for: Parcelable

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel, with label first and url
        // second.
        out.writeString(label)
        out.writeString(url)
    }

    class Creator : Parcelable.Creator<ConsentUrl> {
        override fun createFromParcel(parcel: Parcel): ConsentUrl {
            // url is non-null in the constructor, so the !! throws if the parcel held a null in
            // that slot.
            return ConsentUrl(parcel.readString(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ConsentUrl?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConsentUrl> = Creator()
    }
}
