/*
 * Pairs a Diffuser with UI-only flags and defines equality over chosen display fields instead of
 * the diffuser's own equals. equals always compares the id, name, position, progress flag and
 * update status. When both sides share the HomeDiffuser or CarDiffuser subtype, it also compares
 * fields of that subtype. hashCode mixes the same common fields plus some subtype fields. Two
 * items can therefore be equal even though their diffusers differ in fields that are not listed.
 */
package unnamed

/**
 * Bundles a [Diffuser] with its state in the ui.
 */
data class DiffuserListItemUiState(
    val diffuser: Diffuser,
    val isStatusActionInProgress: Boolean = false,
    val diffuserUpdateStatus: OtaState = OtaState.IDLE
) {
  /**
   * Read once from diffuser.deviceId at construction and used as the first field in both equality
   * and the hash.
   */
  val diffuserId: String = diffuser.deviceId

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Requires the exact same class, so a null or any other type returns false.
    if (javaClass != other?.javaClass) return false

    other as DiffuserListItemUiState

    if (diffuserId != other.diffuserId) return false
    if (diffuser.diffuserName != other.diffuser.diffuserName) return false
    if (diffuser.position != other.diffuser.position) return false
    if (isStatusActionInProgress != other.isStatusActionInProgress) return false
    if (diffuserUpdateStatus != other.diffuserUpdateStatus) return false

    // These fields are compared only when both diffusers are HomeDiffuser; otherwise this block is
    // skipped.
    if (diffuser is HomeDiffuser && other.diffuser is HomeDiffuser) {
      if ((diffuser as HomeDiffuser).controllerMode != (other.diffuser as HomeDiffuser).controllerMode) return false
      if ((diffuser as HomeDiffuser).bays != (other.diffuser as HomeDiffuser).bays) return false
      if ((diffuser as HomeDiffuser).primaryBayType != (other.diffuser as HomeDiffuser).primaryBayType) return false
      if ((diffuser as HomeDiffuser).timer != (other.diffuser as HomeDiffuser).timer) return false
      if ((diffuser as HomeDiffuser).isOnline != (other.diffuser as HomeDiffuser).isOnline) return false
      if ((diffuser as HomeDiffuser).isInitialized != (other.diffuser as HomeDiffuser).isInitialized) return false
      if ((diffuser as HomeDiffuser).awayMode != (other.diffuser as HomeDiffuser).awayMode) return false
      if ((diffuser as HomeDiffuser).awayMode != (other.diffuser as HomeDiffuser).awayMode) return false
      if ((diffuser as HomeDiffuser).otaInfo != (other.diffuser as HomeDiffuser).otaInfo) return false
      if ((diffuser as HomeDiffuser).isSetupFinished != (other.diffuser as HomeDiffuser).isSetupFinished) return false
    }

    // These four fields are compared only when both diffusers are CarDiffuser.
    if (diffuser is CarDiffuser && other.diffuser is CarDiffuser) {
      if ((diffuser as CarDiffuser).bay != (other.diffuser as CarDiffuser).bay) return false
      if ((diffuser as CarDiffuser).info != (other.diffuser as CarDiffuser).info) return false
      if ((diffuser as CarDiffuser).isConnected != (other.diffuser as CarDiffuser).isConnected) return false
      if ((diffuser as CarDiffuser).needsFwUpdate != (other.diffuser as CarDiffuser).needsFwUpdate) return false
    }

    return true
  }

  /**
   * Starts from the id hash and folds in each field as 31 * result + hash. For example, a result
   * of 5 and a name hash of 2 give 157.
   */
  override fun hashCode(): Int {
    var result = diffuserId.hashCode()
    result = 31 * result + diffuser.diffuserName.hashCode()
    // position is added as its Int value directly rather than through hashCode.
    result = 31 * result + diffuser.position
    result = 31 * result + isStatusActionInProgress.hashCode()
    result = 31 * result + diffuserUpdateStatus.hashCode()

    if (diffuser is HomeDiffuser) {
      result = 31 * result + (diffuser as HomeDiffuser).controllerMode.hashCode()
      result = 31 * result + (diffuser as HomeDiffuser).bays.hashCode()
      result = 31 * result + (diffuser as HomeDiffuser).primaryBayType.hashCode()
      result = 31 * result + (diffuser as HomeDiffuser).timer.hashCode()
      result = 31 * result + (diffuser as HomeDiffuser).isOnline.hashCode()
      result = 31 * result + (diffuser as HomeDiffuser).isInitialized.hashCode()
      result = 31 * result + (diffuser as HomeDiffuser).awayMode.hashCode()
      result = 31 * result + (diffuser as HomeDiffuser).otaInfo.hashCode()
      result = 31 * result + (diffuser as HomeDiffuser).isSetupFinished.hashCode()
    }

    // Only bay and info are mixed in for a CarDiffuser, although equals also compares isConnected
    // and needsFwUpdate.
    if (diffuser is CarDiffuser) {
      result = 31 * result + (diffuser as CarDiffuser).bay.hashCode()
      result = 31 * result + (diffuser as CarDiffuser).info.hashCode()
    }

    return result
  }
}
