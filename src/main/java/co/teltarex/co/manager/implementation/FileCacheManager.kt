/*
 * Stores byte arrays as flat files named by key inside one directory, which is created when the
 * object is built. Reads throw for missing keys, so callers are expected to check exists first.
 * Deletes ignore empty or missing keys, and clearAll removes only plain files.
 */
package co.teltarex.co.manager.implementation

import co.teltarex.co.manager.interfaces.IFileCacheManager
import java.io.File

class FileCacheManager(directoryUri: String): IFileCacheManager(directoryUri) {
    override fun getBytes(key: String): ByteArray {
        if (!exists(key)) {
            // Missing keys fail loudly instead of returning an empty array.
            throw Exception("$key is not cached")
        }

        return File(getFullPath(key)).readBytes()
    }

    override fun getFullPath(key: String): String {
        return "$directoryUri${File.separator}$key"
    }

    override fun exists(key: String): Boolean {
        val fullPath = getFullPath(key)
        val file = File(fullPath)
        return file.exists()
    }

    override fun set(key: String, bytes: ByteArray) {
        val fullPath = getFullPath(key)
        val file = File(fullPath)
        file.writeBytes(bytes)
    }

    override fun delete(key: String) {
        // An empty key would resolve to the directory itself, so it is ignored.
        if (key.isEmpty()) return
        val fullPath = getFullPath(key)

        val file = File(fullPath)
        if (file.exists()) {
            file.delete()
        }
    }

    override fun clearAll() {
        val dir = File(directoryUri)
        // listFiles returns null if the directory is gone, and then nothing happens;
        // subdirectories are kept.
        dir.listFiles()?.filter {
            !it.isDirectory
        }?.forEach {
            it.delete()
        }
    }

    /**
     * Creates the directory, including parents, so later writes have a place to land.
     */
    init {
        if (!File(directoryUri).exists()) {
            File(directoryUri).mkdirs()
        }
    }
}
