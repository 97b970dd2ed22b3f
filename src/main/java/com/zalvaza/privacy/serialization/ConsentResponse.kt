/*
 * Returns consent choices as a parcel or JSON text; when built from a ConsentRequest, it keeps
 * only that request's consents and drops the body, button title and pause flag.
 */
package com.zalvaza.privacy.serialization

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
@Parcelize
data class ConsentResponse(
    val consents: List<Consent>
) : Parcelable {

    constructor(consentRequest: ConsentRequest) : this(
        consents = consentRequest.consents
    )

    fun jsonString(): String {
        // The default Json settings give compact output, with the list under the key "consents".
        return Json.encodeToString(this)
    }
}
