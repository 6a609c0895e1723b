/*
 * Sealed setup states, each also an InteractionEvent; two of them wrap a SetupStep holding a
 * packed Long.
 */
package unnamed

sealed interface DeviceSetupState : InteractionEvent {
    public class StepWithOffset(val step: SetupStep) : DeviceSetupState
    public class StepWithBorder(val step: SetupStep) : DeviceSetupState
    public class SetupStep(val packedValue: Long) : DeviceSetupState
}
