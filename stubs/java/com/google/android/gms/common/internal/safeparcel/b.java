// Stand-in for a parcel read error not in the served basement library; the proxy creators throw
// it.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

/**
 * Thrown when a parcel cannot be read back.
 */
public class b extends SafeParcelReader.ParseException {
    private static final long serialVersionUID = 1L;

    public b(final String message, final Parcel parcel) {
        super(message, parcel);
    }
}
