/*
 * Lists every table in sqlite_master, then drops each one except SQLite's internal tables and
 * android_metadata, logging the versions and each dropped table. All names are gathered and the
 * cursor closed before any table is dropped.
 */
package br.com.normerio.revboaformanoandroid3.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings a database written by an older version of the app up to the current schema. The tables
 * hold delivered content that can be fetched again, so they are dropped and PersistenceManager
 * creates them anew, with the current columns, when their DAOs are next asked for.
 */
@Singleton
public class UpgradeHelper {

    @Inject
    public UpgradeHelper() {
    }

    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        DpsLog.i(DpsLogCategory.DATABASE, "Upgrading the database from version %d to %d", oldVersion, newVersion);

        // Names are collected first, so no table is dropped while the cursor over sqlite_master is
        // still open.
        List<String> tables = new ArrayList<String>();
        // The type is a bound argument; only rows of type table are listed.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        // Each table is dropped separately; a name containing a quote, such as a"b, is dropped as
        // "a""b".
        for (String table : tables) {
            // SQLite's own tables and Android's locale table stay.
            if (table.startsWith("sqlite_") || table.equals("android_metadata")) {
                continue;
            }
            // A table name cannot be a parameter; it comes from sqlite_master and is quoted.
            db.execSQL("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"");
            DpsLog.d(DpsLogCategory.DATABASE, "Dropped table %s", table);
        }
    }
}
