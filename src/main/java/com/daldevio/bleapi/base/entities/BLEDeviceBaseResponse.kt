/*
 * Minimal Response carrying only ack, and decoding skips any other fields.
 */
package com.daldevio.bleapi.base.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class BLEDeviceBaseResponse(
    override val ack: Int
) : Response
