/*
 * Exposes the values of FeatureFlags.Remote.deviceSetupVideoEnabled as a flow of
 * VideoTutorialResponse. executeUseCase validates its request first, then returns the flow that
 * buildVideoUrlFlow builds.
 */
package unnamed

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class DeviceSetupVideoUseCase : FlowUseCase<DeviceSetupVideoUseCase.DeviceSetupRequest?, DeviceSetupVideoUseCase.VideoTutorialResponse>() {

    override fun executeUseCase(values: DeviceSetupRequest?): Flow<VideoTutorialResponse> {
        validate(values)
        return buildVideoUrlFlow(null)
    }

    fun buildVideoUrlFlow(requestValues: DeviceSetupRequest?): Flow<VideoTutorialResponse> {
        // flowOn applies only to upstream operators, so the flag source and the map run on IO
        // while collectors keep their own context.
        return FeatureFlags.Remote.deviceSetupVideoEnabled
            .map { VideoTutorialResponse(it) }
            .flowOn(LocalDispatchers.IO)
    }

    class VideoTutorialResponse(val videoTutorialUrl: String) :
        UseCase.ResponseValues

    abstract class DeviceSetupRequest : UseCase.RequestValues
}
