/*
 * Converts PreUploadScreenshotResponse to and from JSON with required keys "upload" and "url".
 * fromJson reads each matched value through a delegate adapter from moshi (the nested Upload one
 * or a String one) and builds the response after the loop. toJson writes both keys in that order
 * through the same delegates.
 */
package com.seldevel.data.remote.customerapi.response

import unnamed.csh
import unnamed.f99
import unnamed.n5b
import unnamed.ue9
import unnamed.xc9

@Suppress("unused")
class PreUploadScreenshotResponseJsonAdapter(
    moshi: n5b,
) : f99<PreUploadScreenshotResponse>() {

    /**
     * The positions here set the when branches in fromJson: 0 is "upload" and 1 is "url".
     */
    private val options: xc9.b = xc9.b.a("upload", "url")

    private val uploadAdapter: f99<PreUploadScreenshotResponse.Upload> = moshi.f(
        PreUploadScreenshotResponse.Upload::class.java,
        emptySet(),
        "upload"
    )

    private val stringAdapter: f99<String> = moshi.f(
        String::class.java,
        emptySet(),
        "url"
    )

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("PreUploadScreenshotResponse").append(')')
    }

    override fun fromJson(reader: xc9): PreUploadScreenshotResponse {
        var upload: PreUploadScreenshotResponse.Upload? = null
        var url: String? = null
        reader.e()
        while (reader.i()) {
            when (reader.Z(options)) {
                // A repeated key overwrites the earlier value, and a key whose value yields null
                // fails here through csh.w.
                0 -> upload = uploadAdapter.fromJson(reader)
                    ?: throw csh.w("upload", "upload", reader)
                1 -> url = stringAdapter.fromJson(reader)
                    ?: throw csh.w("url", "url", reader)
                -1 -> {
                    reader.l0()
                    reader.v0()
                }
            }
        }
        reader.g()
        // A key that never appeared leaves its local null and csh.o throws, so both keys must be
        // present.
        return PreUploadScreenshotResponse(
            upload = upload ?: throw csh.o("upload", "upload", reader),
            url = url ?: throw csh.o("url", "url", reader)
        )
    }

    override fun toJson(writer: ue9, value_: PreUploadScreenshotResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.f()
        writer.r("upload")
        uploadAdapter.toJson(writer, value_.upload)
        writer.r("url")
        stringAdapter.toJson(writer, value_.url)
        writer.l()
    }
}
