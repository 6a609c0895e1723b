/*
 * Parcelable snapshot of a diffuser's supported diffusion modes, current mode and oscillation
 * state. It decides whether the auto-alternate fragrances banner shows and which bay is diffusing.
 * The banner needs a remote flag plus support for every mode. Parceling writes a 1 or 0 presence
 * marker before each nullable field, and the creator reads the fields back in the same order.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.datasources.utility.DiffuserDiffusionMode

data class AutoAlternateFragrances(
    val diffuserDiffusionModes: List<DiffuserDiffusionMode>? = null,
    val diffuserCurrentDiffusionMode: DiffuserDiffusionMode? = null,
    val diffuserOscillation: DiffuserOscillation? = null,
) : Parcelable {

  /**
   * Evaluated on each read rather than stored, and false whenever the mode list is null.
   */
  val showAutoAlternateFragrancesBanner: Boolean
    get() {
      return FeatureFlags.Remote.isAutoAlternateFragrancesEnabled &&
          supportsAllDiffusionModes()
    }

  /**
   * Returns the bay index of the oscillation state at the current index, or 0 when the
   * oscillation, the index or the state list is missing, the index is out of range, or that entry
   * or its bay is null. For example, currentIndex 1 with states [A, B] returns B's bayIndex, and
   * currentIndex 2 returns 0.
   */
  fun getCurrentlyDiffusingBayIndex(): Int {
    return diffuserOscillation?.let { oscillation ->
      val currentState = oscillation.state
      val diffuserOscillationStates = oscillation.states
      val currentIndex = currentState?.currentIndex
      if (currentIndex == null || diffuserOscillationStates.isNullOrEmpty()) {
        return 0
      } else if (0 <= currentIndex && currentIndex < diffuserOscillationStates.size) {
        return diffuserOscillationStates[currentIndex]?.bay?.bayIndex ?: 0
      }
      return 0
    } ?: 0
  }

  /**
   * True only when the current mode is multi-bay oscillation and a state list is present, even if
   * that list is empty.
   */
  fun isDiffuserDiffusingInOscillationMode(): Boolean {
    return isDiffuserDiffusionModeOscillationMultiBay() &&
        diffuserOscillation?.states != null
  }

  fun isDiffuserDiffusionModeOscillationMultiBay(): Boolean {
    return diffuserCurrentDiffusionMode == DiffuserDiffusionMode.OSCILLATION_MULTI_BAY
  }

  private fun supportsAllDiffusionModes(): Boolean {
    // A null mode list counts as unsupported, and extra modes beyond getAllModes do not matter.
    return diffuserDiffusionModes?.containsAll(DiffuserDiffusionMode.getAllModes()) ?: false
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The list writes its size after the marker, then each mode by enum name.
    if (diffuserDiffusionModes == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(diffuserDiffusionModes.size)
      diffuserDiffusionModes.forEach { dest.writeString(it.name) }
    }

    if (diffuserCurrentDiffusionMode == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeString(diffuserCurrentDiffusionMode.name)
    }

    if (diffuserOscillation == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      diffuserOscillation.writeToParcel(dest, flags)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AutoAlternateFragrances> =
        object : Parcelable.Creator<AutoAlternateFragrances> {
          override fun createFromParcel(parcel: Parcel): AutoAlternateFragrances {
            val hasDiffuserDiffusionModes = parcel.readInt() != 0
            val diffuserDiffusionModes =
                if (hasDiffuserDiffusionModes) {
                  val size = parcel.readInt()
                  val list = ArrayList<DiffuserDiffusionMode>(size)
                  repeat(size) {
                    // Throws if the string is null or not a known mode name, so the writer and the
                    // reader must share the same enum constants.
                    val diffusionMode = DiffuserDiffusionMode.valueOf(parcel.readString()!!)
                    list.add(diffusionMode)
                  }
                  list
                } else {
                  null
                }

            val hasDiffuserCurrentDiffusionMode = parcel.readInt() != 0
            val diffuserCurrentDiffusionMode =
                if (hasDiffuserCurrentDiffusionMode) {
                  DiffuserDiffusionMode.valueOf(parcel.readString()!!)
                } else {
                  null
                }

            val hasDiffuserOscillation = parcel.readInt() != 0
            val diffuserOscillation =
                if (hasDiffuserOscillation) {
                  // Delegates to DiffuserOscillation's own creator, which must consume exactly
                  // what its writeToParcel wrote.
                  DiffuserOscillation.CREATOR.createFromParcel(parcel)
                } else {
                  null
                }

            return AutoAlternateFragrances(
                diffuserDiffusionModes,
                diffuserCurrentDiffusionMode,
                diffuserOscillation)
          }

          override fun newArray(size: Int): Array<AutoAlternateFragrances?> {
            return arrayOfNulls(size)
          }
        }
  }
}
