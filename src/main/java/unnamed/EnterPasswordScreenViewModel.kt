/*
 * Holds the password-entry state for a fixed email in a StateFlow that starts at
 * PasswordStateInit.initial and is exposed read-only. Koin injects the sign-in use case lazily,
 * and logging is tagged with the auth domain.
 */
package unnamed

import android.app.Application
import com.daldevio.base.logging.Domain
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.component.inject

class EnterPasswordScreenViewModel(
    application: Application,
    private val email: String,
) : AuthBaseViewModel(application) {
    override val fileName = "EnterPasswordScreenViewModel"
    override val domain = Domain.AUTH
    val serviceUser: SignInUseCase by inject()

    private val _stateFlow = MutableStateFlow(PasswordStateInit.initial)
    val stateFlow = _stateFlow.asStateFlow()
}
