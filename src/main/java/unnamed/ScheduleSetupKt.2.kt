package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.toEmojiString
import java.time.DayOfWeek
import java.time.LocalTime

@Composable
fun ScheduleSetupContent(
    contentUiState: ScheduleSetupUiState.Content,
    setupType: ScheduleSetupType,
    onBackButtonClicked: () -> Unit,
    onUpdateName: (EmojiString) -> Unit,
    onUpdateBayType: (DiffuserBayType) -> Unit,
    onUpdateIntensity: (FragranceIntensity) -> Unit,
    onUpdateDays: (List<DayOfWeek>) -> Unit,
    onUpdateTime: (LocalTime, LocalTime) -> Unit,
    onUpdateLightSettings: (LightSettings) -> Unit,
    onStartTimeClick: (LocalTime) -> Unit,
    onStopTimeClick: (LocalTime) -> Unit,
    onSaveScheduleClick: (ScheduleEntry) -> Unit,
    onDeleteScheduleClick: () -> Unit,
    hasChanges: Boolean,
    scrollState: ScrollState = rememberScrollState(),
) {
    val sectionSpacing = AppTheme.dimensions.sectionSpacing
    val horizontalPadding = AppTheme.dimensions.horizontalPadding
    val conflictToastBottomPadding = dimensionResource(R.dimen.schedule_setup_conflict_toast_bottom_padding)
    val focusManager = LocalFocusManager.current
    val schedule = contentUiState.schedule
    // Null unless the conflict state is Conflicts; a null list counts as "no conflicts" for the
    // save button and the toasts below.
    val conflicts = (contentUiState.conflictState as? ScheduleConflictState.Conflicts)?.conflictsFor(schedule)

    Column(modifier = Modifier.fillMaxWidth()) {
        SetupTopAppBar(
            modifier = Modifier.fillMaxWidth(),
            onBackClick = onBackButtonClicked,
        )

        scheduleNameBox(
            schedule.name ?: "".toEmojiString(),
            onUpdateName,
            Modifier.padding(
                start = horizontalPadding,
                end = horizontalPadding,
                bottom = AppTheme.dimensions.nameFieldBottomPadding,
            ),
        )

        scheduleMadLibs(
            contentUiState.fragrances[schedule.bayType]?.name,
            schedule,
            PaddingValues(horizontal = horizontalPadding, vertical = sectionSpacing),
            Modifier.fillMaxWidth(),
        )

        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                // Tapping outside of a text field drops its focus.
                .pointerInput(Unit) {
                    detectTapGestures(onTap = { focusManager.clearFocus() })
                }
                .padding(start = horizontalPadding, top = sectionSpacing, end = horizontalPadding, bottom = horizontalPadding)
        ) {
            // The conflict toasts stay out of the vertical chain and only anchor above their
            // sections, so showing or hiding them never shifts the chained sections.
            val (bayRef, intensityRef, daysRef, timeRef, lightRef, saveRef, deleteRef, daysConflictRef, timeConflictRef) = createRefs()
            constrain(
                createVerticalChain(
                    bayRef, intensityRef, daysRef, timeRef, lightRef, saveRef, deleteRef,
                    chainStyle = ChainStyle.Packed,
                )
            ) {
                top.linkTo(parent.top)
            }

            // The PURA_MINI model shows no numbered bay selection, so its numbering starts at the intensity section.
            val sectionNumbers = if (contentUiState.diffuserModel == DiffuserModel.PURA_MINI) {
                // Index 0 belongs to the bay section and indices 1 to 4 to intensity, days, time
                // and light; the later lookups use !!, so only index 0 may be null.
                listOf(null, 1, 2, 3, 4, 5)
            } else {
                listOf(1, 2, 3, 4, 5, 6)
            }

            // PURA_MINI always shows the first fragrance as FIRST_BAY and passes no callback, so
            // the bay type cannot be changed here for that model.
            if (contentUiState.diffuserModel == DiffuserModel.PURA_MINI) {
                FragranceBaySection(
                    contentUiState.fragrances.values.firstOrNull(),
                    Modifier
                        .constrainAs(bayRef) { centerHorizontallyTo(parent) }
                        .padding(bottom = sectionSpacing),
                    DiffuserBayType.FIRST_BAY,
                )
            } else {
                BaySelectionSection(
                    contentUiState.fragrances,
                    schedule.bayType,
                    Modifier
                        .constrainAs(bayRef) { centerHorizontallyTo(parent) }
                        .padding(bottom = sectionSpacing),
                    {
                        // Each section callback clears focus before forwarding the update, so a
                        // name being edited loses focus as soon as another section is used.
                        focusManager.clearFocus()
                        onUpdateBayType(it)
                    },
                    sectionNumbers[0],
                )
            }

            IntensitySection(
                schedule.intensity,
                {
                    focusManager.clearFocus()
                    onUpdateIntensity(it)
                },
                sectionNumbers[1]!!,
                Modifier
                    .constrainAs(intensityRef) { centerHorizontallyTo(parent) }
                    .padding(bottom = sectionSpacing),
            )

            DaysSection(
                schedule.days,
                conflicts?.flatMap { it.days }?.toSet(),
                {
                    focusManager.clearFocus()
                    onUpdateDays(it)
                },
                sectionNumbers[2]!!,
                Modifier
                    .constrainAs(daysRef) { centerHorizontallyTo(parent) }
                    .padding(bottom = sectionSpacing),
            )

            TimeSection(
                schedule.startTime,
                schedule.endTime,
                { start, end ->
                    focusManager.clearFocus()
                    onUpdateTime(start, end)
                },
                {
                    focusManager.clearFocus()
                    onStartTimeClick(it)
                },
                {
                    focusManager.clearFocus()
                    onStopTimeClick(it)
                },
                conflicts?.map { it.startTime to it.endTime },
                sectionNumbers[3]!!,
                Modifier
                    .constrainAs(timeRef) { centerHorizontallyTo(parent) }
                    .padding(bottom = sectionSpacing),
            )

            // PURA_PLUS shows no light section, so sectionNumbers[4] goes unused for that model.
            if (contentUiState.diffuserModel != DiffuserModel.PURA_PLUS) {
                LightSettingsSection(
                    schedule.lightSettings,
                    {
                        focusManager.clearFocus()
                        onUpdateLightSettings(it)
                    },
                    sectionNumbers[4]!!,
                    Modifier
                        .constrainAs(lightRef) { centerHorizontallyTo(parent) }
                        .padding(bottom = sectionSpacing),
                )
            }

            // Read here because the semantics lambda is not composable and cannot call
            // stringResource itself.
            val saveDescription = stringResource(R.string.cd_save_schedule)
            // Saving needs a valid schedule and no conflicts; an update also needs unsaved
            // changes, while other setup types may save unedited defaults.
            val isSaveEnabled = schedule.isValid &&
                conflicts.isNullOrEmpty() &&
                (hasChanges || setupType != ScheduleSetupType.UPDATE_SCHEDULE)
            PrimaryButton(
                onClick = {
                    focusManager.clearFocus()
                    onSaveScheduleClick(contentUiState.schedule)
                },
                modifier = Modifier
                    .constrainAs(saveRef) { centerHorizontallyTo(parent) }
                    .semantics { contentDescription = saveDescription },
                elevation = 0.dp,
                enabled = isSaveEnabled,
            ) {
                SaveButtonLabel(setupType)
            }

            // Only an existing schedule can be deleted, so the delete button appears just in
            // update mode.
            if (setupType == ScheduleSetupType.UPDATE_SCHEDULE) {
                val deleteDescription = stringResource(R.string.cd_delete_schedule)
                SecondaryButton(
                    onClick = {
                        focusManager.clearFocus()
                        onDeleteScheduleClick()
                    },
                    modifier = Modifier
                        .constrainAs(deleteRef) { centerHorizontallyTo(parent) }
                        .padding(top = sectionSpacing)
                        .semantics { contentDescription = deleteDescription },
                    elevation = 0.dp,
                    style = ButtonStyle.Destructive,
                )
            }

            // Both toasts follow the same flag, so any conflict shows a toast above the days
            // section and one above the time section, whichever field clashes.
            AnimatedVisibility(
                visible = !conflicts.isNullOrEmpty(),
                modifier = Modifier.constrainAs(daysConflictRef) {
                    bottom.linkTo(daysRef.top)
                    centerHorizontallyTo(parent)
                },
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                ScheduleConflictToast(modifier = Modifier.padding(bottom = conflictToastBottomPadding))
            }

            AnimatedVisibility(
                visible = !conflicts.isNullOrEmpty(),
                modifier = Modifier.constrainAs(timeConflictRef) {
                    bottom.linkTo(timeRef.top)
                    centerHorizontallyTo(parent)
                },
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                ScheduleConflictToast(modifier = Modifier.padding(bottom = conflictToastBottomPadding))
            }
        }
    }
}
