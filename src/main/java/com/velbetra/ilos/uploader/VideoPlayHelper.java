package com.velbetra.ilos.uploader;

/**
 * Holds no state; ScreencapActivity creates one only for a method-name lookup.
 */
final class VideoPlayHelper {
    VideoPlayHelper(ScreencapActivity activity) {
    }
}
