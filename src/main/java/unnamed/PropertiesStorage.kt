/*
 * Keeps key-value pairs in an in-memory Properties table backed by a file named from the write key
 * in the given directory. Reads come only from memory, so load must run first to pull in stored
 * values. Every put or remove rewrites the whole file at once.
 */
package unnamed

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Properties

class PropertiesStorage(val directory: File, writeKey: String) : KeyValueStorage {

    val fileName = "analytics-kotlin-$writeKey.properties"
    val file = File(directory, fileName)

    val underlyingProperties: Properties = Properties()


    override fun getInt(key: String, defaultValue: Int): Int {
        // A missing key and a stored value that is not an integer both yield defaultValue.
        return underlyingProperties.getProperty(key, "").toIntOrNull() ?: defaultValue
    }

    override fun putInt(key: String, value: Int): Boolean {
        underlyingProperties.setProperty(key, value.toString())
        save()
        return true
    }

    fun getString(key: String, defaultValue: String?): String? {
        return underlyingProperties.getProperty(key, defaultValue)
    }

    fun putString(key: String, value: String): Boolean {
        underlyingProperties.setProperty(key, value)
        save()
        return true
    }

    fun remove(key: String) : Boolean {
        underlyingProperties.remove(key)
        save()
        return true
    }

    // Loads stored properties, or creates an empty file when none exists yet.
    fun load() {
        if (file.exists()) {
            FileInputStream(file).use { underlyingProperties.load(it) }
        } else {
            file.parentFile.mkdirs()
            file.createNewFile()
        }
    }

    fun save() {
        // Writes out every property, replacing the file's previous contents.
        FileOutputStream(file).use { underlyingProperties.store(it, null) }
    }
}
