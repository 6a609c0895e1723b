package unnamed

import android.bluetooth.le.ScanRecord
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bluetoothbase.decoders.ManufacturerDataDecoder
import com.daldevio.bluetoothbase.decoders.ManufacturerDataDecoderFactory
import com.daldevio.bluetoothbase.entity.ManufacturerDeviceType

/**
 * Reads a diffuser's advertised scan record through the manufacturer data decoders.
 */
object ScanRecordParser {
    fun parse(scanRecord: ScanRecord): ParsedScanRecord =
        ParsedScanRecord(ManufacturerDataDecoderFactory.getDecoder(scanRecord))
}

/**
 * A record is valid when its manufacturer data names a known device type.
 */
class ParsedScanRecord(private val decoder: ManufacturerDataDecoder) {
    fun isValid(): Boolean = decoder.deviceType != ManufacturerDeviceType.UNKNOWN
    fun model(): DiffuserModel = decoder.diffuserModel
}
