package com.velbetra.ilos.tools;

import util.json.JsonMap;

/**
 * Makes the log records EventLogger fills and queues.
 */
public final class RecordFactory {

    public final JsonMap create() {
        return new JsonMap();
    }
}
