/*
 * Looks up the details for a car diffuser fragrance code and emits them in a flow. Placeholder
 * codes are mapped first and the repository is queried next. Any exception is logged and turns
 * into a null detail, so collectors get a ResponseValue rather than an error.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase

class GetCarDiffuserFragranceDetailsUseCase(
    private val fragranceRepository: FragranceRepository
) : FlowUseCase<GetCarDiffuserFragranceDetailsUseCase.RequestValues, GetCarDiffuserFragranceDetailsUseCase.ResponseValue>(), Loggable {
    /**
     * The domain and fileName tag this use case's log entries.
     */
    override val domain: Domain = Domain.CARDIFFUSERONBOARDING
    override val fileName: String = "GetCarDiffuserFragranceDetailsUseCase"

    override fun executeUseCase(requestValues: RequestValues): Flow3<ResponseValue> = flow {
        withRequestValues(requestValues) {
            // Placeholder codes are looked up as the unknown fragrance code
            val fragranceCode = if (it.fragranceCode == "NULL" || it.fragranceCode == "BIST") {
                "UKNC"
            } else {
                it.fragranceCode
            }
            // For example, "BIST" is looked up as "UKNC", while a code such as "ABCD" passes
            // through unchanged.
            val fragranceDetail = try {
                fragranceRepository.getFragranceDetails(fragranceCode)
            } catch (exception: Exception) {
                AppLogger2.e(this@GetCarDiffuserFragranceDetailsUseCase, "Get Car Diffuser Fragrance Details error", exception)
                null
            }
            // This runs after a failed lookup too, with fragranceDetail set to null.
            emit(ResponseValue(fragranceDetail))
        }
    }

    /**
     * fragranceDetail is null when the repository call threw.
     */
    data class ResponseValue(
        val fragranceDetail: BayImage?
    ) : UseCase.ResponseValues

    data class RequestValues(
        val fragranceCode: String
    ) : UseCase.RequestValues
}
