package app.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind UpgradeProvider: one table "status" with the columns of the provider's
 * projection map, one row per status write.
 */
public final class MigrationDatabaseHelper extends SQLiteOpenHelper {

    public MigrationDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE status (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, app_name TEXT,"
                + " sps_city TEXT, status INTEGER, name TEXT, had_trial INTEGER, type TEXT, endtime INTEGER, starttime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
