/*
 * Static file helpers that share nothing but a name counter: they read an asset as UTF-8 text,
 * delete a file or folder tree depth first, measure a plain file, make time-stamped names and copy
 * a file into a folder they create. The read and copy methods turn IOException into
 * UncheckedIOException, so callers handle no checked exception.
 */
package com.ixlarel.alsfw.zhaopian.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File helpers: asset text, recursive delete, size, unique names and copying.
 */
public final class FileUtils {
    /**
     * Bumped for every generated name, so two names made in the same millisecond in one process
     * still differ.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private FileUtils() {
    }

    public static String readAssetText(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles gives null for a plain file, so only folders recurse; the children's results
        // are ignored, but a folder that still holds a child fails its own delete and returns
        // false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static long getFileSize(File file) {
        return file.isFile() ? file.length() : 0;
    }

    /**
     * A unique name without extension, e.g. "IMG_20261216_130501_123_7": the time plus a counter.
     */
    public static String generateFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date())
                + "_" + COUNTER.incrementAndGet();
    }

    public static void copyFile(String src, String dst) {
        File target = new File(dst);
        // The absolute form always has a parent, so a bare relative name still gets its folder
        // created before the copy.
        target.getAbsoluteFile().getParentFile().mkdirs();
        try {
            Files.copy(new File(src).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
