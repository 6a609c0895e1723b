package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.daldevio.base.utility.UserManager
import com.daldevio.baseui.utility.Event
import com.daldevio.baseui.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * MainActivity's start state: the one start event that routes to the first screen, and the
 * signed-in user's profile that surveys are tagged with.
 */
class SplashViewModel(application: Application) : BaseViewModel(application) {

    data class UserProfile(val fullName: String, val email: String)

    // Posted once, when the activity's view model is created; the activity routes on it.
    private val _startEvent = MutableLiveData(Event(Unit))
    val startEvent: LiveData<Event<Unit>> = _startEvent

    private val _userProfile = MutableStateFlow(
        UserManager.getSignedInUser().let { user ->
            UserProfile(fullName = user?.displayName.orEmpty(), email = user?.email.orEmpty())
        }
    )
    val userProfile: StateFlow<UserProfile> = _userProfile.asStateFlow()
}
