/*
 * Stand-in for SnappyDB, whose native library is built for Android only: each key is a file in the
 * database folder holding the Java-serialized value, so what is put is kept across restarts. As with
 * SnappyDB's LevelDB, a database stays locked from open until close, and a second open fails.
 */
package com.snappydb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DB {
    static final Set<File> OPEN = Collections.synchronizedSet(new HashSet<>());
    private final File dir;

    DB(File dir) {
        this.dir = dir;
    }

    private File file(String key) throws SnappydbException {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new SnappydbException(e.getMessage());
        }
    }

    public void put(String key, Object value) throws SnappydbException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new SnappydbException("put " + key + ": " + e);
        }
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        File f = file(key);
        if (!f.exists()) {
            throw new SnappydbException("no key " + key);
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return className.cast(in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new SnappydbException("get " + key + ": " + e);
        }
    }

    public boolean exists(String key) throws SnappydbException {
        return file(key).exists();
    }

    public void del(String key) throws SnappydbException {
        File f = file(key);
        if (f.exists() && !f.delete()) {
            throw new SnappydbException("del " + key);
        }
    }

    public int countKeys(String prefix) throws SnappydbException {
        int count = 0;
        String[] names = dir.list();
        try {
            for (String name : names == null ? new String[0] : names) {
                if (URLDecoder.decode(name, "UTF-8").startsWith(prefix))
                    count++;
            }
        } catch (UnsupportedEncodingException e) {
            throw new SnappydbException(e.getMessage());
        }
        return count;
    }

    public void close() throws SnappydbException {
        OPEN.remove(dir);
    }
}
