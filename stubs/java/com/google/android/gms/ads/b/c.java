// Stand-in for the ads library's built options, which no registry serves; made by the builder d.
package com.google.android.gms.ads.b;

import com.google.android.gms.ads.k;

/**
 * Options built by {@link d}.
 */
public final class c {
    public final boolean returnUrlsForImageAssets;
    public final int imageOrientation;
    public final boolean requestMultipleImages;
    public final int adChoicesPlacement;
    public final k videoOptions;

    c(final boolean returnUrlsForImageAssets, final int imageOrientation, final boolean requestMultipleImages,
            final int adChoicesPlacement, final k videoOptions) {
        this.returnUrlsForImageAssets = returnUrlsForImageAssets;
        this.imageOrientation = imageOrientation;
        this.requestMultipleImages = requestMultipleImages;
        this.adChoicesPlacement = adChoicesPlacement;
        this.videoOptions = videoOptions;
    }
}
