/*
 * Parcelable result holding two ints, a PendingIntent, a Bundle and a byte array, plus the int a
 * stored under field id 1000. g writes it and rebuilds it through CREATOR.
 */
package com.google.android.gms.auth.api.proxy;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class c
        extends AbstractSafeParcelable
{
    public static final Parcelable.Creator CREATOR = new g();
    public final int b;

    public final PendingIntent c;

    public final int d;
    final Bundle e;
    public final byte[] f;
    final int a;


    c(int code, int value, PendingIntent intent, int otherValue, Bundle bundle, byte[] bytes)
    {
        a    = code;
        this.b = value;
        this.d = otherValue;
        this.e = bundle;
        this.f = bytes;
        c = intent;
    }

    /**
     * The flags are passed on so the nested PendingIntent is written with the caller's flags.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        g.a(this, dest, flags);
    }
}
