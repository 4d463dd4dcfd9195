/*
 * Empty holder: its constructor takes an UploadActivity and keeps nothing.
 */
package com.velbetra.ilos.uploader;

final class UploadStateHolder {
    UploadStateHolder(UploadActivity activity) {
    }
}
