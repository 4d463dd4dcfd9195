package com.velbetra.ilos.uploader;

/**
 * Process-wide state: the recording handled last.
 */
final class AppState {
    private static final AppState instance = new AppState();

    public String filePath;

    private AppState() {
    }

    static AppState getInstance() {
        return instance;
    }
}
