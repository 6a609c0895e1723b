package com.daldevio.base.entities

import java.lang.reflect.Type
import unnamed.ca9
import unnamed.fa9
import unnamed.ga9

class PushNotificationTypeDeserializer : fa9<PushNotificationType> {

    /**
     * Null input becomes an empty string, which resolves to UNRECOGNIZED.
     */
    override fun deserialize(json: ga9?, typeOfT: Type, ctx: ca9): PushNotificationType =
        PushNotificationType.fromValue(json?.l().orEmpty())
}
