/*
 * Converts TraitResponse to and from JSON, requiring "type" and treating "config" as optional.
 * fromJson records in mask0 whether "config" appeared. It then either calls the constructor
 * directly or goes through a reflected constructor that lets TraitResponse apply its default.
 * toJson passes config to its adapter even when it is null.
 */
package com.seldevel.data.remote.seldevel.response.trait

import java.lang.reflect.Constructor
import unnamed.csh
import unnamed.f99
import unnamed.n5b
import unnamed.thh
import unnamed.ue9
import unnamed.xc9

@Suppress("unused")
class TraitResponseJsonAdapter(
    moshi: n5b,
) : f99<TraitResponse>() {

    private val options: xc9.b = xc9.b.a("type", "config")

    private val stringAdapter: f99<String> = moshi.f(
        String::class.java,
        emptySet(),
        "type"
    )

    /**
     * The adapter is requested for MutableMap<String, Any> via thh.j but held as a nullable Map,
     * so fromJson stores whatever it returns, null included, without throwing.
     */
    private val nullableMapOfStringAnyAdapter: f99<Map<String, Any>?> = moshi.f(
        thh.j(
            MutableMap::class.java,
            String::class.java,
            Any::class.java
        ),
        emptySet(),
        "config"
    )

    /**
     * The constructor is cached after the first read that lacks "config". Concurrent first reads
     * may each look it up, and the volatile field lets other threads see the stored one.
     */
    @Volatile
    private var constructorRef: Constructor<TraitResponse>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("TraitResponse").append(')')
    }

    override fun fromJson(reader: xc9): TraitResponse {
        var type: String? = null
        var config: Map<String, Any>? = null
        // All bits set means every defaulted parameter still needs its default; bit 1 stands for
        // config.
        var mask0 = -1
        reader.e()
        while (reader.i()) {
            when (reader.Z(options)) {
                0 -> type = stringAdapter.fromJson(reader)
                    ?: throw csh.w("type", "type", reader)
                1 -> {
                    config = nullableMapOfStringAnyAdapter.fromJson(reader)
                    // -3 is ...11111101, so the and clears only bit 1: -1 and -3 = -3. This marks
                    // config as supplied even when its JSON value was null.
                    mask0 = mask0 and -3
                }
                -1 -> {
                    reader.l0()
                    reader.v0()
                }
            }
        }
        reader.g()
        // -3 means every optional parameter was read; otherwise the synthetic constructor applies the defaults
        if (mask0 == -3) {
            return TraitResponse(
                type = type ?: throw csh.o("type", "type", reader),
                config = config
            )
        } else {
            // When "config" is absent, mask0 stays -1, so this constructor is used, taking the
            // extra int and a trailing argument, and Kotlin fills in the null default for config.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TraitResponse> = this.constructorRef
                ?: TraitResponse::class.java.getDeclaredConstructor(String::class.java, Map::class.java, Int::class.javaPrimitiveType, csh.c).also { this.constructorRef = it }
            // type is still checked here, so a missing "type" fails through csh.o on both paths.
            // The trailing null fills the last parameter.
            return localConstructor.newInstance(
                type ?: throw csh.o("type", "type", reader),
                config,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: ue9, value_: TraitResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.f()
        writer.r("type")
        stringAdapter.toJson(writer, value_.type)
        writer.r("config")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.config)
        writer.l()
    }
}
