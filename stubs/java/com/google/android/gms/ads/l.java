// Stand-in for the ads library's video options builder, which no registry serves.
package com.google.android.gms.ads;

/**
 * Builds a {@link k}; video is not muted unless set.
 */
public final class l {
    private boolean startMuted;

    public l a(final boolean startMuted) {
        this.startMuted = startMuted;
        return this;
    }

    public k a() {
        return new k(startMuted);
    }
}
