/*
 * Maps domain diffusers onto MiniDiffuserCompanion view data. toMiniDiffuserCompanion dispatches
 * on the runtime type to the home or car mapper, and any other type gets an offline entry without
 * bays. Car diffusers yield one left bay whose active state needs both a connection and a running
 * fan. Home diffusers yield up to two bays, with the active bay taken from oscillation state or
 * from the active controller. Dimming is always expressed as alpha 1f for full and 0.4f for
 * dimmed.
 */
@file:JvmName("MiniDiffuserCompanionKt")

package com.daldevio.datasources.entity.diffuser

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel

import unnamed.FanIntensityConverter

/**
 * isOn is true only when the fan level converts above 0f; for example, level 0 dims both alphas to
 * 0.4f and clears isActive even while connected.
 */
fun CarDiffuser.fromCarDiffuser(): MiniDiffuserCompanion {
    val primaryBay = bay
    val fragrance = primaryBay.fragrance
    val isOn = FanIntensityConverter.toLevel(primaryBay.fanIntensity) > 0f
    val isActive = isConnected && isOn
    // Both alphas depend only on fan state, so a disconnected car diffuser with its fan on still
    // draws at full alpha.
    val contentAlpha = if (isOn) 1f else 0.4f
    val runtimeAlpha = if (isOn) 1f else 0.4f
    // rightDiffuserBayData is always null here, so car diffusers show a single bay.
    return MiniDiffuserCompanion(
        diffuserId = diffuserId,
        diffuserModel = diffuserModel,
        isDiffuserOnline = isConnected,
        diffuserName = diffuserName.name.value,
        diffuserPosition = position,
        leftDiffuserBayItemData = MiniDiffuserCompanionBay(
            bayType = DiffuserBayType.FIRST_BAY,
            fragranceImageUrl = fragrance?.squareImageUrl,
            fragrancePlaceholderColor = fragrance?.placeholderColor ?: 0,
            isActive = isActive,
            fragranceRuntimeAlpha = runtimeAlpha,
            contentAlpha = contentAlpha,
            isFragranceLow = primaryBay.isFragranceLow,
            isBayEmpty = primaryBay.isEmpty,
        ),
        rightDiffuserBayData = null
    )
}

fun HomeDiffuser.fromHomeDiffuser(): MiniDiffuserCompanion {
    val name = diffuserName.name.value

    // In oscillation mode the currently diffusing bay is the active one; otherwise the active controller's bay
    val autoAlternate = autoAlternateFragrances
    val effectiveActiveBayType: DiffuserBayType =
        if (autoAlternate != null && autoAlternate.isDiffuserDiffusingInOscillationMode()) {
            DiffuserBayType.fromBayIndex(autoAlternate.getCurrentlyDiffusingBayIndex())
        } else {
            activeController.bayType
        }

    val bays = this.bays

    // ── Helper: resolve a bay and rebuild it ────────────────────────────────
    fun buildBay(bayType: DiffuserBayType, baySlot: HomeDiffuserBay): MiniDiffuserCompanionBay {
        val fragrance = baySlot.fragrance
        // Full alpha needs three conditions together: online, no AwayModeController, and this bay
        // being the effective active one. An online second bay beside an active first bay gets
        // 0.4f.
        val contentAlpha = if (isOnline && activeController !is AwayModeController &&
            bayType == effectiveActiveBayType
        ) 1f else 0.4f
        // While online the runtime alpha stays null, and the parcel then writes only its 0 flag;
        // offline it is fixed at 0.4f.
        val runtimeAlpha = if (!isOnline) 0.4f else null

        return MiniDiffuserCompanionBay(
            bayType = bayType,
            fragranceImageUrl = fragrance?.squareImageUrl,
            fragrancePlaceholderColor = fragrance?.placeholderColor ?: 0,
            isActive = bayType == effectiveActiveBayType && isOnline,
            fragranceRuntimeAlpha = runtimeAlpha,
            contentAlpha = contentAlpha,
            isFragranceLow = baySlot.isFragranceLow,
            isBayEmpty = baySlot.isEmpty(),
        )
    }

    // A bay type missing from the map leaves the left slot null rather than failing.
    val primaryBay = bays[DiffuserBayType.FIRST_BAY]
        ?.let { buildBay(DiffuserBayType.FIRST_BAY, it) }

    // PURA_MINI never gets a second bay, even if the map holds one.
    val alternateBay = if (diffuserModel != DiffuserModel.PURA_MINI) {
        bays[DiffuserBayType.SECOND_BAY]
            ?.let { buildBay(DiffuserBayType.SECOND_BAY, it) }
    } else null

    return MiniDiffuserCompanion(
        diffuserId = diffuserId,
        diffuserModel = diffuserModel,
        isDiffuserOnline = isOnline,
        diffuserName = name,
        diffuserPosition = position,
        leftDiffuserBayItemData = primaryBay,
        rightDiffuserBayData = alternateBay,
    )
}

/**
 * Converts any [Diffuser] to [MiniDiffuserCompanion].
 *
 * Diffusers that are neither home nor car diffusers are shown as disconnected and without bays.
 */
fun Diffuser.toMiniDiffuserCompanion(): MiniDiffuserCompanion {
    val diff = this
    return when (diff) {
        is HomeDiffuser -> diff.fromHomeDiffuser()
        is CarDiffuser -> diff.fromCarDiffuser()
        else -> MiniDiffuserCompanion(
            diffuserId = diff.diffuserId,
            diffuserModel = diff.diffuserModel,
            isDiffuserOnline = false,
            diffuserName = diff.diffuserName.toString(),
            diffuserPosition = 0,
            leftDiffuserBayItemData = null,
            rightDiffuserBayData = null,
        )
    }
}
