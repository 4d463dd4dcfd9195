package com.velbetra.ilos.tools;

import java.util.Locale;

/**
 * Readable sizes and durations.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * A readable byte count: 1536 gives "1.5 KiB", or "1.5 kB" with si (powers of 1000).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /** A readable duration from milliseconds: 3723000 gives "01:02:03". */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
