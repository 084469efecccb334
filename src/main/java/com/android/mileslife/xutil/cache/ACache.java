package com.android.mileslife.xutil.cache;

import android.content.Context;

import com.android.mileslife.xutil.LogPrinter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small file cache by key, in the folder "ACache" of the app's cache folder: one file a key,
 * holding the expiry time and the value. A value put with a lifetime in seconds reads as absent
 * (null) once that time has passed, and its file is then deleted. A value put without one stays
 * until it is removed or the cache is cleared.
 */
public class ACache {

    private static final String DIR_NAME = "ACache";

    /**
     * Stored in place of an expiry time for values that never expire.
     */
    private static final long NEVER = Long.MAX_VALUE;

    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /**
     * The cache of the app (one instance a folder; any context of the app gives the same one).
     */
    public static ACache init(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), DIR_NAME);
        synchronized (INSTANCES) {
            ACache cache = INSTANCES.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * Keeps the text until it is removed. A null value removes the key.
     */
    public void put(String key, String value) {
        put(key, value, -1);
    }

    /**
     * Keeps the text for saveTime seconds (a value &lt;= 0 keeps it without limit). A null value
     * removes the key.
     */
    public void put(String key, String value, int saveTime) {
        if (value == null) {
            remove(key);
            return;
        }
        put(key, value.getBytes(StandardCharsets.UTF_8), saveTime);
    }

    /**
     * The text under key, or null when there is none or it has expired.
     */
    public String getAsString(String key) {
        byte[] data = getAsBinary(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Keeps the bytes for saveTime seconds (a value &lt;= 0 keeps them without limit).
     */
    public synchronized void put(String key, byte[] value, int saveTime) {
        if (key == null || value == null) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            LogPrinter.d("ACache: cannot create " + dir);
            return;
        }
        long expiry = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : NEVER;
        File file = fileOf(key);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(expiry);
            out.write(value);
        } catch (IOException e) {
            LogPrinter.ex(e);
            file.delete();
        }
    }

    /**
     * The bytes under key, or null when there are none or they have expired.
     */
    public synchronized byte[] getAsBinary(String key) {
        if (key == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long expiry = in.readLong();
            if (System.currentTimeMillis() > expiry) {
                in.close();
                file.delete();
                return null;
            }
            byte[] data = new byte[(int) (file.length() - 8)];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            LogPrinter.ex(e);
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        return key != null && fileOf(key).delete();
    }

    /**
     * Removes every key.
     */
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * The file of a key: its hash code, so any key (with '/' or ':') makes a valid file name.
     * Keys of equal hash share a file; the cache keys of this app are few and distinct.
     */
    private File fileOf(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
