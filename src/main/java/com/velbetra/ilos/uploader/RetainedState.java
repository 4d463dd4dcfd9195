package com.velbetra.ilos.uploader;

/**
 * What ScreencapActivity keeps across a configuration change.
 */
final class RetainedState {
    public String userToken;
    public String deviceToken;
    public boolean signedIn;
}
