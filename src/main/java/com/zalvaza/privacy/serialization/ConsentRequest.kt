/*
 * Describes a consent prompt sent as JSON or a parcel; each field has a default, so JSON with
 * missing keys decodes them to empty values or false.
 */
package com.zalvaza.privacy.serialization

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class ConsentRequest(
    val body: String = "",
    val confirmButtonTitle: String = "",
    val consents: List<Consent> = listOf(),
    val pauseUnity: Boolean = false
) : Parcelable
