package com.velbetra.ilos.uploader;

/**
 * The analytics trackers IlosApp keeps, one per id.
 */
enum TrackerId {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER
}
