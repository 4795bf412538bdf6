/*
 * Exposes the "status" table of a local migration SQLite database as a content provider under an
 * authority made of the package name plus ".database". onCreate must run first: it builds that
 * authority, registers the collection and single-row URIs in the shared matcher and opens the
 * writable database that all other methods use. Inserts, updates and deletes first compare the
 * calling UID's package name with this app's own package and throw SecurityException on a
 * mismatch. Queries go through a strict query builder limited to a fixed set of columns.
 */
package com.melvovio.isubway.upgrade

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.Binder
import app.subscription.Logger
import app.migration.MigrationDatabaseHelper

class UpgradeProvider : ContentProvider() {
    companion object {
        /**
         * Shared by all instances; onCreate adds code 1 for the status collection and code 2 for
         * status/# single rows.
         */
        private val URI_MATCHER: UriMatcher = UriMatcher( UriMatcher.NO_MATCH )
    }

    /**
     * Stays null if onCreate ran without a context, and the !! uses below would then throw
     * NullPointerException.
     */
    private var database: SQLiteDatabase? = null
    private lateinit var AUTHORITY: String

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // Resolves the caller's UID to a package name; only a name equal to this app's own package
        // passes, any other gets SecurityException.
        val callingPackage = context?.packageManager?.getNameForUid(Binder.getCallingUid())
        Logger.debug("UpgradeProvider", "DELETE calling package is [$callingPackage]")
        if (callingPackage != context?.packageName) {
            throw SecurityException("Permission denied. You cannot delete from this database")
        }
        // The URI is not matched here, so the selection alone decides which status rows are
        // removed; the deleted row count is returned.
        return database!!.delete("status", selection, selectionArgs)
    }

    override fun getType(uri: Uri): String {
        return when (URI_MATCHER.match(uri)) {
            // For example a path ending in /status maps to the dir type and one ending in
            // /status/5 to the item type, both suffixed with the authority.
            1 -> "vnd.android.cursor.dir/$AUTHORITY.status"
            2 -> "vnd.android.cursor.item/$AUTHORITY.status"
            else -> throw IllegalArgumentException("Unsupported URI: $uri")
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val callingPackage = context?.packageManager?.getNameForUid(Binder.getCallingUid())
        Logger.debug("UpgradeProvider", "INSERT calling package is [$callingPackage]")
        if (callingPackage != context?.packageName) {
            throw SecurityException("Permission denied. You cannot insert to this database")
        }
        when (URI_MATCHER.match(uri)) {
            1 -> {
                // Observers of the collection URI are notified and the URI passed in is returned
                // as is.
                database!!.insert("status", null, values)
                context?.contentResolver?.notifyChange(uri, null)
                return uri
            }


            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun onCreate(): Boolean {
        Logger.debug("UpgradeProvider", "CREATE")
        context?.let {
            // The authority comes from the package name, so getType and the matcher both depend on
            // this block having run.
            AUTHORITY = it.packageName + ".database"
            Uri.parse("content://$AUTHORITY/status")
            URI_MATCHER.addURI(AUTHORITY, "status", 1);
            URI_MATCHER.addURI(AUTHORITY, "status/#", 2);
            // Opened once here; every query, insert, update and delete reuses this writable
            // handle.
            database = MigrationDatabaseHelper(it, "migration_database.db", null, 1).writableDatabase
        }
        return true
    }

    override fun query(uri: Uri, projection: Array<String?>?, selection: String?, selectionArgs: Array<String?>?, sortOrder: String?): Cursor? {
        Logger.debug("UpgradeProvider", "QUERY $uri")
        val queryBuilder = SQLiteQueryBuilder()
        queryBuilder.tables = "status"
        // Strict mode with the projection map below rejects any requested column outside the ten
        // listed names, and a null projection selects all of them.
        queryBuilder.setStrict(true)
        val columnMap: HashMap<String, String> = hashMapOf(
            Pair("_id", "_id"),
            Pair("package_name", "package_name"),
            Pair("app_name", "app_name"),
            Pair("sps_city", "sps_city"),
            Pair("status", "status"),
            Pair("name", "name"),
            Pair("had_trial", "had_trial"),
            Pair("type", "type"),
            Pair("endtime", "endtime"),
            Pair("starttime", "starttime")
        )

        queryBuilder.projectionMap = columnMap




        // Only the collection URI is served; status/# and unknown URIs throw
        // IllegalArgumentException.
        when (URI_MATCHER.match(uri)) {
            1 -> {
                return queryBuilder.query(database!!, projection, selection, selectionArgs, null, null, sortOrder)
            }

            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String?>?): Int {
        val callingPackage = context?.packageManager?.getNameForUid(Binder.getCallingUid())
        Logger.debug("UpgradeProvider", "QUERY calling package is [$callingPackage]")
        if (callingPackage != context?.packageName) {
            throw SecurityException("Permission denied. You cannot update this database")
        }
        // As in delete, the URI is not consulted; the selection picks the rows and the updated
        // count is returned.
        return database!!.update("status", values, selection, selectionArgs)
    }
}
