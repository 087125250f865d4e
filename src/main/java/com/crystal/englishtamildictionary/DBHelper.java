/*
 * Gives read-only access to a database file bundled in assets: openDatabase copies the asset byte
 * for byte into the databases folder only when no file of that name exists there, then opens that
 * copy. Every later call skips the copy, so once a copy exists a changed asset is not picked up.
 */
package com.crystal.englishtamildictionary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the dictionary database that ships in assets under the given name. The first open copies
 * it into the app's databases folder, which must already exist.
 */
public class DBHelper {
    Context context;
    String name;

    public DBHelper(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public SQLiteDatabase openDatabase() {
        File file = context.getDatabasePath(name);
        if (!file.exists()) {
            // The asset and the target file share the one name, so the name must match the asset
            // path exactly.
            try (InputStream in = context.getAssets().open(name);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // The returned database is not kept by this helper, so closing it is left to whoever
        // called.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
