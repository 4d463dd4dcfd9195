package com.velbetra.ilos;

import com.velbetra.ilos.stub.IlosServer;

import java.io.File;
import java.io.IOException;

/**
 * The server stand-in for the tests: started once on a free loopback port, with the app's
 * endpoints and log intake pointed at it (system property ilos.server).
 */
public final class TestServer {
    private static IlosServer server;

    private TestServer() {
    }

    public static synchronized IlosServer start() {
        if (server == null) {
            try {
                server = IlosServer.start(0, new File("stubs/users.txt"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ilos.server", server.baseUrl());
        }
        return server;
    }
}
