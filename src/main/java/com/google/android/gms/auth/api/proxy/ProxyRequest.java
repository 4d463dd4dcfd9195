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
    Bundle f_2;

    /**
     * f builds this from a parcel in this argument order, code first.
     */
    ProxyRequest(int code, String url, int method, long number, byte[] bytes, Bundle bundle) {
        this.a = code;
        this.url = url;
        this.method = method;
        this.d = number;
        this.e = bytes;
        this.f_2 = bundle;
    }

    @Override
    public final String toString() {
        String str = this.url;
        int i = this.method;
        // 42 covers the 31 fixed characters plus 11 for the widest int, -2147483648. A null url
        // prints as "null".
        return new StringBuilder(String.valueOf(str).length() + 42).append("ProxyRequest[ url: ").append(str).append(", method: ").append
                (i).append(" ]").toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // flags is not passed on.
        f.a(this, parcel);
    }
}
