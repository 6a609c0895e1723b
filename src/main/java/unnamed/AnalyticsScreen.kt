/*
 * Shows a filterable list of logged analytics events, newest first, with a search field above the
 * list. The view model supplies the logs and the current query as flows. Each recomposition sorts
 * and filters those values. Typing in the field only calls the view model's query update. The
 * screen then redraws from the new query value that the view model emits, so the text field never
 * holds its own state.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.utility.format
import org.koin.androidx.compose.koinViewModel
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

@Composable
fun AnalyticsScreen(viewModel: AnalyticsViewModel = koinViewModel()) {
    // Both flows start from empty values until their first emission, so the first frame shows an
    // empty list and an empty filter.
    val logs by viewModel.logs.collectAsStateWithLifecycle(initialValue = emptyList())
    val query by viewModel.query.collectAsStateWithLifecycle(initialValue = "")
    
    val context =  LocalContext.current
    // Higher epoch-millisecond timestamps come first. The sort and the filter below run again on
    // every recomposition, not only when the logs or the query change.
    val sortedLogs = logs.sortedByDescending { it.timestamp }
    // An empty query keeps every log. Otherwise a log stays if the query appears anywhere in its
    // key or its attributes text, ignoring case. For example, the query "log" matches the key
    // "Login".
    val filteredLogs = sortedLogs.filter { query == "" ||
                it.key.contains(query, ignoreCase = true) ||
                it.attributes.contains(query, ignoreCase = true) }

    // The label is built from the filtered count, so it changes as the user types.
    val filterTextFieldLabel =  stringResource(BaseR.string.analytics_screen_filter_events, filteredLogs.size)

    // Filter (textbox)
    // Logs (cards)
    Column (
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier,
        content = {
            AppTextField(
                value = query,
                onValueChange = { viewModel.updateQuery(it) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                label = filterTextFieldLabel,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(AppTheme.dimensions.contentPadding))
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = AppTheme.dimensions.contentPadding),
                verticalArrangement = Arrangement.spacedBy(AppTheme.dimensions.contentPadding),
                reverseLayout = false,) {
                // Items are addressed by their position in the filtered list and have no stable
                // keys.
                items(filteredLogs.size) {
                    index ->
                    val log = filteredLogs[index]
                    // The stored timestamp is read as epoch milliseconds and converted to local
                    // time in the device's current zone before formatting.
                    val logLocalDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(log.timestamp), ZoneId.systemDefault())
                    val cardModifier =  Modifier
                        .fillMaxWidth()
                        .padding(horizontal = AppTheme.dimensions.contentPadding)
                    val cardContent: @Composable ColumnScope.() -> Unit = {
                        val paddingModifier = Modifier.padding(AppTheme.dimensions.cardPadding)
                        Column (
                            modifier = paddingModifier,
                        ) {
                            // Key on the left, time on the right
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                content = {
                                    Text(log.key)
                                    Text(logLocalDateTime.format(context))
                                }
                            )
                            // Separates the header row from the attributes text below it.
                            Spacer(modifier = Modifier.height(AppTheme.dimensions.sectionSpacing))
                            Text(log.attributes)
                        }
                    }

                    Card(modifier = cardModifier, content = cardContent)
                }
            }
        }
    )
}
