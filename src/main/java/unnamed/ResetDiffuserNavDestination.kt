package unnamed

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

/** The diffuser reset graph; the reset flow starts here. */
object ResetDiffuserNavDestination : Destination<EmptyArgs>() {
    override val route: String = "ResetDiffuserGraph"
}

/** Start screen of the reset graph (soft reset steps). */
object ResetDiffuserRoute : Destination<EmptyArgs>() {
    override val route: String = "ResetDiffuser"
}

/** The reset screen once the user chose to leave the soft reset: factory reset steps. */
object ResetDiffuserConfirmDestination : Destination<EmptyArgs>() {
    override val route: String = "ResetDiffuserConfirm"
}

/** Pairing again after a soft reset: the set-up intro (diffuser search) inside the reset flow. */
object ResetDiffuserPairingDestination : Destination<EmptyArgs>() {
    override val route: String = "ResetDiffuserPairing"
}

/** Pairing again after a factory reset; the network screens pop back to it when the set-up ends. */
object FactoryResetDoneDestination : Destination<EmptyArgs>() {
    override val route: String = "FactoryResetDone"
}
