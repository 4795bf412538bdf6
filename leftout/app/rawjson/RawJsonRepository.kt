/*
 * Keeps a DivKit database with an insertion-ordered cache of JsonRoot values keyed by string. The
 * static helper wraps each StorageException in a RawJsonRepositoryException that keeps its message
 * and cause, in the same order, in a list presized to the input.
 */
package app.rawjson

import com.yandex.div.storage.RawJsonRepositoryException
import com.yandex.div.storage.database.StorageException

class RawJsonRepository(val database: DivKitDatabase) {

    val cache = LinkedHashMap<String, JsonRoot>()

    companion object {
        @JvmStatic
        fun wrapStorageExceptions(list: ArrayList<StorageException>): ArrayList<RawJsonRepositoryException> =
            list.mapTo(ArrayList(list.size)) { storageException ->
                RawJsonRepositoryException(storageException.message, storageException)
            }
    }
}
