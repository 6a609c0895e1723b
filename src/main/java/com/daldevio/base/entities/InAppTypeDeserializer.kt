package com.daldevio.base.entities

import java.lang.reflect.Type
import unnamed.ca9
import unnamed.fa9
import unnamed.ga9

class InAppTypeDeserializer : fa9<InAppType> {

    /**
     * A null element yields an empty string and so UNRECOGNIZED.
     */
    override fun deserialize(json: ga9?, typeOfT: Type, ctx: ca9): InAppType =
        InAppType.fromValue(json?.l().orEmpty())
}
