package unnamed

import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The mobile API endpoint the remote flag names: the current one first, then every change. */
class SessionUseCase : FlowUseCase<SessionUseCase.RequestValue, SessionUseCase.ResponseValue>() {

    class RequestValue : UseCase.RequestValues

    class ResponseValue(val mobileApiBaseUrl: MobileApiData) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: RequestValue?): Flow<ResponseValue> =
        FeatureFlags.Remote.mobileApiData.map { ResponseValue(it) }
}
