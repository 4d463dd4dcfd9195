/*
 * Parcelable record of two strings, an int, a long and a byte array, with the int a kept under
 * field id 1000. e writes it field by field and its CREATOR rebuilds it.
 */
package com.google.android.gms.auth.api.proxy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class d
        extends AbstractSafeParcelable
{
    public static final Parcelable.Creator CREATOR = new e();

    public final byte[] bytes;
    public final int c;
    public final long d;
    public final String f;
    public final String b;
    final int a;

    /**
     * Package-private; e.createFromParcel builds it after reading every field.
     */
    d(int code, String text, int value, long number, byte[] bytes, String otherText) {
        this.a = code;
        this.b = text;
        this.c = value;
        this.d = number;
        this.bytes = bytes;
        this.f = otherText;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        e.a(this, out);
    }
}
