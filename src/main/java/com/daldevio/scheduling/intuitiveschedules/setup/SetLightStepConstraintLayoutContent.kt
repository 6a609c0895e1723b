/*
 * Composes the set-light schedule step inside a constraint layout scope: a step number, a title
 * and an on/off switch, plus a brightness slider and a colour picker only while the light settings
 * are active. The switch, slider and colour sync are each given onLightSettingsChanged and the
 * current lightSettings, so changes go back to the caller, which recomposes this content with new
 * settings. The picker reads and writes the shared hsvColorState, and a launched effect keyed on
 * lightColor runs the colour sync. After each composition a side effect captures a constraint
 * snapshot and either seeds start and end or sends it down the channel.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.godaddy.android.colorpicker.HsvColor
import com.godaddy.android.colorpicker.harmony.ColorHarmonyMode
import com.godaddy.android.colorpicker.harmony.HarmonyColorPicker
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.designsystem.components.PuraSwitchNew
import com.daldevio.designsystem.components.slider.LightBrightnessSlider

import kotlinx.coroutines.channels.Channel

import unnamed.ConstraintSetSnapshot
import com.daldevio.scheduling.R.string as ScheduleStringIds
import com.daldevio.scheduling.R.string as StringIds

/**
 * start and end stay null until the first composition's side effect fills them, and that is what
 * decides whether later snapshots are sent.
 */
private class SetLightStepConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val stepNumber: Int,
    private val lightSettings: DiffuserLightSettings,
    private val onLightSettingsChanged: (DiffuserLightSettings) -> Unit,
    private val paddingNormal: Float,
    private val lightColor: Int,
    private val hsvColorState: MutableState<HsvColor>,
    private val colorPickerHorizontalPadding: Float
) {
    @Composable
    fun invoke() {
        // Tracking recomposition of the content
        contentTracker.value = Unit
        // Only an Unknown source is replaced, so a source already set elsewhere is kept across
        // recompositions.
        if (compositionSource.value === CompositionSource.Unknown) {
            compositionSource.value =
                CompositionSource.Content
        }
        scope.q()
        val refs = scope.u()
        val stepNumberRef = refs.a()
        val titleRef = refs.i()
        val switchRef = refs.j()
        val sliderRef = refs.k()
        val pickerRef = refs.l()
        // ConstrainStepNumber has no inputs, so it is remembered without keys and built once.
        val stepNumberConstraints = remember { ConstrainStepNumber }

        StepNumber(stepNumber, scope.s(Modifier, stepNumberRef, stepNumberConstraints))
        val title = stringResource(ScheduleStringIds.schedule_setup_set_light)
        val titleConstraints = remember(
            stepNumberRef
        ) { ConstrainToParentStartEnd(stepNumberRef) }
        StepTitle(
            title,
            scope.s(Modifier, titleRef, titleConstraints)
        )
        val switchDescription = stringResource(ScheduleStringIds.cd_light_switch)
        val isActive = lightSettings.isActive
        // Keyed on both the callback and lightSettings so the toggle never works from settings
        // captured in an earlier composition.
        val onActiveChanged = remember(
            onLightSettingsChanged,
            lightSettings
        ) { ToggleLightActive(onLightSettingsChanged, lightSettings) }
        val switchConstraints = remember(
            stepNumberRef,
            titleRef
        ) { ConstrainBetweenTwoGuides(stepNumberRef, titleRef) }
        val switchModifier = scope.s(Modifier, switchRef, switchConstraints)
        val switchSemantics = remember(
            switchDescription
        ) { SetContentDescription(switchDescription) }
        // mergeDescendants = false adds the content description without merging child semantics
        // into the switch.
        PuraSwitchNew(isActive, onActiveChanged, switchModifier.semantics(mergeDescendants = false, properties = switchSemantics))
        // The slider's constraints name pickerRef and the picker's name sliderRef, so both are
        // composed together or not at all.
        if (lightSettings.isActive) {
            val sliderDescription = stringResource(StringIds.cd_light_intensity_slider)
            val brightness = lightSettings.brightness
            val onBrightnessChanged = remember(
                onLightSettingsChanged,
                lightSettings
            ) { UpdateBrightness(onLightSettingsChanged, lightSettings) }
            val sliderConstraints = remember(
                titleRef,
                paddingNormal,
                pickerRef
            ) { ConstrainSliderToGuides(titleRef, paddingNormal, pickerRef) }
            val sliderModifier = scope.s(Modifier, sliderRef, sliderConstraints)
            val sliderSemantics = remember(sliderDescription) { SetSliderDescription(sliderDescription) }
            LightBrightnessSlider(brightness, onBrightnessChanged, sliderModifier.semantics(mergeDescendants = false, properties = sliderSemantics))
            // All four inputs are keys so a new block is built whenever any of them changes.
            val colorSync = remember(
                hsvColorState,
                lightColor,
                onLightSettingsChanged,
                lightSettings
            ) { SetLightStepColorSync(hsvColorState, lightColor, onLightSettingsChanged, lightSettings) }
            // Keyed only on lightColor: a new colorSync built because lightSettings or
            // hsvColorState changed does not restart the running effect; only a different
            // lightColor does.
            LaunchedEffect(key1 = lightColor, block = colorSync)
            val harmonyMode = ColorHarmonyMode.NONE
            val pickerColor = getPickerColor(hsvColorState)
            val pickerConstraints = remember(
                colorPickerHorizontalPadding,
                sliderRef,
                paddingNormal
            ) { ConstrainSwatchPreview(colorPickerHorizontalPadding, sliderRef, paddingNormal) }
            val pickerModifier = scope.s(Modifier, pickerRef, pickerConstraints)
            // Keyed on hsvColorState alone, since that is the only input the callback gets.
            val onColorChanged = remember(
                hsvColorState
            ) { UpdateColorState(hsvColorState) }
            HarmonyColorPicker(pickerModifier, harmonyMode, pickerColor, false, onColorChanged)
        }

        // Sends the new constraint set once both start and end are known, otherwise initialises them
        val snapshotEffect: () -> Unit = remember(scope, channel) {
            {
                // Reads the scope's current constraints after all children above have declared
                // theirs.
                val snapshot = ConstraintSetSnapshot(scope.o().clone())
                // Example: on the first composition both are null, so start and end get the same
                // snapshot and nothing is sent; from then on every composition sends one.
                if (start.value != null && end.value != null) {
                    // trySend never suspends, so if the channel cannot take the snapshot it is
                    // dropped rather than holding up composition.
                    channel.trySend(snapshot)
                } else {
                    start.value = snapshot
                    // Both states end up pointing at the same snapshot object.
                    end.value = start.value
                }
            }
        }
        // SideEffect runs after each successful composition, so a snapshot is taken once per
        // composition that completes.
        SideEffect(snapshotEffect)
    }
}
