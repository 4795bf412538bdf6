/*
 * Robolectric tests of the upgrade content provider, registered at the package name plus
 * ".database". The shadow package manager names the test's own uid, and that name decides whether
 * an insert is accepted. Under the app's own package name, a status row inserted through the
 * resolver is read back by a query. Under another name, the insert throws SecurityException.
 */
package com.melvovio.isubway.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import provider.UpgradeUris;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeProviderTest {
    @Test
    public void statusWrittenByTheAppIsReadBackByAQuery() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(UpgradeProvider.class, app.getPackageName() + ".database");
        // Naming the calling uid after the app's own package lets the insert through.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), app.getPackageName());
        Uri uri = UpgradeUris.getContentUri(app);
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("status", 1);
        values.put("had_trial", 1);
        values.put("type", "yearly");
        values.put("endtime", 1234L);
        // The row stores status and had_trial as 1, type as "yearly" and endtime as 1234.
        app.getContentResolver().insert(uri, values);

        // Columns are read by index in the order of this projection.
        Cursor cursor = app.getContentResolver().query(uri, new String[] {"status", "had_trial", "type", "endtime"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        assertEquals(1, cursor.getInt(1));
        assertEquals("yearly", cursor.getString(2));
        assertEquals(1234L, cursor.getLong(3));
        cursor.close();
    }

    @Test(expected = SecurityException.class)
    public void anotherAppMayNotWrite() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(UpgradeProvider.class, app.getPackageName() + ".database");
        // Under any other package name, the insert throws before the empty values are used.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), "other.app");
        app.getContentResolver().insert(UpgradeUris.getContentUri(app), new ContentValues());
    }
}
