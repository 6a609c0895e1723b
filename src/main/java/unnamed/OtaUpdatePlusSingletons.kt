package unnamed

import androidx.compose.runtime.Composable

/**
 * Singleton composable lambdas used by OtaUpdatePlusScreen
 */
object OtaUpdatePlusSingletons {

    /**
     * Lambda for the OtaUpdatePlusScreen header text, shown inside animated content
     */
    val headerLambda:
        @Composable
        (
            contentTransitionScope2: ContentTransitionScope,
            resources: Pair<String, String>
        ) -> Unit =
        { animatedContentTransitionScope: ContentTransitionScope,
            resources: Pair<String, String> ->
            HeaderContent.render(animatedContentTransitionScope, resources)
        }

    /**
     * Lambda for OtaUpdatePlusScreen in the Plus state
     */
    val buttonsLambda: @Composable () -> Unit = {
        OtaPlusButtons.render()
    }

    /**
     * Lambda for OtaUpdatePlusScreen in the Idle state
     */
    val previewLambda: @Composable () -> Unit = {
        OtaPlusPreview.render()
    }

    /**
     * Header content composition
     */
    private object HeaderContent {
        /**
         * Only the resources pair affects output: first and second go to ScreenTextSection in that
         * order.
         */
        @Composable
        fun render(contentTransitionScope: ContentTransitionScope, resources: Pair<String, String>) {
            ScreenTextSection(resources.first, resources.second)
        }
    }

    /**
     * Screen composition for Plus state with no-op callbacks
     */
    private object OtaPlusButtons {
        /**
         * Empty callbacks let the screen render in the Plus state without any action on taps.
         */
        @Composable
        fun render() {
            // The Plus state here is the only difference from OtaPlusPreview.
            OtaUpdatePlusScreen(
                onEditClick = ::onEditClick,
                onSaveClick = ::onSaveClick,
                onDismissClick = ::onDismissClick,
                updateState = OtaUpdateState.Plus
            )
        }

        private fun onEditClick() {}
        private fun onSaveClick() {}
        private fun onDismissClick() {}
    }

    /**
     * Screen composition for Idle state with no-op callbacks
     */
    private object OtaPlusPreview {
        /**
         * Same screen as OtaPlusButtons but in the Idle state; its handlers also do nothing.
         */
        @Composable
        fun render() {
            OtaUpdatePlusScreen(
                onEditClick = ::onEditClick,
                onSaveClick = ::onSaveClick,
                onDismissClick = ::onDismissClick,
                updateState = OtaUpdateState.Idle
            )
        }

        private fun onEditClick() {}
        private fun onSaveClick() {}
        private fun onDismissClick() {}
    }
}
