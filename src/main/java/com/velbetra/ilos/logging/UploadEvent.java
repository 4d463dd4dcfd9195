package com.velbetra.ilos.logging;

import java.util.EventObject;

/**
 * A full snapshot of one upload's state, sent to every UploadListener on each change.
 */
public final class UploadEvent extends EventObject {
    public final boolean busy;
    public final String statusString;
    public final String videoUrl;
    public final String randtag;
    public final int progress;
    public final boolean slotReserved;
    public final boolean worked;
    public final boolean failed;
    public final boolean canceled;
    public final boolean complete;
    public final boolean canceling;
    public final String randtagResponse;
    public final String uploadResponse;
    public final String lastError;
    public final String failReason;

    UploadEvent(Object source, boolean busy, String statusString, String videoUrl, String randtag, int progress,
                boolean slotReserved, boolean worked, boolean failed, boolean canceled, boolean complete,
                boolean canceling, String randtagResponse, String uploadResponse, String lastError, String failReason) {
        super(source);
        this.busy = busy;
        this.statusString = statusString;
        this.videoUrl = videoUrl;
        this.randtag = randtag;
        this.progress = progress;
        this.slotReserved = slotReserved;
        this.worked = worked;
        this.failed = failed;
        this.canceled = canceled;
        this.complete = complete;
        this.canceling = canceling;
        this.randtagResponse = randtagResponse;
        this.uploadResponse = uploadResponse;
        this.lastError = lastError;
        this.failReason = failReason;
    }
}
