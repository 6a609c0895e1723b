// Stand-in for Braze jetpack-compose (ContentCardsList): there are no content cards, so it draws nothing.
package com.braze.jetpackcompose.contentcards

import androidx.compose.runtime.Composable

@Composable
fun ContentCardsList() {}
