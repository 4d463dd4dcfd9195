/*
 * Parcelable request carrying a url, an int method, a long, a byte array and a Bundle, plus the
 * int a stored under field id 1000. f writes it in writeToParcel and rebuilds it through CREATOR.
 */
package com.google.android.gms.auth.api.proxy;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ProxyRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator CREATOR = new f();
    public final byte[] e;

    public final long d;

    public final int method;
    public final String url;
    final int a;
    Bundle bundle;

    /**
     * Package-private, so in this package instances come from f.createFromParcel.
     */
    ProxyRequest(int code, String url, int method, long number, byte[] bytes, Bundle bundle) {
        this.a = code;
        this.url = url;
        this.method = method;
        this.d = number;
        this.e = bytes;
        this.bundle = bundle;
    }

    @Override
    public final String toString() {
        // A null url prints as "null".
        return "ProxyRequest[ url: " + url + ", method: " + method + " ]";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        f.a(this, parcel);
    }
}
