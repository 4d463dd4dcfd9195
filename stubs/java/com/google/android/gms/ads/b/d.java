// Stand-in for the ads library's options builder, which no registry serves; each setter returns
// the builder.
package com.google.android.gms.ads.b;

import com.google.android.gms.ads.k;

/**
 * Builds a {@link c}; values not set stay 0, false or null.
 */
public final class d {
    private boolean returnUrlsForImageAssets;
    private int imageOrientation;
    private boolean requestMultipleImages;
    private int adChoicesPlacement;
    private k videoOptions;

    public d a(final boolean returnUrlsForImageAssets) {
        this.returnUrlsForImageAssets = returnUrlsForImageAssets;
        return this;
    }

    public d a(final int imageOrientation) {
        this.imageOrientation = imageOrientation;
        return this;
    }

    public d b(final boolean requestMultipleImages) {
        this.requestMultipleImages = requestMultipleImages;
        return this;
    }

    public d b(final int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
        return this;
    }

    public d a(final k videoOptions) {
        this.videoOptions = videoOptions;
        return this;
    }

    public c a() {
        return new c(returnUrlsForImageAssets, imageOrientation, requestMultipleImages, adChoicesPlacement,
                videoOptions);
    }
}
