/*
 * Shows the analytics events that arrive on the view model's latestEventFlow, newest first,
 * filtered by the text in the field. The event list lives only in composition, so it holds just
 * the events emitted while the dashboard is on screen and is lost when the dashboard leaves
 * composition. The filter text lives in the view model, which updateFilter changes.
 */
package com.daldevio.android.utility.analytics

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldevio.base.analytics.AnalyticsLog
import com.daldevio.baseui.viewmodel.SimpleAnalyticsViewModel
import org.koin.androidx.compose.koinViewModel

/**
 * Debug list of the analytics events logged in this session, newest first, filtered by the text field.
 */
@Composable
fun AnalyticsDashboard(viewModel: SimpleAnalyticsViewModel = koinViewModel()) {
    val filter by viewModel.filter.collectAsState()
    val logs = remember { mutableStateListOf<AnalyticsLog>() }
    // Collection stops when the dashboard leaves composition and restarts if a different view
    // model instance is passed.
    LaunchedEffect(viewModel) {
        // Inserting at index 0 puts the newest event at the top.
        viewModel.latestEventFlow.collect { logs.add(0, it) }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        TextField(value = filter, onValueChange = viewModel::updateFilter, modifier = Modifier.fillMaxWidth())
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // The match is case-insensitive against each log's toString, and an empty filter
            // matches every log because every string contains the empty string.
            items(logs.filter { it.toString().contains(filter, ignoreCase = true) }) { log ->
                Text(text = log.toString(), modifier = Modifier.padding(8.dp))
            }
        }
    }
}
