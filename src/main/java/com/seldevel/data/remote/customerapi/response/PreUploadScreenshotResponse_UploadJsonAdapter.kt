/*
 * Converts PreUploadScreenshotResponse.Upload to and from JSON with the single required key
 * "presignedUrl". fromJson reads the matched value through a String adapter obtained from moshi
 * and builds Upload after the loop. toJson writes that one key with the same adapter.
 */
package com.seldevel.data.remote.customerapi.response

import unnamed.csh
import unnamed.f99
import unnamed.n5b
import unnamed.ue9
import unnamed.xc9

@Suppress("unused")
class PreUploadScreenshotResponse_UploadJsonAdapter(
    moshi: n5b,
) : f99<PreUploadScreenshotResponse.Upload>() {

    /**
     * Index 0 of this list is the only when branch in fromJson that stores a value.
     */
    private val options: xc9.b = xc9.b.a("presignedUrl")

    private val stringAdapter: f99<String> = moshi.f(
        String::class.java,
        emptySet(),
        "presignedUrl"
    )

    override fun toString(): String = buildString(56) {
        append("GeneratedJsonAdapter(").append("PreUploadScreenshotResponse.Upload").append(')')
    }

    override fun fromJson(reader: xc9): PreUploadScreenshotResponse.Upload {
        var presignedUrl: String? = null
        reader.e()
        while (reader.i()) {
            when (reader.Z(options)) {
                // A repeated key overwrites the earlier value, and an explicit null fails here
                // through csh.w.
                0 -> presignedUrl = stringAdapter.fromJson(reader)
                    ?: throw csh.w("presignedUrl", "presignedUrl", reader)
                -1 -> {
                    reader.l0()
                    reader.v0()
                }
            }
        }
        reader.g()
        // If the key never appeared, presignedUrl is still null and csh.o throws, because Upload
        // declares no default.
        return PreUploadScreenshotResponse.Upload(
            presignedUrl = presignedUrl ?: throw csh.o("presignedUrl", "presignedUrl", reader)
        )
    }

    override fun toJson(writer: ue9, value_: PreUploadScreenshotResponse.Upload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.f()
        writer.r("presignedUrl")
        stringAdapter.toJson(writer, value_.presignedUrl)
        writer.l()
    }
}
