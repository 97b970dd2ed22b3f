/*
 * Defines one consent entry that travels two ways: decoded from the request JSON by a hand-written
 * serializer, and passed between components as a Parcelable inside ConsentRequest. hidden and
 * granted are mutable. The serializer reads all six fields by index but writes only two. The
 * parcel layout is a fixed order shared by writeToParcel and Creator.
 */
package com.zalvaza.privacy.serialization

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@Serializable(with = Consent.Serializer::class)
data class Consent(
    val type : Int,
    val required: Boolean,
    val prompt: String?,

    val consentUrls: List<ConsentUrl> = emptyList(),
    var hidden: Boolean,
    var granted: Boolean
):Parcelable {
    /**
     * Decoding fills every field; serialize writes only type and granted.
     */
    class Serializer : KSerializer<Consent> {

        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Consent") {
            element<Int>("type")
            element<Boolean>("required")
            element<String?>("prompt")
            element<String>("consentUrls")
            element<Boolean>("hidden")
            element<Boolean>("granted")
        }

        override fun serialize(encoder: Encoder, value: Consent) {
            encoder.encodeStructure(descriptor) {
                encodeIntElement(descriptor, 0, value.type)
                encodeBooleanElement(descriptor, 5, value.granted)
            }
        }

        override fun deserialize(decoder: Decoder): Consent {
            // Fields absent from the JSON keep these defaults. For example, an object with only
            // type and required yields a null prompt, no URLs, and hidden and granted both false.
            return decoder.decodeStructure(descriptor) {
                var type = 0
                var required = false
                var prompt: String? = null
                var consentUrls: List<ConsentUrl> = listOf()
                var hidden = false
                var granted = false

                while (true) {
                    // Indices follow the descriptor's element order; any other index throws
                    // IllegalStateException.
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> type = decodeIntElement(descriptor, index)
                        1 -> required = decodeBooleanElement(descriptor, index)
                        2 -> prompt = decodeNullableSerializableElement(descriptor, index, String.serializer().nullable)
                        3 -> consentUrls = decodeSerializableElement(descriptor, index, ListSerializer(ConsentUrl.serializer()))
                        4 -> hidden = decodeBooleanElement(descriptor, index)
                        5 -> granted = decodeBooleanElement(descriptor, index)
                        else -> throw IllegalStateException("Unexpected index: $index")
                    }
                }

                Consent(type, required, prompt, consentUrls, hidden, granted)
            }
        }
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the parcel format and must match createFromParcel exactly. Booleans go as 1 or
     * 0, and the URL list is prefixed by its size.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(if (required) 1 else 0)
        parcel.writeString(prompt)

        parcel.writeInt(consentUrls.size)
        for (consentUrl in consentUrls) {
            consentUrl.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (hidden) 1 else 0)
        parcel.writeInt(if (granted) 1 else 0)
    }

    class Creator: Parcelable.Creator<Consent> {
        /**
         * Reads in the order writeToParcel wrote. The size read first decides how many entries
         * follow: for example, 2 reads two ConsentUrl entries before the hidden flag.
         */
        override fun createFromParcel(parcel: Parcel): Consent {
            val type = parcel.readInt()
            val required = parcel.readInt() != 0
            val prompt = parcel.readString()
            val size = parcel.readInt()

            val consentUrls = ArrayList<ConsentUrl>(size)
            for (i in 0 until  size) {
                consentUrls.add(ConsentUrl.CREATOR.createFromParcel(parcel))
            }

            // Named arguments are evaluated in the order written, so hidden is read before
            // granted, matching the write order.
            return Consent(
                type = type,
                required = required,
                prompt = prompt,
                consentUrls = consentUrls,
                hidden = parcel.readInt() != 0,
                granted = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Consent?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * JvmField makes CREATOR a static Java field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Consent> = Creator()
    }
}
