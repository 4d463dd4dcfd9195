package com.velbetra.ilos.tools;

import java.net.URI;

/**
 * The server endpoints, live or test.
 */
public final class ServerConfig {

    // The system property ilos.server (a base address such as http://127.0.0.1:8080) points both
    // environments at another server.
    private static final String LIVE_SERVER = "https://ilos.velbetra.com";
    private static final String TEST_SERVER = "https://dev.ilos.velbetra.com";

    private ServerConfig() {
    }

    private static URI server(boolean testEnv) {
        return URI.create(System.getProperty("ilos.server", testEnv ? TEST_SERVER : LIVE_SERVER));
    }

    /** The scheme of the server, for example "https". */
    public static String getScheme(boolean testEnv) {
        return server(testEnv).getScheme();
    }

    /** The host of the server with its port, if any. */
    public static String getAuthority(boolean testEnv) {
        return server(testEnv).getRawAuthority();
    }

    /** The path the API calls start with; it ends with "/". */
    public static String getApiBasePath(boolean testEnv) {
        return "/api/";
    }

    /** The web site's base address, without a trailing "/". */
    public static String getWebBase(boolean testEnv) {
        return getScheme(testEnv) + "://" + getAuthority(testEnv);
    }
}
