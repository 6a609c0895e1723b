/*
 * Describes navigation destinations in the diffuser flows as a sealed family of commands, each
 * subclass holding the arguments its destination screen needs. Subclasses are plain classes with
 * hand-written equals, hashCode and toString, so two commands built from the same arguments
 * compare equal and hash alike, as a data class would. Each equals checks identity, then type,
 * then every constructor field, and each hashCode folds the same fields, multiplying by 31 between
 * them.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffusercontrol.main.navigation.DoOnInitialConnection
import com.daldevio.designsystem.utility.NavigationCommand

/**
 * Being sealed, a when over this type that names every subclass needs no else branch.
 */
sealed class DiffuserNavigation : NavigationCommand() {

    class NavigateToCarDiffuserControl(
        val diffuserId: String,
        val diffuserVersion: String,
        val onInitialConnection: DoOnInitialConnection?
    ) : DiffuserNavigation() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToCarDiffuserControl) return false

            if (diffuserId != other.diffuserId) return false
            if (diffuserVersion != other.diffuserVersion) return false
            // Two null callbacks count as equal, while a null and a non-null callback do not.
            return onInitialConnection == other.onInitialConnection
        }

        override fun hashCode(): Int {
            var result = diffuserId.hashCode()
            result = 31 * result + diffuserVersion.hashCode()
            // A null callback adds 0. Example: if diffuserId hashes to 1 and diffuserVersion to 2
            // with no callback, the result is 31*1+2 = 33, then 31*33+0 = 1023; larger values wrap
            // around in Int arithmetic.
            result = 31 * result + (onInitialConnection?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            // Every toString in this class uses a To... label instead of the Navigate... class
            // name, so searching logs for the class name will not find these commands.
            return "ToCarDiffuserControl(diffuserId=$diffuserId, diffuserVersion=$diffuserVersion, onInitialConnection=$onInitialConnection)"
        }
    }

    /**
     * All three fields take part in equality and hashing, so the same diffuser with a different
     * bayType is a different command.
     */
    class NavigateToFragranceControl(val diffuserId: String, val diffuserModel: DiffuserModel, val bayType: DiffuserBayType) : DiffuserNavigation() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToFragranceControl) return false

            if (diffuserId != other.diffuserId) return false
            if (diffuserModel != other.diffuserModel) return false
            return bayType == other.bayType
        }

        override fun hashCode(): Int {
            var result = diffuserId.hashCode()
            result = 31 * result + diffuserModel.hashCode()
            result = 31 * result + bayType.hashCode()
            return result
        }

        override fun toString(): String {
            return "ToFragranceControl(diffuserId=$diffuserId, diffuserModel=$diffuserModel, bayType=$bayType)"
        }
    }

    /**
     * Unlike NavigateToFragranceControl it has no bayType, so equality depends on the diffuser id
     * and model alone.
     */
    class NavigateToAwayMode(val diffuserId: String, val diffuserModel: DiffuserModel) : DiffuserNavigation() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToAwayMode) return false

            if (diffuserId != other.diffuserId) return false
            return diffuserModel == other.diffuserModel
        }

        override fun hashCode(): Int {
            var result = diffuserId.hashCode()
            result = 31 * result + diffuserModel.hashCode()
            return result
        }

        override fun toString(): String {
            return "ToAwayMode(diffuserId=$diffuserId, diffuserModel=$diffuserModel)"
        }
    }

    /**
     * With one field, hashCode is just the URL's hash, which matches equals comparing only
     * videoUrl.
     */
    class NavigateToSetupVideoTutorial(val videoUrl: String) : DiffuserNavigation() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToSetupVideoTutorial) return false

            if (videoUrl != other.videoUrl) return false

            return true
        }

        override fun hashCode(): Int {
            return videoUrl.hashCode()
        }

        override fun toString(): String {
            return "ToDiffuserSetupVideoTutorial(videoUrl=$videoUrl)"
        }
    }

    /**
     * Same fields and equality rules as NavigateToAwayMode, but a distinct type, so an away-mode
     * command never equals a finish-setup command with the same arguments.
     */
    class NavigateToFinishSetup(val diffuserId: String, val diffuserModel: DiffuserModel) : DiffuserNavigation() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToFinishSetup) return false

            if (diffuserId != other.diffuserId) return false
            return diffuserModel == other.diffuserModel
        }

        override fun hashCode(): Int {
            var result = diffuserId.hashCode()
            result = 31 * result + diffuserModel.hashCode()
            return result
        }

        override fun toString(): String {
            return "ToFinishDiffuserSetup(diffuserId=$diffuserId, diffuserModel=$diffuserModel)"
        }
    }

    /**
     * Identified by diffuserId alone, so equals and hashCode both reduce to that string.
     */
    class NavigateToSchedulesCreation(val diffuserId: String) : DiffuserNavigation() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToSchedulesCreation) return false

            if (diffuserId != other.diffuserId) return false

            return true
        }

        override fun hashCode(): Int {
            return diffuserId.hashCode()
        }

        override fun toString(): String {
            return "ToSchedulesCreation(diffuserId=$diffuserId)"
        }
    }

    /**
     * Equality covers diffuserId and bayType, so swapping scent in two bays of one diffuser yields
     * unequal commands.
     */
    class NavigateToSwapScent(val diffuserId: String, val bayType: DiffuserBayType) : DiffuserNavigation() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToSwapScent) return false

            if (diffuserId != other.diffuserId) return false
            return bayType == other.bayType
        }

        override fun hashCode(): Int {
            var result = diffuserId.hashCode()
            result = 31 * result + bayType.hashCode()
            return result
        }

        override fun toString(): String {
            return "ToSwapScent(diffuserId=$diffuserId, bayType=$bayType)"
        }
    }
}
