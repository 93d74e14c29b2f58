/*
 * Defines a key-addressed byte cache rooted at a directory given at construction, and leaves
 * storing, lookup, path resolution and removal to subclasses.
 */
package co.teltarex.co.manager.interfaces

abstract class IFileCacheManager(val directoryUri: String) : IManager {
    abstract fun set(key: String, bytes: ByteArray)

    abstract fun getBytes(key: String): ByteArray

    abstract fun getFullPath(key: String): String?

    abstract fun exists(key: String): Boolean

    abstract fun delete(key: String)

    abstract fun clearAll()
}
