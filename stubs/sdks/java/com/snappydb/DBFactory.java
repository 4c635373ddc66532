/*
 * Stand-in for SnappyDB, whose native library is built for Android only: a database is a folder
 * under the app's files dir.
 */
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {
    public static DB open(Context context, String dbName) throws SnappydbException {
        File dir = new File(context.getFilesDir(), "snappydb/" + dbName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("cannot open " + dir);
        }
        if (!DB.OPEN.add(dir)) {
            throw new SnappydbException("already open: " + dir);
        }
        return new DB(dir);
    }
}
