/*
 * Reads the FAQ JSON string resource, parses it with Gson into FragranceFAQDetails and returns its
 * faq list.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson
import com.daldevio.base.R
import com.daldevio.devicecontrol.diffusercontrol.FragranceFAQDetails
import com.daldevio.devicecontrol.diffusercontrol.QuestionAndAnswer

object FragranceFaqLoader {

    @Suppress("TooGenericExceptionCaught")
    fun loadFaqs(context: Context): List<QuestionAndAnswer> {
        return try {
            val faqJsonRaw = context.getString(R.string.faq_json)
            val gson = Gson()

            gson.fromJson(faqJsonRaw, FragranceFAQDetails::class.java).faq
        } catch (e: Exception) {
            emptyList()
        }
    }
}
