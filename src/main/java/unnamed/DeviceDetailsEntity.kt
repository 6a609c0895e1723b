/*
 * Holds a device's address, hardware and firmware versions, environment kind, type and model
 * number as mutable properties, and passes them between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order, with
 * an int flag before the nullable deviceType and model. equals, hashCode and toString all cover
 * the same six properties.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserVersion

class DeviceDetailsEntity @JvmOverloads constructor(
  deviceMacAddress: String? = null,
  hwVersion: DiffuserVersion? = DiffuserVersion.UNSET_VERSION,
  fwVersion: DiffuserVersion? = DiffuserVersion.UNSET_VERSION,
  operatingEnv: DeviceKind = DeviceKind.UNKNOWN,
  deviceType: DiffuserModel? = null,
  model: Int? = null,
) : Parcelable {

  var deviceMacAddress: String? = deviceMacAddress
  var hwVersion: DiffuserVersion? = hwVersion
  var fwVersion: DiffuserVersion? = fwVersion
  var operatingEnv: DeviceKind = operatingEnv

  var deviceType: DiffuserModel? = deviceType
  var model: Int? = model


  /**
   * Inserts a colon before every even index after the first, so "AABBCC" becomes "AA:BB:CC" and
   * "AABBC" becomes "AA:BB:C". An address that already has separators is not normalized, and a
   * null address yields null.
   */
  fun getFormattedMacAddress() = deviceMacAddress?.let { mac ->
    buildString {
      mac.forEachIndexed { index, char ->
        if (index > 0 && index % 2 == 0) {
          append(":")
        }
        append(char)
      }
    }
  }

  /**
   * Uses only the first four characters of the raw address, so "AABBCC" gives "Novalux-AABB". A
   * shorter address is used whole.
   */
  fun getDisplayName() = deviceMacAddress?.let { "Novalux-%s".format(it.take(4)) }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DeviceDetailsEntity) return false

    if (deviceMacAddress != other.deviceMacAddress) return false
    if (hwVersion != other.hwVersion) return false
    if (fwVersion != other.fwVersion) return false
    if (operatingEnv != other.operatingEnv) return false
    if (deviceType != other.deviceType) return false
    if (model != other.model) return false

    return true
  }

  /**
   * Combines the same six fields that equals compares, with null counting as 0, so equal entities
   * get equal hashes.
   */
  override fun hashCode(): Int {
    var result = deviceMacAddress?.hashCode() ?: 0
    result = 31 * result + (hwVersion?.hashCode() ?: 0)
    result = 31 * result + (fwVersion?.hashCode() ?: 0)
    result = 31 * result + operatingEnv.hashCode()
    result = 31 * result + (deviceType?.hashCode() ?: 0)
    result = 31 * result + (model?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "DeviceDetailsEntity(deviceMacAddress=$deviceMacAddress, hwVersion=$hwVersion, " +
      "fwVersion=$fwVersion, operatingEnv=$operatingEnv, deviceType=$deviceType, model=$model)"
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(deviceMacAddress)
    dest.writeParcelable(hwVersion, flags)
    dest.writeParcelable(fwVersion, flags)
    // The enum is written by name and read back with valueOf, which throws if that name does not
    // exist on the reading side.
    dest.writeString(operatingEnv.name)
    // A 0 flag marks null. Otherwise the model writes itself inline without a class name, so the
    // reader must call DiffuserModel.CREATOR directly.
    if (deviceType == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      deviceType?.writeToParcel(dest, flags)
    }
    if (model == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(model!!)
    }
  }

  companion object CREATOR : Parcelable.Creator<DeviceDetailsEntity> {
    override fun createFromParcel(parcel: Parcel): DeviceDetailsEntity {
      val macAddress = parcel.readString()
      val hwVersion = parcel.readParcelable<DiffuserVersion>(DeviceDetailsEntity::class.java.classLoader)
      val fwVersion = parcel.readParcelable<DiffuserVersion>(DeviceDetailsEntity::class.java.classLoader)
      val operatingEnv = DeviceKind.valueOf(parcel.readString()!!)
      val hasDeviceType = parcel.readInt()
      val deviceType = if (hasDeviceType == 0) null else DiffuserModel.CREATOR.createFromParcel(parcel)
      val hasModel = parcel.readInt()
      val model = if (hasModel == 0) null else parcel.readInt()
      return DeviceDetailsEntity(
        deviceMacAddress = macAddress,
        hwVersion = hwVersion,
        fwVersion = fwVersion,
        operatingEnv = operatingEnv,
        deviceType = deviceType,
        model = model
      )
    }

    override fun newArray(size: Int): Array<DeviceDetailsEntity?> {
      return arrayOfNulls(size)
    }
  }

}
