package unnamed

import com.daldevio.datasources.entity.diffuser.CarDiffuserOTAData
import com.daldevio.rest.services.cardiffusersetup.CarDiffuserOTAResponseEntity

/** A missing size is 0 and a missing host or file is empty; the version parts stay as sent. */
fun CarDiffuserOTAResponseEntity.toCarDiffuserOTAData(): CarDiffuserOTAData = CarDiffuserOTAData(
    patch = patch,
    minor = minor,
    major = major,
    size = size ?: 0,
    host = host.orEmpty(),
    interval = interval,
    version = version,
    file = file.orEmpty()
)
