package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.daldevio.base.analytics.FragranceInsertionMethod

/**
 * The fragrance code on the scan sheet: the last code typed or scanned, whether it is a known code
 * and how it was entered. reset() empties it when the sheet closes.
 */
@Stable
class ScannerState {
    var qrCode by mutableStateOf("")
        private set
    var isValid by mutableStateOf(false)
        private set
    var insertionMethod by mutableStateOf<FragranceInsertionMethod?>(null)
        private set

    fun updateCode(code: String, isValid: Boolean, insertionMethod: FragranceInsertionMethod) {
        qrCode = code
        this.isValid = isValid
        this.insertionMethod = insertionMethod
    }

    fun reset() {
        qrCode = ""
        isValid = false
        insertionMethod = null
    }
}

object ScannerStateProvider {
    /** A state kept for as long as the calling composable stays in the composition. */
    @Composable
    fun current(): ScannerState = remember { ScannerState() }
}
