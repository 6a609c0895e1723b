package com.daldevio.android.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

/**
 * Navigation graph of the compose playground; its one start destination shows the playground's title.
 */
@Composable
fun PlaygroundNavGraph() {
  val navController = rememberNavController()
  NavHost(navController, startDestination = "playground") {
    composable("playground") {
      Text("Compose playground")
    }
  }
}
