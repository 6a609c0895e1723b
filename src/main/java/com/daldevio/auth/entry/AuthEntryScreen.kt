/*
 * Displays an empty themed screen and passes the view model's first navigation command to the
 * onNavigationCommand callback.
 */
package com.daldevio.auth.entry

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavigationCommand
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.take
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AuthEntryScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    viewModel: AuthEntryViewModel = koinViewModel()
) {
    // Forward only the first non-null navigation command from the view model.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collection starts once when the screen enters composition, and
        // take(1) then ends it, so later commands are not forwarded.
        viewModel.onNavigationCommand
            .filterNotNull()
            .take(1)
            .collectLatest { onNavigationCommand(it) }
    }

    // The content is empty, so only the background color is drawn.
    Scaffold(containerColor = PuraTheme.colors.background) { }
}
