/*
 * Checks the two ways request data travels: ConsentRequest and ConsentResponse through a Parcel
 * and back, and ConsentRequest decoded from JSON with keys missing.
 */
package com.zalvaza.privacy

import android.os.Parcel
import android.os.Parcelable
import com.zalvaza.privacy.serialization.Consent
import com.zalvaza.privacy.serialization.ConsentRequest
import com.zalvaza.privacy.serialization.ConsentResponse
import com.zalvaza.privacy.serialization.ConsentUrl
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SerializationTest {

    /**
     * Writes the value with its class name, rewinds with setDataPosition(0), then reads it back
     * through the class's loader. A writeToParcel that disagrees with the creator shows up as an
     * unequal or failed read.
     */
    private fun <T : Parcelable> parcelled(value: T): T? {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(value, 0)
        parcel.setDataPosition(0)
        return parcel.readParcelable(value.javaClass.classLoader)
    }

    @Test
    fun requestAndResponseReadBackEqualFromAParcel() {
        val consents = listOf(
            Consent(0, true, "Terms", listOf(ConsentUrl("A", "https://example.com/a"), ConsentUrl(null, "https://example.com/b")), false, true),
            Consent(1, false, null, emptyList(), true, false))
        val request = ConsentRequest("<p>Hi</p>", "Play", consents, true)

        assertEquals(request, parcelled(request))
        assertEquals(ConsentResponse(request), parcelled(ConsentResponse(request)))
    }

    @Test
    fun keysMissingFromARequestKeepTheirDefaults() {
        // Only type is given, so the strings default to empty, every boolean to false, the prompt
        // to null and the links to an empty list.
        val request = Json.decodeFromString<ConsentRequest>("""{"consents":[{"type":2}]}""")

        assertEquals(ConsentRequest("", "", listOf(Consent(2, false, null, emptyList(), false, false)), false), request)
    }
}
