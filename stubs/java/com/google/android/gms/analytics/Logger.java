// Stand-in for the analytics logger, which no registry serves: only keeps the level it is given.
package com.google.android.gms.analytics;

/**
 * Holds the analytics log level.
 */
public class Logger {
    private int logLevel = LogLevel.WARNING;

    Logger() {
    }

    public void setLogLevel(final int level) {
        this.logLevel = level;
    }

    /**
     * Levels for {@link Logger#setLogLevel(int)}, most verbose first.
     */
    public static final class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;

        private LogLevel() {
        }
    }
}
