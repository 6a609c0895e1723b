package unnamed

import android.content.Context
import com.google.gson.Gson
import com.daldevio.devicecontrol.diffusercontrol.FragranceFAQDetails

object FragranceFaqLoader {

    @Suppress("TooGenericExceptionCaught")
    fun loadFaqs(context: Context): List<FAQ> {
        return try {
            val faqJsonRaw = context.getString(R.string.faq_json)
            val gson = Gson()

            gson.fromJson(faqJsonRaw, FragranceFAQDetails::class.java).faq
        } catch (e: Exception) {
            emptyList()
        }
    }
}
