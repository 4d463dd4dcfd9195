// Stand-in for the ads library's video options, which no registry serves; made by the builder l.
package com.google.android.gms.ads;

/**
 * Video options built by {@link l}.
 */
public final class k {
    public final boolean startMuted;

    k(final boolean startMuted) {
        this.startMuted = startMuted;
    }
}
