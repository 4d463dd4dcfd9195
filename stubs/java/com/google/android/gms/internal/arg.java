// Stand-in for the ad options parcel that mediation.m reads, which no registry serves; only the
// fields m copies into the options builder.
package com.google.android.gms.internal;

/**
 * Ad options as received; a is the version level, which decides how many of the other fields
 * apply (1: b, c, d; 2: also e; 3: also f).
 */
public final class arg {
    public final int a;
    public final boolean b;
    public final int c;
    public final boolean d;
    public final int e;
    public final Video f;

    public arg(final int version, final boolean returnUrls, final int imageOrientation,
            final boolean multipleImages, final int adChoicesPlacement, final Video video) {
        this.a = version;
        this.b = returnUrls;
        this.c = imageOrientation;
        this.d = multipleImages;
        this.e = adChoicesPlacement;
        this.f = video;
    }

    /**
     * Video options as received; b is whether video starts muted.
     */
    public static final class Video {
        public final boolean b;

        public Video(final boolean startMuted) {
            this.b = startMuted;
        }
    }
}
