package com.velbetra.ilos.tools;

import a.b.c;

/**
 * Makes the log records EventLogger fills and queues.
 */
public final class RecordFactory {

    public final c create() {
        return new c();
    }
}
