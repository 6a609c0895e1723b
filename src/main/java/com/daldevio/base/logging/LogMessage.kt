/*
 * A serializable record of one log entry. The Timber extensions build it with from and turn it
 * into JSON text, and fromJson reads such text back.
 */
package com.daldevio.base.logging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class LogMessage(
  val domain: Domain,
  val file: String,
  @SerialName("function_name")
  val functionName: String?,
  val message: String?
) {

  fun toJson(): String {
    return Json.encodeToString(this)
  }

  /**
   * Returns the JSON text, so string templates and concatenation embed the serialized form.
   */
  override fun toString(): String {
    return toJson()
  }

  companion object {
    fun from(
      domain: Domain,
      fileName: String,
      functionName: String?,
      message: String?,
      throwable: Throwable?
    ): LogMessage {
      val builder = StringBuilder()
      // With domain AUTH, message "timeout" and IOException("reset"), the text becomes "AUTH -
      // timeout - IOException: reset"; a null message shows as "null".
      builder.append(domain.name + " - " + message)

      if (throwable != null) {
        builder.append(" - " + throwable.javaClass.simpleName + ": " + throwable.message)
      }

      return LogMessage(domain, fileName, functionName ?: "??", builder.toString())
    }

    fun fromJson(json: String): LogMessage? {
      return try {
        Json.decodeFromString<LogMessage>(json)
      } catch (e: Exception) {
        null
      }
    }
  }

}
