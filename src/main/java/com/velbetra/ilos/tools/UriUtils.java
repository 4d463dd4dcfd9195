package com.velbetra.ilos.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names, sizes and hashes of the files and content URIs the app handles.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * The size the provider reports for the URI, or the file's length for a file URI; 0 when
     * neither is known.
     */
    public static long getSize(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        String size = queryColumn(uri, context, OpenableColumns.SIZE);
        return size != null ? Long.parseLong(size) : 0;
    }

    public static long getFileSize(Uri uri, Context context) {
        return getSize(uri, context);
    }

    /**
     * The display name the provider gives, else the URI's last path segment.
     */
    public static String getFileName(Uri uri, Context context) {
        String name = "content".equals(uri.getScheme()) ? queryColumn(uri, context, OpenableColumns.DISPLAY_NAME) : null;
        return name != null ? name : uri.getLastPathSegment();
    }

    // One column of the provider's first row, or null when it has none
    private static String queryColumn(Uri uri, Context context, String column) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(column);
            return cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The file's SHA-256 as lower-case hex, or null when it cannot be read.
     */
    public static String getFileHash(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The name without its extension: "clip.mp4" gives "clip". */
    public static String getBaseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension without the dot, or null when the name has none. */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
    }

    /** The name a recording is listed under. */
    public static String getDisplayName(File file) {
        return getBaseName(file);
    }
}
