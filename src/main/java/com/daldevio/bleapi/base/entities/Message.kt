/*
 * Models the stages of a message: a start marker, fragments holding byte lists keyed by integer,
 * and an end that is either an error text or a full byte response.
 */
package com.daldevio.bleapi.base.entities

import android.bluetooth.BluetoothGattCharacteristic

sealed interface Message {
    data object Start : Message
    data class Fragment(val value: Map<Int, List<Byte>>) : Message
    /**
     * Both end variants carry a characteristic, so callers can read it without first checking
     * which variant they hold.
     */
    sealed interface End : Message {
        val characteristic: BluetoothGattCharacteristic
    }
    data class Error(
        override val characteristic: BluetoothGattCharacteristic,
        val message: String
    ) : End
    data class Response(
        override val characteristic: BluetoothGattCharacteristic,
        val value: List<Byte>
    ) : End
}
