/*
 * Helpers for File paths: recursive deletion that reports overall success, splitting a name at its
 * last dot, and joining a relative path onto a base.
 */
package unnamed

import java.io.File

public fun File.deleteRecursively(): Boolean {
  var allDeleted = true
  FileWalkBase.walkFiles(this).forEach { file: File ->
      allDeleted = (file.delete() || !file.exists()) && allDeleted
  }
  return allDeleted
}

public fun File.extension(): String {
  return this.name.substringAfterLast('.', "")
}

public fun File.nameWithoutExtension(): String {
  return this.name.substringBeforeLast(".")
}

public fun File.resolve(relative: File): File {
  if (isRooted(relative)) {
    return relative
  } else {
    val baseName = this.toString()
    val separatorChar = File.separatorChar
    return when {
      // An empty base or one ending in the separator is joined directly, so "a/" plus "b" gives
      // "a/b" rather than "a//b".
      baseName.isEmpty() || baseName.endsWith(separatorChar) -> File(baseName + relative)
      else -> File(baseName + separatorChar + relative)
    }
  }
}

public fun File.resolve(relative: String): File {
  return this.resolve(File(relative))
}
