/*
 * Holds the name of a diffuser whose unclaim partly completed, in one instance shared through
 * Koin. onDiffuserUnClaimPartiallyComplete records the name and sets the flag. isDiffuserUnclaimed
 * only reads the flag, while reading nameOfForgottenDiffuser clears both.
 */
package com.daldevio.baseui.viewmodel

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import org.koin.core.annotation.Single

@Single
class UnclaimedDiffuserInfoViewModel(
    application: Application
) : BaseViewModel(application), Loggable {

    private var diffuserName: String? = null
    private var wasDiffuserUnclaimed: Boolean = false

    val nameOfForgottenDiffuser: String?
        get() {
            // One-shot read: the first get after a record returns the name and resets the state,
            // so later reads return null until a new record.
            return if (wasDiffuserUnclaimed) {
                val toReturn = diffuserName
                wasDiffuserUnclaimed = false
                diffuserName = null
                toReturn
            } else {
                null
            }
        }

    val isDiffuserUnclaimed: Boolean
        get() = wasDiffuserUnclaimed

    fun onDiffuserUnClaimPartiallyComplete(diffuserName: String) {
        wasDiffuserUnclaimed = true
        this.diffuserName = diffuserName
    }

    override val domain: Domain
        get() = Domain.BASEUI
    override val fileName: String
        get() = "UnclaimedDiffuserInfoViewModel"
}
