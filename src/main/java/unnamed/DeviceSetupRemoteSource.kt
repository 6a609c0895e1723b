/*
 * Implements the device setup API by handing each call, unchanged, to a service object the HTTP
 * client builds once. Every method passes the device id and, where there is one, the request
 * entity straight through, and returns whatever the service returns. Errors and return types are
 * therefore those the service defines, and nothing here maps, retries or caches a result.
 */
package unnamed

import com.daldevio.rest.services.devicesetup.AmbientModeRequestEntity
import com.daldevio.rest.services.devicesetup.AwayModeRequestEntity
import com.daldevio.rest.services.devicesetup.ChangeWifiRequestEntity
import com.daldevio.rest.services.devicesetup.DeviceSetPositionRequestEntity
import com.daldevio.rest.services.devicesetup.FragranceRemoveRequestEntity
import com.daldevio.rest.services.devicesetup.FragranceRequestEntity
import com.daldevio.rest.services.devicesetup.RoomNameRequestEntity
import com.daldevio.rest.services.devicesetup.TimezoneRequestEntity
import com.daldevio.rest.services.devicesetup.UpdateSmartVialRequestEntity

/**
 * Forwards every device setup call to the service created by the HTTP client.
 */
internal class DeviceSetupRemoteSource(httpClient: HttpClient) : DeviceApi {
  /**
   * Built once at construction and shared by every call, with create given the service interface
   * class to implement.
   */
  private val api: DeviceService = httpClient.create(DeviceService::class.java)

  /**
   * Only this call and getDeviceLocation take just the device id, with no request entity.
   */
  override suspend fun unclaimDevice(deviceId: String) = api.unclaimDevice(deviceId)

  override suspend fun changeWifi(deviceId: String, request: ChangeWifiRequestEntity) = api.changeWifi(deviceId, request)

  override suspend fun setTimezone(deviceId: String, request: TimezoneRequestEntity) = api.setTimezone(deviceId, request)

  override suspend fun addFragrance(deviceId: String, request: FragranceRequestEntity) = api.addFragrance(deviceId, request)

  override suspend fun getDeviceLocation(deviceId: String) = api.getDeviceLocation(deviceId)

  override suspend fun removeFragrance(deviceId: String,
      request: FragranceRemoveRequestEntity) = api.removeFragrance(deviceId, request)

  override suspend fun setAwayMode(deviceId: String, request: AwayModeRequestEntity) = api.setAwayMode(deviceId, request)

  override suspend fun setDevicePosition(deviceId: String,
      request: DeviceSetPositionRequestEntity) = api.setDevicePosition(deviceId, request)

  override suspend fun setAmbientMode(deviceId: String, request: AmbientModeRequestEntity) = api.setAmbientMode(deviceId, request)

  override suspend fun updateSmartVial(deviceId: String,
      request: UpdateSmartVialRequestEntity) = api.updateSmartVial(deviceId, request)

  override suspend fun setRoomName(deviceId: String, request: RoomNameRequestEntity) = api.setRoomName(deviceId, request)
}
