package android.support.a;

import java.net.URI;
import java.util.Locale;

/**
 * Shared helpers: the server endpoints, readable sizes and durations.
 */
public class a_2 {

    // The system property ilos.server (a base address such as http://127.0.0.1:8080) points both
    // environments at another server.
    private static final String LIVE_SERVER = "https://ilos.velbetra.com";
    private static final String TEST_SERVER = "https://dev.ilos.velbetra.com";

    private static URI server(boolean testEnv) {
        return URI.create(System.getProperty("ilos.server", testEnv ? TEST_SERVER : LIVE_SERVER));
    }

    /** The scheme of the server, for example "https". */
    public static String c(boolean testEnv) {
        return server(testEnv).getScheme();
    }

    /** The host of the server with its port, if any. */
    public static String d(boolean testEnv) {
        return server(testEnv).getRawAuthority();
    }

    /** The path the API calls start with; it ends with "/". */
    public static String e(boolean testEnv) {
        return "/api/";
    }

    /** The web site's base address, without a trailing "/". */
    public static String f(boolean testEnv) {
        return c(testEnv) + "://" + d(testEnv);
    }

    /**
     * A readable byte count: 1536 gives "1.5 KiB", or "1.5 kB" with si (powers of 1000).
     */
    public static String a(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /** A readable duration from milliseconds: 3723000 gives "01:02:03". */
    public static String a(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Called on a login error; subclasses decide what to do. */
    public void a() {
    }
}
