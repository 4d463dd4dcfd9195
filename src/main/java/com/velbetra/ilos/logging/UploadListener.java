/*
 * Listener interface with a single onEvent callback that takes an UploadEvent.
 */
package com.velbetra.ilos.logging;

import java.util.EventListener;

public interface UploadListener extends EventListener {
    void onEvent(UploadEvent evt);
}
